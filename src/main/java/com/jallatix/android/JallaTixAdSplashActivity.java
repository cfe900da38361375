/*
 * Full-screen activity that hosts a splash ad view handed over through the static adViews map,
 * keyed by the int "adview" extra. onCreate links the holder to this activity so the splash close
 * callback can finish it. onDestroy unlinks it, destroys the ad view and removes the map entry.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;

public class JallaTixAdSplashActivity extends Activity {

	private int adViewKey;

	static final class AdViewHolder {
		public JallaTixAdView adView;
		public Activity activity;
	}

	static HashMap<Integer, AdViewHolder> adViews = new HashMap<Integer, AdViewHolder>(
			4);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, which comes at the end of
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		adViewKey = intent.getIntExtra("adview", 0);

		if (adViews.containsKey(adViewKey)) {
			AdViewHolder viewHolder = adViews.get(adViewKey);
			viewHolder.activity = this;
			adViews.put(adViewKey, viewHolder);

			// A view can have only one parent, so the ad view is taken out of its current
			// container before it becomes this activity's content.
			ViewParent viewParent = viewHolder.adView.getParent();
			if (viewParent != null) {
				ViewGroup viewGroup = (ViewGroup) viewParent;

				viewGroup.removeView(viewHolder.adView);
				viewGroup.removeAllViews();

			}

			setRequestedOrientation(viewHolder.adView.mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(viewHolder.adView);
		} else {
			// No view is registered for the key (0 when the extra is missing), so there is nothing
			// to show.
			finish();
		}
	}

	/**
	 * The back key is swallowed, so the splash ends only when it is closed or the activity is
	 * finished elsewhere.
	 */
	public void onBackPressed() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdViewHolder viewHolder;
		if (adViews.containsKey(adViewKey)
				&& (viewHolder = adViews.get(adViewKey)).adView != null) {
			viewHolder.activity = null;
			ViewParent viewParent = viewHolder.adView.getParent();
			if (viewParent != null) {

				ViewGroup viewGroup = (ViewGroup) viewParent;
				viewGroup.removeView(viewHolder.adView);
				viewGroup.removeAllViews();
			}

			viewHolder.adView.onDestroy();
			adViews.remove(adViewKey);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

}
