/*
 * Adapts an SDK poster ad to the interstitial manager. load registers the adapter under network
 * type 6 only when the poster class can be found at runtime. initAdapter then creates a 300x250
 * poster on the manager's activity, sets the publisher ID from the ration's key and attaches the
 * listener. The listener shows the poster from its pre-show callback, reports impressions and
 * clicks, asks the manager to rotate to another network on error, and dismisses on close.
 */
package com.galribex.interstitial.adapters;

import android.content.Context;

import com.galribex.interstitial.AdInstlAdRegistry;
import com.galribex.interstitial.AdInstlManager;
import com.galribex.interstitial.AdInstlReportManager;
import com.galribex.interstitial.d.d;
import com.galribex.interstitial.e.b;
import com.jallatix.android.JallaTixAdPoster;
import com.jallatix.android.JallaTixAdPosterListener;
import com.jallatix.android.JallaTixAdSize;
import com.jallatix.android.JallaTixAppInfo;

public class JallaTixAdapter extends AdInstlAdapter {
	private JallaTixAdPoster adv;
	private Context context;
	private AdInstlReportManager adReportManager;
	
	/**
	 * Both report callbacks create adReportManager on first use, so impressions and clicks share
	 * one instance.
	 */
	private JallaTixAdPosterListener mListener = new JallaTixAdPosterListener() {
		
		@Override
		public void onJallaTixPosterPreShow() {
			b.A("onJallaTixPosterPreShow");
			// Display is triggered here, since handleAd does nothing.
			adv.show();
			if (adReportManager == null)
				adReportManager = new AdInstlReportManager(adInstlMgr);
			adReportManager.reportImpression();
		}
		
		@Override
		public void onJallaTixPosterError() {
			b.A("onJallaTixPosterError");
			AdInstlManager	adInstlManager = adInstlMgr.get();
			adInstlManager.rotateThreadedPri();
		}
		
		@Override
		public void onJallaTixPosterClick() {
			b.A("onJallaTixPosterClick");
			if (adReportManager == null)
				adReportManager = new AdInstlReportManager(adInstlMgr);
			adReportManager.reportClick();
		}
		
		@Override
		public void onJallaTixPosterClose() {
			b.A("onJallaTixAdViewClose");
			AdInstlManager adInstlManager = adInstlMgr.get();
			adInstlManager.AdDismiss();
		}
		
	};
	

    /**
     * Registry key for this network, passed to registerClass by load.
     */
    private static int networkType() {
        return 6;
    }

    public static void load(AdInstlAdRegistry registry) {
        try {
        	// Registration depends on the JallaTix SDK being present at runtime; if the class is
        	// missing, the adapter is never registered.
        	Class<?> clsJallaTixAdPoster = Class.forName("com.jallatix.android.JallaTixAdPoster");
            if(clsJallaTixAdPoster == null) return;
        } catch (ClassNotFoundException e) {
            return;
        }
        registry.registerClass(networkType(), JallaTixAdapter.class);
    }

    public void handleAd() {
    	
    }
    
	@Override
	public void initAdapter(AdInstlManager adInstlMgr, d ration) {
		context = adInstlMgr.activityReference;
		// This is a static field, so the key applies to every poster created afterwards in the
		// process.
		JallaTixAppInfo.publisherID = ration.key;
		// poster type 1 (320x320) is gone from this SDK's sizes: the small poster is 300x250
		adv = new JallaTixAdPoster(context, JallaTixAdSize.Poster.Size_300X250);
		adv.setJallaTixAdPosterListener(mListener);
	}
	
	@Override
    public void clear() {
		// initAdapter must have run first, since adv is only assigned there.
		adv.destoryAdView();
    }
    
}
