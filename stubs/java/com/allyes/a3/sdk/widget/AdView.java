/*
 * Stand-in for the Allyes ad SDK (com.allyes.a3.sdk): not the real SDK; only the members that the
 * aggregator's Adapter16 calls. Its view shows a plain placeholder ad and tells its listener on the
 * main thread how the request went: SUCCESS when an ad space id is given, FAILED when it is empty.
 */
package com.allyes.a3.sdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allyes.a3.sdk.base.AdListener;
import com.allyes.a3.sdk.base.StatusCode;

public class AdView extends FrameLayout {

	private final String spaceId;

	public AdView(Context context, String spaceId) {
		super(context);
		this.spaceId = spaceId;
		TextView text = new TextView(context);
		text.setText("Allyes ad");
		addView(text);
	}

	/** The request starts once the listener is set. */
	public void setAdListener(final AdListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				boolean ok = spaceId != null && spaceId.length() > 0;
				listener.onReceiveAdStatus(AdView.this, ok ? StatusCode.SUCCESS : StatusCode.FAILED);
			}
		});
	}
}
