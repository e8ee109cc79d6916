// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what this app calls.
package com.google.android.gms.ads;

/**
 * Told by AdView when an ad has been loaded; loads here never fail, so onAdFailedToLoad is never
 * called.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
