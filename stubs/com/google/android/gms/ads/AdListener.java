// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what this app calls.
package com.google.android.gms.ads;

/**
 * Told by AdView or InterstitialAd when an ad has been loaded or has failed to load.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
