/*
 * Bridges the ad mediation layer to JallaTix ads, shown either as a banner or as a full-screen
 * poster. handle() gets the activity and config center through weak references, starts a timeout
 * timer and builds the view for the configured ad type. Banner and poster callbacks all go to the
 * onJallaTixAdView handlers. These stop the timer and tell the mediation listeners about success,
 * readiness, failure, clicks or closing, and each listener is cleared after its first report.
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
import com.adsmogo.util.L;
import com.jallatix.android.JallaTixAdBanner;
import com.jallatix.android.JallaTixAdBannerListener;
import com.jallatix.android.JallaTixAdPoster;
import com.jallatix.android.JallaTixAdPosterListener;
import com.jallatix.android.JallaTixAdSize;
import com.jallatix.android.JallaTixAppInfo;

import java.lang.ref.WeakReference;

/**
 * JallaTix
 */
public class JallaTixAdapter extends AdsMogoAdapter implements JallaTixAdBannerListener, JallaTixAdPosterListener{
	private JallaTixAdBanner adView;
	private Activity activity;
	/**
	 * Set only on the full-screen path; showInterstitialAd shows it later, after the ready report.
	 */
	private JallaTixAdPoster adPoster;
	
	/**
	 * Config interface.
	 */
	private AdsMogoConfigInterface adsMogoConfigInterface;
	
	/**
	 * Config center.
	 */
	private AdsMogoConfigCenter configCenter;
	
	public JallaTixAdapter(AdsMogoConfigInterface configInterface,
			Ration ration) {
		super(configInterface, ration);
	}

