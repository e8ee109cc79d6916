// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what this app calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that counts as loaded once loadAd runs; show only marks it as used.
 */
public final class InterstitialAd {

    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // Nothing is fetched, so the unit id is not needed.
    }

    public void setAdListener(AdListener adListener) {
        // A load here never fails, and nothing is told of a success, so the listener is not kept.
    }

    public void loadAd(AdRequest request) {
        // True at once; the SDK loads asynchronously.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
