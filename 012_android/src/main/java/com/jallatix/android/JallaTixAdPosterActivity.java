/*
 * Full-screen activity that displays an ad view looked up in the static adViewRegistry, using the
 * int passed in the "adview" extra as the key. JallaTixAdPoster adds the record in its show
 * callback and checks for it before starting this activity. onCreate stores itself in the record,
 * moves the view into its own window and calls the page's showAdView script. The poster's close
 * callback uses the stored activity to finish this screen. onDestroy then detaches the view,
 * destroys it and removes the record.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;

/**
 * 全屏广告的展示activity
 * @see android.app.Activity
 */
public class JallaTixAdPosterActivity extends Activity {

	/**
	 * 广告view与其所在activity的记录
	 *
	 */
	final static class AdRecord {
		public Activity activity;
		public JallaTixBaseAdView adView;
	}
	
	/**
	 * Static, so it is shared by every poster view and activity in the process. The key is the ad
	 * view's hashCode, the same value JallaTixAdPoster.show puts in the intent.
	 */
	static HashMap<Integer, AdRecord> adViewRegistry = new HashMap<Integer, AdRecord>(4);
	
	/**
	 * Kept so onDestroy can find the same record that onCreate used.
	 */
	private int adViewId;  
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);
	    
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, which is called further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
	    Intent intent = getIntent();
	    adViewId = intent.getIntExtra("adview", 0);  
	    if(adViewRegistry.containsKey(adViewId) == true) {
		    // 记录当前activity，供关闭广告时结束
		    AdRecord adRecord = adViewRegistry.get(adViewId);
		    // Lets the poster's close callback finish this activity; the put below stores the same
		    // object again.
		    adRecord.activity = this;
		    adViewRegistry.put(adViewId,adRecord);
			// remove the old view from previous activity
			ViewParent parentFromActivity = adRecord.adView.getParent();
			// A view can have only one parent, so adding it while it is still attached elsewhere
			// would throw.
			if(parentFromActivity != null) {
				((ViewGroup)parentFromActivity).removeView(adRecord.adView);
			}
		    setContentView(adRecord.adView);
		    adRecord.adView.frontWebView.loadUrl("javascript:showAdView()");
	    } else {
	    	// No record for this id means there is nothing to show, so the screen closes at once.
	    	finish();
	    }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	    if(adViewRegistry.containsKey(adViewId) == true) {
	    	AdRecord adRecord = adViewRegistry.get(adViewId);
	    	if(adRecord.adView != null) {
	    		// Cleared first so a close callback arriving during teardown does not call finish
	    		// on this destroyed activity.
	    		adRecord.activity = null;
				ViewParent parentFromActivity = adRecord.adView.getParent();
				if(parentFromActivity != null) {
					((ViewGroup)parentFromActivity).removeView(adRecord.adView);
					((ViewGroup)parentFromActivity).removeAllViews();
				}
	    		// After removal a later show() with the same hashCode does nothing until the show
	    		// callback registers the view again.
	    		adRecord.adView.destoryAdView();
	    		adViewRegistry.remove(adViewId);
	    	}
	    }
	}

	@Override  
	public void onConfigurationChanged(Configuration newConfig) {  
	    super.onConfigurationChanged(newConfig);  
	}  
	
}
