/*
 * Stand-in for the Domob ad SDK (cn.domob.android.ads): not the real SDK; only the members that
 * the aggregator's Adapter02 and AdSageLayout call. Its views show a plain placeholder ad and call
 * their listener back on the main thread: an ad when a publisher id is given, a failure when it
 * is empty.
 */
package cn.domob.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

public class DomobSplashAd {

	public enum DomobSplashMode {
		DomobSplashModeFullScreen
	}

	private final String publisherId;
	private DomobSplashAdListener listener;
	private TextView placeholder;

	public DomobSplashAd(Activity activity, String publisherId, String placementId, DomobSplashMode mode) {
		this.publisherId = publisherId;
	}

	public void setSplashAdListener(DomobSplashAdListener listener) {
		this.listener = listener;
	}

	/** A splash is ready when a publisher id is given (the real SDK caches it from a former run). */
	public boolean isSplashAdReady() {
		return publisherId != null && publisherId.length() > 0;
	}

	public void splash(Context context, final ViewGroup container) {
		placeholder = new TextView(context);
		placeholder.setText("Domob splash ad");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				container.addView(placeholder);
				if (listener != null) {
					listener.onSplashPresent();
				}
			}
		});
	}

	public void closeSplash() {
		if (placeholder != null && placeholder.getParent() != null) {
			((ViewGroup) placeholder.getParent()).removeView(placeholder);
			if (listener != null) {
				listener.onSplashDismiss();
			}
		}
	}
}
