// Stand-in for the ad SDK's AdSize: the two sizes this app reads, under the SDK's names.
package com.google.android.gms.ads;

public final class AdSize {
    /** A 320x50 dp banner. */
    public static final AdSize BANNER = new AdSize(320, 50);
    /** A banner as wide as its container, 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
