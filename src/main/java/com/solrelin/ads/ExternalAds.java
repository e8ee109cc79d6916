/*
 * Wraps one AdMob banner view for an activity. prepareAds builds the view and pins it to the
 * bottom centre of the given layout, and startAds posts a single load request on the handler. The
 * first successful load attaches the view and fires the callback. hideAdMob and showAdMob then
 * detach and reattach the view through the handler, with admobViewRemoved recording which of the
 * two ran last. The onPause, onResume and onDestroy methods pass the activity lifecycle on to the
 * view.
 */
package com.solrelin.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ExternalAds {

    /**
     * Stays null until prepareAds runs with noAds false, so getAdView and the lifecycle methods
     * can meet a null view.
     */
    private AdView admobView;
    private RelativeLayout layout;

    private boolean admobStarted = false;
    /**
     * Set by removeAdMobView and cleared by showAdMob's runnable; while it is true, the first load
     * leaves the view detached.
     */
    private boolean admobViewRemoved = false;
    /**
     * Lets only the first onAdLoaded after each prepareAds attach the view and notify the
     * callback; later loads leave the layout alone.
     */
    private boolean firstTime = true;

    private Activity c;
    private Handler handler;
    private boolean noAds;
    private boolean testMode;
    private ExternalAdsInterface myInterface;
    private String admobBannerId;


    public ExternalAds(Activity c, Handler handler, boolean noAds, boolean testMode, String admobBannerId, ExternalAdsInterface myInterface) {
        this.c = c;
        this.myInterface = myInterface;
        this.admobBannerId = admobBannerId;
        this.handler = handler;
        this.noAds = noAds;
        this.testMode = testMode;
    }

    /**
     * Must run before startAds, because the runnable that startAds posts calls loadAd on admobView
     * without checking for null.
     */
    public void prepareAds(RelativeLayout layout) {
        if (admobView != null) {
            // The banner of an earlier call is taken out and released before it is replaced.
            if (this.layout != null) this.layout.removeView(admobView);
            admobView.destroy();
        }
        this.layout = layout;
        if (!noAds) {
            // Create an ad.
            admobView = new AdView(c);
            admobView.setAdUnitId(admobBannerId);
            admobView.setAdSize(AdSize.BANNER);

            // With a null layout no layout params are set, and the view is never attached
            // anywhere.
            if (layout != null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                admobView.setLayoutParams(lp);
            }
            // Cleared so that startAds, which only loads once per set of this flag, issues a
            // request for the new view, and its first load attaches it.
            admobStarted = false;
            firstTime = true;
            admobView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    checkAndLoadFirstTime();
                }
            });
        }
    }

    /**
     * Synchronized like removeAdMobView so that a removal cannot interleave with the first attach.
     * If the view was hidden before its first load, the callback is skipped as well, and showAdMob
     * attaches the view later.
     */
    private synchronized void checkAndLoadFirstTime() {
        if (firstTime) {
            firstTime = false;
            try {
                if (!admobViewRemoved) {
                    if (layout != null) {
                        layout.addView(admobView);
                    }
                    if (myInterface != null)
                        myInterface.adLoadedForTheFirstTime();
                }
            } catch (Exception ex) {

            }
        }
    }

    public void startAds() {
        if (!noAds)
            if (!admobStarted && handler != null) {
                admobStarted = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Add a test device to show Test Ads
                        AdRequest.Builder builder = new AdRequest.Builder();
                        // The emulator is always registered as a test device; the listed devices
                        // are added only in test mode.
                        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                        if (testMode) {
                            builder
                                    .addTestDevice("97180567C8EA1372B309BB1DEB703B82")
                                    .addTestDevice("B68AA65D95851AD590057FC335838D1E")
                                    .addTestDevice("E8B1DF2BBF04D43AE608253243CA082D")
                                    .addTestDevice("92143B424499328160794C0D86971D39")
                                    .addTestDevice("62E0D8FDE81C7AC29A804B1F83EDB1ED")
                                    .addTestDevice("B187FB7833603A2D5F88BE8388512B9A")
                                    .addTestDevice("43EA19A0105384EB569591F1DF3A6EB3")
                                    .addTestDevice("FB85492392480420863888883BE4FB8B")
                                    .addTestDevice("9845E71DA3B8DD73DA96D2BFD8C915C1")
                                    .addTestDevice("97C2CC58C488E71825D1BF782B569235");
                        }
                        AdRequest adRequest = builder.build();
                        admobView.loadAd(adRequest);
                    }
                });
            }
    }

    
    /**
     * Does anything only after startAds and a removal. The runnable checks admobViewRemoved again
     * because a hide may have run on the handler between the post and the run.
     */
    public synchronized void showAdMob() {
        if (!noAds)
            if (admobStarted)
                if (admobViewRemoved) {
                    if (handler != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (admobView != null) {
                                    if (layout != null && admobViewRemoved) {
                                        try {
                                            layout.addView(admobView);
                                        } catch (Exception ex) {

                                        }
                                    }
                                    admobViewRemoved = false;
                                }
                            }
                        });
                    }
                }
    }

    /**
     * Called directly by onDestroy and through the handler by hideAdMob. The flag is set even with
     * a null layout, so showAdMob still resets it.
     */
    public synchronized void removeAdMobView() {
        try {
            if (admobView != null) {
                if (layout != null && !admobViewRemoved) {
                    layout.removeView(admobView);
                }
                admobViewRemoved = true;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Removal is posted rather than done here, so it runs in order with any show runnable already
     * queued on the same handler.
     */
    public void hideAdMob() {
        if (!noAds)
            if (admobStarted)
                if (handler != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            removeAdMobView();
                        }
                    });
                }
    }

    /**
     * Detaches the view before destroying it; nothing is nulled, so getAdView still returns the
     * destroyed view.
     */
    public void onDestroy() {
        if (admobView != null) {
            removeAdMobView();
            admobView.destroy();
        }
    }

    public void onResume() {
        if (admobView != null) {
            admobView.resume();
        }
    }

    public void onPause() {
        if (admobView != null) {
            admobView.pause();
        }
    }

    public View getAdView() {
        return admobView;
    }

    /**
     * Receives one call per prepared view, on its first successful load, unless the view was
     * hidden before that load.
     */
    static public interface ExternalAdsInterface {
        public void adLoadedForTheFirstTime();
    }
}
