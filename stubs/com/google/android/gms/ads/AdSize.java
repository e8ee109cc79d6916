// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what this app calls.
package com.google.android.gms.ads;

/**
 * A banner size in dp.
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    final int widthDp;
    final int heightDp;

    public AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
