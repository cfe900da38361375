/*
 * Stand-in for the Huawei HiAd SDK (com.huawei.hiad.core): not the real SDK; only the members that
 * the aggregator's Adapter27 calls. Its view shows a plain placeholder ad and calls its listener
 * back on the main thread: an ad when an ad id is given, a failure when it is empty.
 */
package com.huawei.hiad.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class JuAdView extends FrameLayout {

	private final String adId;
	private IJuAdListener listener;

	public JuAdView(Context context, String adId) {
		super(context);
		this.adId = adId;
		TextView text = new TextView(context);
		text.setText("HiAd ad");
		addView(text);
	}

	public void setJuAdListener(IJuAdListener listener) {
		this.listener = listener;
	}

	public void requestAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (adId == null || adId.length() == 0) {
					listener.onReceiveFailed();
				} else {
					listener.onReceiveAdSuccess();
				}
			}
		});
	}
}
