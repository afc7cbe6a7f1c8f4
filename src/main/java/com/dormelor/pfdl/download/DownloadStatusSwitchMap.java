package com.dormelor.pfdl.download;

import com.dormelor.pfdl.transfer.DownloadTask;

// Maps status ordinals to the case numbers used by switches over the status.
public final class DownloadStatusSwitchMap {

    /**
     * Indexed by Status ordinal. Statuses not set below stay 0, which matches no case.
     */
    public static final int[] STATUS_CASES = new int[DownloadTask.Status.values().length];
    public static final int[] SUCCESS_CASES;

    static {
        STATUS_CASES[DownloadTask.Status.PAUSED.ordinal()] = 1;
        STATUS_CASES[DownloadTask.Status.SUCCESS.ordinal()] = 2;
        SUCCESS_CASES = new int[DownloadTask.Status.values().length];
        SUCCESS_CASES[DownloadTask.Status.SUCCESS.ordinal()] = 1;
    }

}
