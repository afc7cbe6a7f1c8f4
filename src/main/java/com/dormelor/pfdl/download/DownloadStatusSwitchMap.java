package com.dormelor.pfdl.download;

import com.dormelor.pfdl.download2.DownloadState;

// Maps status ordinals to the case numbers used by switches over the status.
public final class DownloadStatusSwitchMap {

    /**
     * Indexed by Status ordinal. Statuses not set below stay 0, which matches no case.
     */
    public static final int[] STATUS_CASES = new int[DownloadState.Status.values().length];
    public static final int[] SUCCESS_CASES;

    static {
        STATUS_CASES[DownloadState.Status.PAUSED.ordinal()] = 1;
        STATUS_CASES[DownloadState.Status.SUCCESS.ordinal()] = 2;
        SUCCESS_CASES = new int[DownloadState.Status.values().length];
        SUCCESS_CASES[DownloadState.Status.SUCCESS.ordinal()] = 1;
    }

}
