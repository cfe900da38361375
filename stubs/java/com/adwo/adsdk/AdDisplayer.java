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
import android.view.ViewGroup;
import android.widget.TextView;

public class AdDisplayer {

	private static AdDisplayer instance;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String pid;
	private FullScreenAdListener listener;
	private TextView placeholder;

	private AdDisplayer(Activity activity) {
		this.activity = activity;
	}

	public static AdDisplayer getInstance(Activity activity) {
		if (instance == null || instance.activity != activity) {
			instance = new AdDisplayer(activity);
		}
		return instance;
	}

	public void initParems(String pid, boolean testMode, FullScreenAdListener listener) {
		this.pid = pid;
		this.listener = listener;
	}

	public void setDesireAdForm(byte form) {
	}

	public void setDesireAdType(byte type) {
	}

	public void requestFullScreenAd() {
		handler.post(new Runnable() {
			public void run() {
				if (pid == null || pid.length() == 0) {
					listener.onFailedToReceiveAd(new ErrorCode(36));
				} else {
					listener.onReceiveAd();
				}
			}
		});
	}

	public void preLoadFullScreenAd() {
		handler.post(new Runnable() {
			public void run() {
				listener.onLoadAdComplete();
			}
		});
	}

	public void displayFullScreenAd(ViewGroup container) {
		placeholder = new TextView(activity);
		placeholder.setText("Adwo full screen ad");
		container.addView(placeholder);
	}

	public void dismissDisplayer() {
		if (placeholder != null && placeholder.getParent() != null) {
			((ViewGroup) placeholder.getParent()).removeView(placeholder);
			listener.onAdDismiss();
		}
		placeholder = null;
	}
}
