/*
 * Connects the JallaTix ad SDK to the AdsMogo adapter contract, as a full-screen poster or as an
 * inline banner. handle() resolves the activity and config center through weak references, then
 * either builds a poster and reports it ready, or builds a banner and adds it to the host view.
 * The poster only requests its ad later, when showInterstitialAd() is called. SDK callbacks stop
 * the timer and pass the outcome to the core listener, which is then cleared so that only the
 * first delivered result reaches it.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.interstitial.AdsMogoInterstitialCore;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.L;
import com.jallatix.android.IJallaTixAdViewListener;
import com.jallatix.android.JallaTixAdBanner;
import com.jallatix.android.JallaTixAdPoster;

import java.lang.ref.WeakReference;

public class JallaTixAdapter extends AdsMogoAdapter implements
		IJallaTixAdViewListener {

	private Activity activity;
	private AdsMogoConfigInterface adsMogoConfigInterface;
	private JallaTixAdBanner adView;
	private AdsMogoConfigCenter configCenter;
	private JallaTixAdPoster adPoster;

	public JallaTixAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);

	}

	@Override
	public void handle() {
		// Each missing link in the chain (config interface, activity reference, activity, config
		// center) ends the call silently, before any timer starts or any result is sent.
		this.adsMogoConfigInterface = (AdsMogoConfigInterface) adsMogoConfigInterfaceReference
				.get();
		if (this.adsMogoConfigInterface == null) {
			return;
		}

		WeakReference<Activity> activityReference = adsMogoConfigInterface
				.getActivityReference();
		if (activityReference == null) {
			return;
		}
		this.activity = activityReference.get();
		if (this.activity == null) {
			return;
		}

		this.configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
		if (this.configCenter == null) {
			return;
		}

		try {
			// Ad type 128 takes the poster path and type 2 the banner path; any other type is
			// reported as a failure at once.
			if (this.configCenter.getAdType() == 128) {
				try {
					// The full-screen timer is preferred, and the plain timer is the fallback if
					// starting it throws.
					startFullTimer();
				} catch (Exception e) {
					startTimer();
				}
				// Poster size id chosen from screen orientation and dimensions
				int adSize = 3;
				int[] ints = AdsMogoScreenCalc.getWidthAndHeight(activity);
				int width = 0;
				int height = 0;
				boolean screenHorizontal = AdsMogoScreenCalc
						.getScreenIsHorizontal(activity);
				// Trace: a portrait 360x640 screen gives width ≥ 320 and height ≥ 480, so size 5;
				// 320x400 gives size 1; 320x300 matches no branch and keeps the initial 3.
				if (screenHorizontal) {
					adSize = 3;
				} else {
					if (ints.length > 1) {
						width = ints[0];
						height = ints[1];
						if (width < 320) {
							adSize = 3;
						} else {
							if (height >= 480) {
								adSize = 5;
							} else if (height >= 320) {
								adSize = 1;
							}
						}
					}
				}
				this.adPoster = new JallaTixAdPoster(activity, adSize, this
						.getRation().key, null, null);
				this.adPoster.setJallaTixAdViewListener(this);
				// The poster is only constructed here, so the ad is reported ready before any
				// request is made.
				this.sendReadyed();
			} else if (this.configCenter.getAdType() == 2) {
				this.startTimer();
				this.adView = new JallaTixAdBanner(this.activity, this
						.getRation().key, null, null);
				adView.setAdRefreshInterval(0);
				this.adView.setJallaTixAdViewListener(this);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// -1 is RelativeLayout.TRUE, which centers the banner in its parent.
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				this.adsMogoConfigInterface.addMogoView(this.adView,
						layoutParams);
			} else {
				L.e("AdsMOGO SDK", "nonsupport type");
				this.sendResult(false, null);
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "jallatix failure at new adView()："
					+ e);
			e.printStackTrace();
			// adView is still null on the poster path or when banner construction threw, so the
			// failure may carry no view.
			sendResult(false, adView);
		}

	}

	@Override
	public Ration click() {
		return this.getRation();
	}

	@Override
	public void finish() {

	}

	@Override
	public void clearCache() {
		super.clearCache();
		// Dropping the core listener here means any SDK callback that arrives later is ignored by
		// sendResult.
		this.adsMogoCoreListener = null;
		if (this.adView != null) {
			adView.destoryAdView();
			this.adView = null;
		}
	}

	@Override
	public void onJallaTixAdViewClick(Object arg0) {
		// Clicks are counted only for posters; banner clicks pass through without any action here.
		if (this.configCenter.getAdType() == 128) {
			L.d("AdsMOGO SDK", "JallaTix onInterstitialAdClicked");
			WeakReference<AdsMogoInterstitialCore> adsMogoInterstitialCoreReference = this.getAdsMogoInterstitialCore();
			if (adsMogoInterstitialCoreReference != null) {
				AdsMogoInterstitialCore adsMogoInterstitialCore = adsMogoInterstitialCoreReference
						.get();
				if (adsMogoInterstitialCore != null) {
					adsMogoInterstitialCore.countClick(this.getRation());
				}
			}

		}
	}

	@Override
	public void onJallaTixAdViewClose(Object arg0) {
		this.sendCloseed();
	}

	@Override
	public void onJallaTixAdViewError(Object arg0) {
		L.e("AdsMOGO SDK", "jallatix error:" + arg0.toString());
		this.sendResult(false, adView);
	}

	@Override
	public void onJallaTixAdViewHide(Object arg0) {
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "JallaTix time out");
		this.sendResult(false, adView);
	}

	@Override
	public void onJallaTixAdViewShow(Object arg0) {
		this.shoutdownTimer();
		L.d("AdsMOGO SDK", "JallaTix AdViewShow");
		// Posters report success with no view and banners report with their view; other types send
		// nothing.
		if (this.configCenter.getAdType() == 128) {
			this.sendResult(true, null);
		} else if (this.configCenter.getAdType() == 2) {
			this.sendResult(true, adView);
		}
	}

	/**
	 * Results are delivered only while the activity is alive and not finishing. Clearing the
	 * listener afterwards makes later timeouts or errors no-ops.
	 */
	private void sendResult(boolean success, ViewGroup viewGroup) {
		shoutdownTimer();
		if (this.activity == null) {
			return;
		}

		if (!this.activity.isFinishing()) {
			if (this.adsMogoCoreListener != null) {
				if (!success) {
					this.adsMogoCoreListener.requestAdFail(viewGroup);
				} else {
					this.adsMogoCoreListener.requestAdSuccess(viewGroup,
							31);
				}
				this.adsMogoCoreListener = null;
			}
		}
	}

	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		try {
			startFullTimer();
		} catch (Exception e) {
			startTimer();
		}
		// The request is skipped when the activity is finishing, but the timer started above still
		// runs.
		if (this.activity.isFinishing()) {
			return;
		}

		L.e("AdsMOGO SDK", "Jallatix FullScreenAd success");
		adPoster.startRequestAd();
	}

	private void sendReadyed() {
		this.shoutdownTimer();

		if (this.activity == null) {
			return;
		}

		if (activity.isFinishing()) {
			return;
		}

		this.setReadyed(true);

		if (this.adsMogoReadyCoreListener != null) {
			String trim = this.getRation().name.trim();
			// A blank ration name is replaced with a fixed fallback label before it is passed to
			// onReadyed.
			String temp = TextUtils.isEmpty(trim) ? "补余" : trim;
			this.adsMogoReadyCoreListener.onReadyed(temp);
		}

		// The ready listener is cleared even when the activity check returned early above, so
		// readiness is reported at most once.
		this.adsMogoReadyCoreListener = null;
	}

	@Override
	public void sendMogoCloseed() {
		super.sendMogoCloseed();
		this.sendCloseed();
	}
	
	public void sendCloseed() {
		this.shoutdownTimer();
		if (this.activity == null) {
			return;
		}
		if (activity.isFinishing()) {
			return;
		}
		if (adsMogoInterstitialCloseedListener != null) {
			adsMogoInterstitialCloseedListener.onInterstitialCloseed();
		}
		// Nulling the closed listener ensures that the SDK close callback and sendMogoCloseed
		// together notify only once.
		adsMogoInterstitialCloseedListener = null;
	}
}
