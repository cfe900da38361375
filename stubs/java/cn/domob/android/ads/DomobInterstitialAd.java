/*
 * Stand-in for the Domob ad SDK (cn.domob.android.ads): not the real SDK; only the members that
 * the aggregator's Adapter02 and AdSageLayout call. Its views show a plain placeholder ad and call
 * their listener back on the main thread: an ad when a publisher id is given, a failure when it
 * is empty.
 */
package cn.domob.android.ads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class DomobInterstitialAd {

	public static final String INTERSITIAL_SIZE_FULL_SCREEN = "full";

	private final String publisherId;
	private DomobInterstitialAdListener listener;
	private boolean ready = false;

	public DomobInterstitialAd(Activity activity, String publisherId, String placementId, String adSize) {
		this.publisherId = publisherId;
	}

	public void setInterstitialAdListener(DomobInterstitialAdListener listener) {
		this.listener = listener;
	}

	public boolean isInterstitialAdReady() {
		return ready;
	}

	/** Loads an ad; one that is ready already is kept, and the listener is not told again. */
	public void loadInterstitialAd() {
		if (ready) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ready = publisherId != null && publisherId.length() > 0;
				if (listener == null) {
					return;
				}
				if (ready) {
					listener.onInterstitialAdReady();
				} else {
					listener.onInterstitialAdFailed(DomobAdManager.ErrorCode.NO_FILL);
				}
			}
		});
	}

	/** Shows the placeholder ad in a dialog; closing it dismisses the ad. */
	public void showInterstitialAd(Activity activity) {
		Dialog dialog = new Dialog(activity);
		TextView text = new TextView(activity);
		text.setText("Domob interstitial ad");
		dialog.setContentView(text);
		dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
			public void onDismiss(android.content.DialogInterface d) {
				if (listener != null) {
					listener.onInterstitialAdDismiss();
				}
			}
		});
		dialog.show();
		ready = false;
		if (listener != null) {
			listener.onInterstitialAdPresent();
		}
	}
}
