/*
 * Full-window host for an ad view passed in through the static jallaTixAdView field, which
 * JallaTixAdPoster sets before starting this activity. onCreate finishes at once if the field is
 * null. Otherwise it adds itself to JallaTixEnviroment.list so a close callback can finish it,
 * detaches the view from its old parent, dims the window and shows the view. onDestroy detaches
 * the view again and clears the field.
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

public class JallaTixAdPosterActivity extends Activity 
{
	static JallaTixAdView jallaTixAdView;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		if (intent != null)
		{
			// Without a screen extra the orientation follows the sensor.
			int screen = intent.getIntExtra("screen",ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			setRequestedOrientation(screen);
		}
		if (jallaTixAdView != null)
		{
			JallaTixEnviroment.list.add(this);
			ViewParent viewParent = jallaTixAdView.getParent();
			if (viewParent != null)
			{
				ViewGroup parent = (ViewGroup)viewParent;
				parent.removeView(jallaTixAdView);
				// Detaching is required because setContentView rejects a view that already has a
				// parent; the old parent is then emptied as well.
				parent.removeAllViews();
			}
			View decorView = getWindow().getDecorView();
			// Alpha 0x66 is 102 of 255, about 40 percent black behind the ad.
			decorView.setBackgroundColor(Color.argb(0x66, 0x00, 0x00, 0x00));
			setContentView(jallaTixAdView);
		}
		else
		{
			finish();
		}
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if (jallaTixAdView != null)
		{
			ViewParent viewParent = jallaTixAdView.getParent();
			if (viewParent != null)
			{
				ViewGroup parent = (ViewGroup)viewParent;
				parent.removeView(jallaTixAdView);
				parent.removeAllViews();
			}
			jallaTixAdView = null;
		}
	}
}
