/*
 * Displays the poster view passed in the static adView field as the whole content of an activity
 * with no title bar, over a translucent black backdrop. onCreate applies the orientation from the
 * intent, detaches the view from any old parent and registers the activity in
 * JallaTixEnviroment.list so a close event can finish it. If there is no view, the activity
 * finishes at once. onDestroy unregisters the activity, detaches the view and clears the static
 * field.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

/**
 * 此Activity用于全屏显示广告海报视图。<br>
 * 本类与{@link JallaTixAdPoster}结合在一起使用。
 */
public class JallaTixAdPosterActivity extends Activity {

	static BaseAdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		if (null != intent) {
			int screenOrientation = intent.getIntExtra("screen", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			setRequestedOrientation(screenOrientation);
		}
		if (adView != null) {
			JallaTixEnviroment.list.add(this);
			ViewParent parent = adView.getParent();
			if (parent != null) {
				ViewGroup parentView = (ViewGroup) parent;
				// A view can have only one parent, so it is removed from its old parent before
				// setContentView, and that parent is then emptied.
				parentView.removeView(adView);
				parentView.removeAllViews();
			}
			View view = getWindow().getDecorView();
			// Alpha 102 out of 255 gives a black backdrop at about 40 percent opacity.
			view.setBackgroundColor(Color.argb(102, 0, 0, 0));
			setContentView(adView);
		} else {
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JallaTixEnviroment.list.remove(this);
		if (adView != null) {
			ViewParent parent = adView.getParent();
			if (parent != null) {
				ViewGroup parentView = (ViewGroup) parent;
				parentView.removeView(adView);
				parentView.removeAllViews();
			}
			adView = null;
		}
	}

}
