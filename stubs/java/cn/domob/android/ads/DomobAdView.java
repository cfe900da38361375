/*
 * Stand-in for the Domob ad SDK (cn.domob.android.ads): not the real SDK; only the members that
 * the aggregator's Adapter02 and AdSageLayout call. Its views show a plain placeholder ad and call
 * their listener back on the main thread: an ad when a publisher id is given, a failure when it
 * is empty.
 */
package cn.domob.android.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class DomobAdView extends FrameLayout {

	private final String publisherId;

	public DomobAdView(Activity activity, String publisherId, String placementId, String adSize, boolean autoRefresh) {
		super(activity);
		this.publisherId = publisherId;
		TextView text = new TextView(activity);
		text.setText("Domob ad " + adSize);
		addView(text);
	}

	/** The request starts once the listener is set. */
	public void setAdEventListener(final DomobAdEventListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (publisherId == null || publisherId.length() == 0) {
					listener.onDomobAdFailed(DomobAdView.this, DomobAdManager.ErrorCode.NO_FILL);
				} else {
					listener.onDomobAdReturned(DomobAdView.this);
				}
			}
		});
	}
}
