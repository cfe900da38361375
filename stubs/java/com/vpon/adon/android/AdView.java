/*
 * Stand-in for the Vpon ad SDK (com.vpon.adon.android): not the real SDK; only the members that
 * the aggregator's Adapter05 calls. Its view shows a plain placeholder ad and calls its listener
 * back on the main thread: an ad when a license key is given, a failure when it is empty.
 */
package com.vpon.adon.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

	private AdListener listener;

	public AdView(Activity activity, int width, int height) {
		super(activity);
		TextView text = new TextView(activity);
		text.setText("Vpon ad " + width + "x" + height);
		addView(text);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** The request starts once the license key is set. */
	public void setLicenseKey(final String licenseKey, AdOnPlatform platform, boolean autoRefresh) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (licenseKey == null || licenseKey.length() == 0) {
					listener.onFailedToRecevieAd(AdView.this);
				} else {
					listener.onRecevieAd(AdView.this);
				}
			}
		});
	}

	public String getVersion() {
		return "stand-in";
	}
}
