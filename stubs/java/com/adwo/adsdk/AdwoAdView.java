/*
 * Stand-in for the Adwo ad SDK (com.adwo.adsdk): not the real SDK; only the members that the
 * aggregator's Adapter03 calls. Its banner view and full-screen displayer show a plain placeholder
 * ad and call their listener back on the main thread: an ad when a publisher id is given, a
 * failure when it is empty.
 */
package com.adwo.adsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdwoAdView extends FrameLayout {

	private final String pid;

	public AdwoAdView(Activity activity, String pid, boolean testMode, int refreshInterval) {
		super(activity);
		this.pid = pid;
		TextView text = new TextView(activity);
		text.setText("Adwo ad");
		addView(text);
	}

	/** The request starts once the listener is set. */
	public void setListener(final AdListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (pid == null || pid.length() == 0) {
					listener.onFailedToReceiveAd(AdwoAdView.this, new ErrorCode(36));
				} else {
					listener.onReceiveAd(AdwoAdView.this);
				}
			}
		});
	}
}
