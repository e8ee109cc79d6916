// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * A banner that shows as a plain grey bar of its AdSize and counts as loaded as soon as loadAd
 * runs; no ad is fetched.
 */
public class AdView extends View {

    private AdSize adSize = AdSize.BANNER;
    private AdListener adListener;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        // Nothing is fetched, so the unit id is not needed.
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Calls onAdLoaded before loadAd returns; the SDK calls it later, after an asynchronous fetch.
     */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (adSize.widthDp * density), (int) (adSize.heightDp * density));
    }
}
