/*
 * Stand-in for the WiYun ad SDK (com.wiyun.ad): not the real SDK; only the members that the
 * aggregator's Adapter11 calls. Its view shows a plain placeholder ad and calls its listener back
 * on the main thread: an ad when a resource id is given, a failure when it is empty. A click on
 * the ad opens the network's mini site, which the stand-in closes at once.
 */
package com.wiyun.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

	/** Told how the ad request went and what the user did with the ad. */
	public interface AdListener {
		void onAdLoaded();

		void onAdLoadFailed();

		void onAdClicked();

		void onExitButtonClicked();

		void onMiniSiteClosed();

		void onAppDownloaded();

		void onAppDownloadFailed();
	}

	private AdListener listener;
	private String resId;

	public AdView(Context context) {
		super(context);
		TextView text = new TextView(context);
		text.setText("WiYun ad");
		text.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (listener != null) {
					listener.onAdClicked();
					listener.onMiniSiteClosed();
				}
			}
		});
		addView(text);
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public void setTestMode(boolean testMode) {
	}

	public void setRefreshInterval(int seconds) {
	}

	public void requestAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (resId == null || resId.length() == 0) {
					listener.onAdLoadFailed();
				} else {
					listener.onAdLoaded();
				}
			}
		});
	}
}
