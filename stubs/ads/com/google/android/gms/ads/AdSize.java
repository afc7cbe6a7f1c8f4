// Stand-in for the ad SDK's AdSize: the two sizes this app reads, under the names it reads them by.
package com.google.android.gms.ads;

public final class AdSize {
    /** A 320x50 dp banner. */
    public static final AdSize a = new AdSize(320, 50);
    /** A banner as wide as its container, 50 dp high. */
    public static final AdSize g = new AdSize(-1, 50);

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
