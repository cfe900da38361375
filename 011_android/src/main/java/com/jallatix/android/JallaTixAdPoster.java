/*
 * Hosts a banner ad in a full-window JallaTixAdPosterActivity when the ad is shown.
 * setJallaTixAdViewListener registers the inner mListener with the base view and keeps the
 * caller's listener in mListener2. Each callback forwards to mListener2 first, so a listener must
 * be set before any callback fires. On show, the view is stored in the activity's static field
 * before the activity starts. On close, every activity in JallaTixEnviroment.list is finished and
 * the list is emptied.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

public final class JallaTixAdPoster extends JallaTixAdView {
	
	public JallaTixAdPoster(Context context, int adSize, String publisherID,
			String keyword, String customData) {
		super(context, adSize, publisherID, keyword, customData);
	}

	public JallaTixAdPoster(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initJallaTixAdView(Context context) {
		super.initJallaTixAdView(context);
	}

	public void startRequestAd() {
		super.requestADFromDE();
	}

	IJallaTixAdViewListener mListener = new IJallaTixAdViewListener() {
		@Override
		public void onJallaTixAdViewShow(Object view) {
			mListener2.onJallaTixAdViewShow(view);
			// Set before startActivity because the activity reads this field in onCreate and
			// finishes at once if it is null.
			JallaTixAdPosterActivity.jallaTixAdView = (JallaTixAdView) view;
			if (JallaTixAdPosterActivity.jallaTixAdView != null && context != null)
			{
				Intent intent = new Intent(JallaTixAdPoster.this.context,JallaTixAdPosterActivity.class);
				// Only ad sizes 5 and 10 add the screen extra. The activity passes that extra to
				// setRequestedOrientation; for other sizes it falls back to the sensor
				// orientation.
				if (adSize == 5 || adSize == 10)
				{
					intent.putExtra("screen", 1);
				}
				JallaTixAdPoster.this.context.startActivity(intent);
			}
		}

		@Override
		public void onJallaTixAdViewHide(Object view) {
			mListener2.onJallaTixAdViewHide(view);
		}

		@Override
		public void onJallaTixAdViewError(Object view) {
			mListener2.onJallaTixAdViewError(view);
		}

		@Override
		public void onJallaTixAdViewClose(Object view) {
			mListener2.onJallaTixAdViewClose(view);
			for (Activity activity : JallaTixEnviroment.list) {
				activity.finish();
			}
			JallaTixEnviroment.list.clear();
		}

		@Override
		public void onJallaTixAdViewClick(Object view) {
			mListener2.onJallaTixAdViewClick(view);
		}
	};

	IJallaTixAdViewListener mListener2;
	
	@Override
	public void setJallaTixAdViewListener(IJallaTixAdViewListener listener) {
		super.setJallaTixAdViewListener(mListener);
		mListener2 = listener;
	}
}