	@Override
	public void handle() {
		// Each null along this chain ends the request quietly, with no timer started and no result
		// sent.
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
		if(adsMogoConfigInterface == null){
			return ;
		}
		
		WeakReference<Activity> activityReference = adsMogoConfigInterface.getActivityReference();
		if(activityReference == null){
			return ;
		}
		activity = activityReference.get();
		if(activity == null){
			return ;
		}
		configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
		if(configCenter == null){
			return ;
		}
		// The ration's key is the publisher id, which the ad views read from JallaTixAppInfo.
		JallaTixAppInfo.publisherID = getRation().key;
        try {
        	//按配置的广告类型区分,128：全屏 2：横幅
			if(configCenter.getAdType() == 128){
				// If the full-screen timer throws, the ordinary timer still guards the request.
				try {
					this.startFullTimer();
				} catch (Exception exception) {
					this.startTimer();
				}
				adPoster = new JallaTixAdPoster(activity, JallaTixAdSize.Poster.Size_320X480);
				adPoster.setJallaTixAdPosterListener(this);
			}else if(configCenter.getAdType() == 2){
				this.startTimer();
				adView = new JallaTixAdBanner(activity);
				adView.setAdRefreshInterval(0);
				adView.setJallaTixAdBannerListener(this);
				
				RelativeLayout.LayoutParams layoutParams = 
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, 
							RelativeLayout.LayoutParams.WRAP_CONTENT);
				// RelativeLayout treats any nonzero verb as true, and -1 is its TRUE constant.
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				
				adsMogoConfigInterface.addMogoView(adView, layoutParams);
			}else{
				L.e("AdsMOGO SDK", "nonsupport type");
				sendResult(false, null);
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "jallatix failure at new adView()："+e);
			e.printStackTrace();
			// adView may still be null here, either on the poster path or when the banner
			// constructor threw.
			sendResult(false, adView);
		}
	}

	@Override
	public Ration click() {
		return this.getRation();
	}

	@Override
	public void clearCache() {
		super.clearCache();
		// With the core listener gone, any late callback or timeout reaches sendResult and returns
		// without reporting.
		adsMogoCoreListener = null;
		if(adView != null){
            adView.destoryAdView();
            adView = null;	
		}
	}
	
	@Override
	public void finish() {
		
	}

	public void onJallaTixAdViewHide(Object arg0) {
		
	}

	public void onJallaTixAdViewShow(Object arg0) {
		// Stopping the timer first keeps a timeout from reporting failure after the ad has shown.
		shoutdownTimer();
		L.d("AdsMOGO SDK", "JallaTix AdViewShow");
		
		// A poster is only marked ready here and is displayed later by showInterstitialAd, while a
		// banner reports success with its view. Other types only stop the timer.
		if (configCenter.getAdType() == 128) {
			sendReadyed();
		}else if (configCenter.getAdType() == 2) {
			sendResult(true, adView);
		}
	}
	
	@Override
	public void requestTimeOut() {
		// If a result was already sent, the core listener is null and this failure report is
		// dropped.
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "JallaTix time out");
		sendResult(false, adView);
	}

	public void onJallaTixAdViewClick(Object arg0) {
		// Only full-screen clicks are counted; banner clicks end here.
		if (configCenter.getAdType() == 128) {
			L.d("AdsMOGO SDK", "JallaTix onInterstitialAdClicked");
			WeakReference<AdsMogoInterstitialCore> adsMogoInterstitialCore = 
				getAdsMogoInterstitialCore();
			if(adsMogoInterstitialCore == null){
				return ;
			}
			AdsMogoInterstitialCore adsMogoInterstitialCore2 = adsMogoInterstitialCore.get();
			if(adsMogoInterstitialCore2 == null){
				return ;
			}
			adsMogoInterstitialCore2.countClick(getRation());
		}
	}

	public void onJallaTixAdViewError(Object arg0) {
		L.e("AdsMOGO SDK", "jallatix error:" + arg0.toString());
		sendResult(false, adView);
	}

	/**
	 * Reports the request result to the core listener once.
	 * 
	 * @param isSucceed whether the request succeeded
	 * @param adView the ad view, or null
	 */
	private void sendResult(boolean isSucceed, ViewGroup adView) {
		
		// The timer is stopped even when the checks below drop the report.
		shoutdownTimer();
	
		if (activity == null) {
			return;
		}
		if (activity.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener == null) {
			return;
		}
		if (!isSucceed) {
			adsMogoCoreListener.requestAdFail(adView);
		} else {
			// A success report passes the view along with the fixed code 31.
			adsMogoCoreListener.requestAdSuccess(adView, 31);
		}
		// Clearing the listener turns every later call into a no-op, so each request reports at
		// most once.
		adsMogoCoreListener = null;
	}

	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		try {
			this.startFullTimer();
		} catch (Exception es) {
			this.startTimer();
		} 
		// When the activity is finishing, the poster is not shown and no success is reported.
		// Otherwise sendResult stops the timer started just above.
		if (!activity.isFinishing()) {
			L.e("AdsMOGO SDK", "Jallatix FullScreenAd success");
			adPoster.show();
			sendResult(true, null);
		}
	}
	
	/**
	 * Ready send feedback config center.
	 */
	private void sendReadyed() {
		shoutdownTimer();
		if (activity == null) {
			return;
		}
		if (activity.isFinishing()) {
			return;
		}
		// The ready flag is set before the listener runs, and the listener is cleared afterwards
		// so readiness is reported only once.
		setReadyed(true);
		if (adsMogoReadyCoreListener != null) {
			String nation = getRation().name.trim();
			// A blank or whitespace-only ration name is replaced by a fixed fallback label.
			adsMogoReadyCoreListener.onReadyed(TextUtils.isEmpty(nation) ? "补余" : nation);
		}
		adsMogoReadyCoreListener = null;
	}
	
	@Override
	public void sendMogoCloseed() {
		super.sendMogoCloseed();
		// A close from the mediation side goes through the same one-time notification as a close
		// from the poster.
		sendCloseed();
	}

	/**
	 * Closeed send feedback config center.
	 */
	public void sendCloseed() {
		shoutdownTimer();
		if (activity == null) {
			return;
		}
		if (activity.isFinishing()) {
			return;
		}

		if (adsMogoInterstitialCloseedListener != null) {
			adsMogoInterstitialCloseedListener.onInterstitialCloseed();
		}
		
		// Cleared after the first close, so a second close event notifies nobody.
		adsMogoInterstitialCloseedListener = null;
	}

	public void onJallaTixAdViewClose(Object arg0) {
		sendCloseed();
		L.i("AdsMOGO SDK", "jallatix close");
	}

	// The banner and the poster report through their own listeners; each event goes on to the
	// handler above.
	@Override
	public void onJallaTixBannerShow(JallaTixAdBanner banner) {
		onJallaTixAdViewShow(banner);
	}

	@Override
	public void onJallaTixBannerError(JallaTixAdBanner banner) {
		onJallaTixAdViewError(banner);
	}

	@Override
	public void onJallaTixBannerClick(JallaTixAdBanner banner) {
		onJallaTixAdViewClick(banner);
	}

	@Override
	public void onJallaTixBannerClose(JallaTixAdBanner banner) {
		onJallaTixAdViewClose(banner);
	}

	@Override
	public void onJallaTixBannerHide(JallaTixAdBanner banner) {
		onJallaTixAdViewHide(banner);
	}

	@Override
	public void onJallaTixBannerPopupWindow(JallaTixAdBanner banner) {
	}

	@Override
	public void onJallaTixBannerHideWindow(JallaTixAdBanner banner) {
	}

	@Override
	public void onJallaTixPosterPreShow() {
		// The poster's pre-show event is what becomes the ready report, through the show handler.
		onJallaTixAdViewShow(adPoster);
	}

	@Override
	public void onJallaTixPosterError() {
		onJallaTixAdViewError(adPoster);
	}

	@Override
	public void onJallaTixPosterClick() {
		onJallaTixAdViewClick(adPoster);
	}

	@Override
	public void onJallaTixPosterClose() {
		onJallaTixAdViewClose(adPoster);
	}
}
