/*
 * Stand-in for the Suizong ad SDK (com.suizong.mobile.ads): not the real SDK; only the members that
 * the aggregator's Adapter08 calls. Its view shows a plain placeholder ad and calls its listener
 * back on the main thread: an ad when a publisher key is given, a failure when it is empty.
 */
package com.suizong.mobile.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {

	private final String key;
	private AdListener listener;

	public AdView(Activity activity, AdSize adSize, String key) {
		super(activity);
		this.key = key;
		TextView text = new TextView(activity);
		text.setText("Suizong ad");
		addView(text);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (key == null || key.length() == 0) {
					listener.onFailedToReceiveAd(AdView.this, AdError.NO_FILL);
				} else {
					listener.onReceiveAd(AdView.this, System.currentTimeMillis());
				}
			}
		});
	}

	public void destroy() {
		removeAllViews();
	}
}
