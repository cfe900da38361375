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

public class DomobRTSplashAd {

	private final String publisherId;
	private DomobRTSplashAdListener listener;
	private TextView placeholder;

	public DomobRTSplashAd(Activity activity, String publisherId, String placementId, DomobSplashAd.DomobSplashMode mode) {
		this.publisherId = publisherId;
	}

	public void setRTSplashAdListener(DomobRTSplashAdListener listener) {
		this.listener = listener;
	}

	/** Fetches the splash now: it is shown in the container, or the load fails without a publisher id. */
	public void splash(Context context, final ViewGroup container) {
		placeholder = new TextView(context);
		placeholder.setText("Domob splash ad");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (publisherId == null || publisherId.length() == 0) {
					if (listener != null) {
						listener.onRTSplashLoadFailed();
					}
					return;
				}
				container.addView(placeholder);
				if (listener != null) {
					listener.onRTSplashPresent();
				}
			}
		});
	}

	public void closeRTSplash() {
		if (placeholder != null && placeholder.getParent() != null) {
			((ViewGroup) placeholder.getParent()).removeView(placeholder);
			if (listener != null) {
				listener.onRTSplashDismiss();
			}
		}
	}
}
