// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what this app calls.
package com.google.android.gms.ads;

/**
 * Told by AdView when an ad has been loaded.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
