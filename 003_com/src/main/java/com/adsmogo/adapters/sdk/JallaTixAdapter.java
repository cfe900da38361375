/*
 * Bridges the JallaTix ad SDK into the AdsMogo mediation layout. handle() builds either a
 * full-screen poster or a centered banner, registers this object as the SDK listener and starts
 * the request timer. The SDK callbacks and requestTimeOut() all lead to sendResult(), which stops
 * the timer and reports to adsMogoCoreListener at most once, because it nulls that listener after
 * reporting. clearCache() destroys whichever view exists and clears posterFlag.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.ShowFullScreenDialog;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.L;
import com.jallatix.android.IJallaTixAdViewListener;
import com.jallatix.android.JallaTixAdBanner;
import com.jallatix.android.JallaTixAdPoster;

import java.lang.reflect.Method;
import java.util.HashMap;

public class JallaTixAdapter extends AdsMogoAdapter implements
		IJallaTixAdViewListener {

	private JallaTixAdBanner adView;
	private JallaTixAdPoster adPoster;
	private Activity activity;
	/**
	 * Cleared by clearCache() so that a show callback arriving after teardown does not present the
	 * destroyed poster.
	 */
	private boolean posterFlag = true;
	public static final int versionCode = 103;

	static {
		L.v("JallaTix Loaded", "Version:" + 103);
		// Reflectively marks id 31 as loaded in the factory's loaded map; 31 is also the id passed
		// to requestAdSuccess. Any failure here, such as the factory class being absent, is
		// ignored.
		try {

			Class<?> clazz = Class
					.forName("com.adsmogo.adapters.AdsMogoAdapterFactory");
			Method method;
			method = clazz.getMethod("getLoadedMap", new Class[] {});
			HashMap<Integer, Boolean> map = (HashMap<Integer, Boolean>) method
					.invoke(clazz, new Object[] {});
			map.put(31, true);
		} catch (Exception e) {

		}
	}

	public JallaTixAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
	}

	public void handle() {

		AdsMogoLayout adMogoLayout = (AdsMogoLayout) adMogoLayoutReference
				.get();
		if (adMogoLayout == null)
			return;
		activity = (Activity) adMogoLayout.activityReference.get();
		if (activity == null)
			return;
		// The timer starts before the SDK objects exist; if construction throws, sendResult(false)
		// in the catch stops it again.
		startTimer();
		try {

			// Ad type 128 takes the full-screen poster path; any other type gets a banner.
			if (adMogoLayout.configCenter.getAdType() == 128) {
				// poster size depends on the screen dimensions
				int type = 22;
				int[] wh = AdsMogoScreenCalc.getWidthAndHeight(activity);
				// The type drops from 22 to 21 when the width is at least 480, and to 20 when the
				// height is also at least 800. For example, 480x800 gives 20, 480x640 gives 21,
				// and 320x480 stays 22; the length check guards the index.
				if (wh.length > 1 && wh[0] >= 480) {
					type = 21;
					if (wh[1] >= 800)
						type = 20;
				}
				adPoster = new JallaTixAdPoster(activity, type, getRation().key,
						null, null);
				adPoster.setJallaTixAdViewListener(this);
				adPoster.startRequestAd();
				posterFlag = true;
			} else {
				adView = new JallaTixAdBanner(activity, getRation().key, null, null);
				adView.setAdRefreshInterval(0);
				adView.setJallaTixAdViewListener(this);
				RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// -1 is RelativeLayout.TRUE, so the banner is centered in the layout.
				adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				adMogoLayout.addView(adView, adLayoutParams);
			}

		} catch (Exception e) {
			L.e("AdsMOGO SDK", "jallatix failure at new adView()：" + e);
			e.printStackTrace();
			sendResult(false,adView);
		}

	}

	public Ration click() {

		return getRation();
	}

	@Override
	public void clearCache() {
		super.clearCache();
		adsMogoCoreListener = null;
		if (adView != null) {
			adView.destoryAdView();
			adView = null;
		}
		if (adPoster != null) {
			posterFlag = false;
			adPoster.destoryAdView();
			adPoster = null;
		}
	}

	public void finish() {

	}

	@Override
	public void onJallaTixAdViewClick(Object arg0) {

	}

	@Override
	public void onJallaTixAdViewError(Object arg0) {
		L.e("AdsMOGO SDK", "jallatix error:" + arg0);
		sendResult(false,adView);
	}

	@Override
	public void onJallaTixAdViewHide(Object arg0) {

	}

	@Override
	public void onJallaTixAdViewShow(Object arg0) {

		shoutdownTimer();

		L.d("AdsMOGO SDK", "JallaTix AdViewShow");
		AdsMogoLayout adMogoLayout = (AdsMogoLayout) adMogoLayoutReference
				.get();
		if (adMogoLayout == null) {
			return;
		}
		if (adMogoLayout.configCenter.getAdType() == 128) {
			if (posterFlag) {
				ShowFullScreenDialog dialog = new ShowFullScreenDialog(activity);

				dialog.showFullAdDialog(adPoster, true);
			
				// The listener is detached before reporting so that later SDK callbacks no longer
				// reach this adapter.
				adPoster.setJallaTixAdViewListener(null);
				sendResult(true, adView);
			}
		} else {
			adView.setJallaTixAdViewListener(null);
			sendResult(true, adView);
		}
	}

	@Override
	public void onJallaTixAdViewUpdate(Object arg0) {
		  
		// An update only stops the timeout; no result is reported here.
		shoutdownTimer();
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "JallaTix time out");
		sendResult(false, adView);
	}

	private void sendResult(boolean isSucceed, ViewGroup adView) {
		shoutdownTimer();

		AdsMogoLayout adsMogoLayout = (AdsMogoLayout) adMogoLayoutReference
				.get();
		if (adsMogoLayout == null) {
			return;
		}
		Activity activity = (Activity) adsMogoLayout.activityReference.get();
		if (activity == null) {
			return;
		}
		// Nothing is reported while the activity is finishing, and the listener is nulled only
		// after a report.
		if (!activity.isFinishing() && adsMogoCoreListener != null) {
			if (!isSucceed) {
				adsMogoCoreListener.requestAdFail(adView);
			} else {
				adsMogoCoreListener.requestAdSuccess(adView, 31);
			}
			adsMogoCoreListener = null;
		}
	}
}
