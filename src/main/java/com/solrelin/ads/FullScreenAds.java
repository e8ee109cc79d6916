package com.solrelin.ads;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Interstitial that only loads after firstAdTime ms from construction, and after that no sooner
 * than timeBetweenAds ms after the last show.
 */
public class FullScreenAds {
	private InterstitialAd interstitial;
	private long firstAdTime;
	private long timeBetweenAds;
	private long startTime = 0;
	protected long timeWhenWasShown = 0;
	private boolean shouldBeLoaded = false;
	private Activity p;
	private String fullScreenAdmobBannerId;
	private Handler handler;
	private boolean wasShown;
	private boolean testMode;
	private boolean noAds;
	
	public FullScreenAds(Activity p,  Handler handler, boolean noAds, boolean testMode, String fullScreenAdmobBannerId, long firstAdTime, long timeBetweenAds){
		this.firstAdTime = firstAdTime;
		this.timeBetweenAds = timeBetweenAds;
		this.p = p;
		this.fullScreenAdmobBannerId = fullScreenAdmobBannerId;
		this.handler = handler;
		this.startTime = System.currentTimeMillis();
		this.wasShown = false;
		this.testMode = testMode;
		this.noAds = noAds;
	}
	
	/**
	 * Polled by the caller. shouldBeLoaded stays true from the request until a show succeeds or the
	 * load fails, so repeated calls make no extra requests. Example: firstAdTime 60000 means nothing
	 * is requested in the first minute.
	 */
	public void downloadAds(){
		if(!noAds)
			if(System.currentTimeMillis() - this.startTime >= this.firstAdTime)//If the first ad time has occured
				if(!wasShown || 
						System.currentTimeMillis() - this.timeWhenWasShown >= this.timeBetweenAds)
				{
					// Clearing this lets showFullAdsIfPossible show the next interstitial once the
					// gap has passed.
					this.wasShown = false;
					if(!this.shouldBeLoaded){
						this.shouldBeLoaded = true;
						handler.post(new Runnable() {
	                        @Override
	                        public void run() {
	                        	// A new InterstitialAd is made per request, so a shown ad is never
	                        	// shown again.
	                        	interstitial = new InterstitialAd(p);
	            		    	interstitial.setAdUnitId(fullScreenAdmobBannerId);
	            		    	interstitial.setAdListener(new AdListener() {
	            		    		@Override
	            		    		public void onAdFailedToLoad(int errorCode) {
	            		    			// Lets the next downloadAds make a new request.
	            		    			shouldBeLoaded = false;
	            		    		}
	            		    	});
	            				AdRequest.Builder builder = new AdRequest.Builder();
	            				if(testMode){
	            					builder
                	    	        	.addTestDevice("974A80B774C07C0D51FF2EFCCC27D346")
                	    	        	.addTestDevice("B65BB5FB72F22637402653C11D7048A9")
                	    	        	.addTestDevice("E8C8AC5B1CFE2A84A77CB2BD842897BD")
                	    	        	.addTestDevice("9297C3E45437D2290B1EC8309BA201AD")
                	    	        	.addTestDevice("62680838F56A352CE147A4DE3A2562FD")
                	    	        	.addTestDevice("B18352CAD78200978FF572EE6047FDCB")
                	    	        	.addTestDevice("431CDCE86980883798C523F2B513EC0D")
                	    	        	.addTestDevice("FBD18564B58233A58E59A23D2441D8C4")
                	    	        	.addTestDevice("98F77C760813B24D9EDC667C0331A6D2")
                	    	        	.addTestDevice("97FE2F72B8DBD75735EE4F59DB27C136");
            	    	        }
            	    	        AdRequest adRequest = builder.build();
            	    	        interstitial.loadAd(adRequest);
	                        }
	                    });
					}
				}
	}
	
	public void showFullAdsIfPossible(){
		if(!noAds)
			if(interstitial!=null && !wasShown){
				// Set before posting so that two calls close together queue only one show; the time
				// keeps downloadAds from clearing the flag before the show has run.
				this.wasShown = true;//To not display it two times
				this.timeWhenWasShown = System.currentTimeMillis();
	            
				handler.post(new Runnable() {
	                @Override
	                public void run() {
	                	if(interstitial.isLoaded()){
							timeWhenWasShown = System.currentTimeMillis();
		        		  	shouldBeLoaded = false;
		        		  	interstitial.show();
	    				}
						else{
							// Not loaded yet: reset so a later call can try again. shouldBeLoaded
							// stays true while the load is pending, so no new request is made meanwhile.
							wasShown = false;
						}
					}
	            });
			}
	}
}
