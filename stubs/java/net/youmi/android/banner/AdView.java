/*
 * Stand-in for the Youmi ad SDK (net.youmi.android): not the real SDK; only the members that the
 * aggregator's Adapter10 calls. Its banner view shows a plain placeholder ad and tells its listener
 * on the main thread that an ad was received.
 */
package net.youmi.android.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

	public AdView(Context context, AdSize adSize) {
		super(context);
		TextView text = new TextView(context);
		text.setText("Youmi ad");
		addView(text);
	}

	/** The request starts once the listener is set. */
	public void setAdListener(final AdViewLinstener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onReceivedAd(AdView.this);
			}
		});
	}
}
