/*
 * Bridges an aggregated ad layout to the JallaTix SDK. handle() reads the layout's requested size,
 * builds either a poster (full-screen or interstitial) or a banner, registers this adapter as its
 * listener and starts the request timer. Banner and poster callbacks are funneled into shared
 * onJallaTixAdView* handlers, which post view changes to the layout's Handler and report results
 * to the base class. The layout's size picks the branch in handle, willDestroy, cancelHandle and
 * the show and error handlers, so handle() must run first to create adView or adverFull.
 */
package com.jallatix.android.agg.adapter;

import android.app.Activity;
import android.os.Handler;

import com.jallatix.android.JallaTixAdBanner;
import com.jallatix.android.JallaTixAdBannerListener;
import com.jallatix.android.JallaTixAdPoster;
import com.jallatix.android.JallaTixAdPosterListener;
import com.jallatix.android.JallaTixAdSize;
import com.jallatix.android.JallaTixAppInfo;
import com.jallatix.android.agg.bean.AdSageAggRation;
import com.jallatix.android.agg.utils.AdSageAggLog;
import com.jallatix.android.agg.view.AdSageLayout;
import com.jallatix.android.agg.view.AdSageSize;

/**
 * The poster for full-screen and interstitial sizes is held in adverFull, while a banner lives in
 * the inherited adView field.
 */
public class Adapter00 extends Adapter0 implements JallaTixAdBannerListener, JallaTixAdPosterListener {

	private JallaTixAdPoster adverFull = null;
	/**
	 * Set once the first click has been tracked; later clicks on the same adapter instance are
	 * only logged.
	 */
	private boolean mIsBeClicked = false;

	public Adapter00(AdSageLayout adSageLayout, AdSageAggRation ration,
			String token) {
		super(adSageLayout, ration, token);
	}

	@Override
	public void handle() {

		AdSageLayout adSageLayout = adLayoutReference.get();
		Activity activity = (Activity) adSageLayout.getActivityReference().get();
		AdSageSize adSageSize = adSageLayout.getAdSageSize();
		// ration的key即发布者ID，广告视图从JallaTixAppInfo读取
		JallaTixAppInfo.publisherID = ration.key;
		// 全屏
		if (adSageSize == AdSageSize.AdSageSize_FullScreen) {
			// Full-screen requests a 320x480 poster and interstitial a 300x250 one; both share
			// adverFull and register this adapter as the listener.
			adverFull = new JallaTixAdPoster(activity, JallaTixAdSize.Poster.Size_320X480);
			if (null != adverFull) {
				adverFull.setJallaTixAdPosterListener(this);
				AdSageAggLog.i("");
			} else {
				AdSageAggLog.i("==========================");
			}
		}
		// 插屏
		else if (adSageSize == AdSageSize.AdSageSize_Interstitial) {
			adverFull = new JallaTixAdPoster(activity, JallaTixAdSize.Poster.Size_300X250);
			if (null != adverFull) {
				adverFull.setJallaTixAdPosterListener(this);
				AdSageAggLog.i("");
			} else {
				AdSageAggLog.i("---------------------------------");
			}
		}
		// Banner
		else {
			// Auto size uses the banner constructor without a size; a size with no matching case
			// keeps Size_NA and is passed to the sized constructor.
			boolean isAutoSize = false;
			JallaTixAdSize.Banner size = JallaTixAdSize.Banner.Size_NA;
			// JallaTix banner size codes
			switch (adSageSize) {
			case AdSageSize_Auto:
				isAutoSize = true;
				break;
			case AdSageSize_320X50:
				size = JallaTixAdSize.Banner.Size_320X50;
				break;
			case AdSageSize_468X60:
				size = JallaTixAdSize.Banner.Size_468X60;
				break;
			case AdSageSize_480X75:
				size = JallaTixAdSize.Banner.Size_480X75;
				break;
			case AdSageSize_640X100:
				size = JallaTixAdSize.Banner.Size_640X100;
				break;
			case AdSageSize_728X90:
				size = JallaTixAdSize.Banner.Size_728X90;
				break;
			case AdSageSize_300X250:
				size = JallaTixAdSize.Banner.Size_300X250;
				break;
			default:
				break;
			}
			if (isAutoSize) {
				adView = new JallaTixAdBanner(activity);
			} else {
				adView = new JallaTixAdBanner(activity, size);
			}
			((JallaTixAdBanner) adView).setAdRefreshInterval(0);
			// 进场动画
			((JallaTixAdBanner) adView).setAnimeType(1);
			((JallaTixAdBanner) adView).setJallaTixAdBannerListener(this);
		}

		// Runs for every size branch, after the ad object and its listener have been set up.
		this.addRequestTimer();
	}

	/**
	 * Listeners are detached before destroying, so no SDK callback reaches this adapter during
	 * teardown; the destroy tasks are posted to the layout's Handler and run on that handler's
	 * thread.
	 */
	@Override
	protected void willDestroy() {
		((JallaTixAdBanner) adView).setJallaTixAdBannerListener(null);
		((JallaTixAdBanner) adView).destoryAdView();
		AdSageLayout adSageLayout = adLayoutReference.get();
		if (adSageLayout != null) {
			// 全屏
			if (adSageLayout.getAdSageSize() == AdSageSize.AdSageSize_FullScreen
					|| adSageLayout.getAdSageSize() == AdSageSize.AdSageSize_Interstitial) {
				if (adverFull != null) {
					adverFull.setJallaTixAdPosterListener(null);
					Handler handler = adSageLayout.getHandler();
					handler.post(new JallatixDestroyTask(adverFull));
					adverFull.destoryAdView();
				}
			} else {
				((JallaTixAdBanner) adView).setJallaTixAdBannerListener(null);
				Handler handler = adSageLayout.getHandler();
				handler.post(new JallatixDestroyTask((JallaTixAdBanner) adView));
			}
		}
	}

	/**
	 * Only a banner is taken out of the layout, through a posted RemoveViewRunnable; for
	 * full-screen and interstitial sizes nothing is done.
	 */
	@Override
	public void cancelHandle() {
		AdSageLayout adSageLayout = adLayoutReference.get();
		if (adSageLayout != null) {
			// 全屏
			if (adSageLayout.getAdSageSize() == AdSageSize.AdSageSize_FullScreen
					|| adSageLayout.getAdSageSize() == AdSageSize.AdSageSize_Interstitial) {
			} else {
				Handler handler = adSageLayout.getHandler();
				handler.post(new AdSageLayout.RemoveViewRunnable(adSageLayout,
						adView));
			}
		}
	}

	/**
	 * Each task holds either a banner or a poster, depending on the constructor used. run()
	 * destroys whichever one is set and clears the field, so a second run does nothing.
	 */
	class JallatixDestroyTask implements Runnable {
		private JallaTixAdBanner banner = null;
		private JallaTixAdPoster fullScreen = null;

		public JallatixDestroyTask(JallaTixAdBanner banner) {
			this.banner = banner;
		}

		public JallatixDestroyTask(JallaTixAdPoster fullScreen) {
			this.fullScreen = fullScreen;
		}

		public void run() {
			if (null != banner) {
				banner.destoryAdView();
				banner = null;
			} else if (null != fullScreen) {
				fullScreen.destoryAdView();
				fullScreen = null;
			}
		}
	}

	/**
	 * Decides from adMaxWidth whether a size fits. With width 320, 468X60, 480X75, 640X100 and
	 * 728X90 are rejected, while with width 640 every listed size is accepted. Any size not listed
	 * in the switch returns false.
	 */
	@Override
	public boolean hasViewSize(AdSageSize adSageSize) {
		boolean hasViewSize = false;
		switch (adSageSize) {
		case AdSageSize_Auto:
			hasViewSize = true;
			break;

		case AdSageSize_320X50:
			hasViewSize = true;
			break;

		case AdSageSize_468X60:
			if (adMaxWidth == 320) {
				hasViewSize = false;
			} else {
				hasViewSize = true;
			}
			break;

		case AdSageSize_480X75:
			if (adMaxWidth == 320) {
				hasViewSize = false;
			} else {
				hasViewSize = true;
			}
			break;

		case AdSageSize_640X100:
			if (adMaxWidth == 640 || adMaxWidth == 720 || adMaxWidth == 800) {
				hasViewSize = true;
			} else {
				hasViewSize = false;
			}
			break;
		case AdSageSize_728X90:
			if (adMaxWidth == 320 || adMaxWidth == 480 || adMaxWidth == 540) {
				hasViewSize = false;
			} else {
				hasViewSize = true;
			}
			break;
		case AdSageSize_300X250:
			hasViewSize = true;
			break;
		case AdSageSize_Interstitial:
			hasViewSize = true;
			break;
		case AdSageSize_FullScreen:
			hasViewSize = true;
			break;
		}
		return hasViewSize;
	}

	/**
	 * For poster sizes the poster itself is posted for display and a full-screen receipt is
	 * reported. Banners are pushed behind the current view and reported through
	 * onAdapterReceiveAd. If the layout reference has been cleared, the banner branch runs but
	 * only reports.
	 */
	public void onJallaTixAdViewShow(Object arg0) {
		AdSageLayout adSageLayout = adLayoutReference.get();
		if (adSageLayout != null
				&& (adSageLayout.getAdSageSize() == AdSageSize.AdSageSize_FullScreen || adSageLayout
						.getAdSageSize() == AdSageSize.AdSageSize_Interstitial)) {
			AdSageAggLog.d("");
			// 显示全屏广告
			Handler handler = adSageLayout.getHandler();
			handler.post(new AdSageLayout.ViewAdRunnable(adSageLayout,
					adverFull));
			super.onAdapterReceiveFullScreenAd();
		} else {
			AdSageAggLog.d("(jallatix)\u5e7f\u544a\u83b7\u53d6\u6210\u529fonJallaTixAdViewShow");
			// 显示banner
			if (adSageLayout != null && adView != null) {
				Handler handler = adSageLayout.getHandler();
				handler.post(new AdSageLayout.ViewAdRunnable(adSageLayout,
						adView,
						AdSageLayout.ViewAdRunnable.PushSubViewType.PushSubViewTypeBehind));
			}
			onAdapterReceiveAd();
		}
	}

	/**
	 * The banner is removed only when isFirstReceiveOrFail is set and the size is a banner size;
	 * the failure is reported in every case.
	 */
	public void onJallaTixAdViewError(Object arg0) {
		AdSageAggLog.d("", "onJallaTixAdViewError");
		if (isFirstReceiveOrFail) {
			AdSageLayout adSageLayout = adLayoutReference.get();
			if (adSageLayout != null) {
				if (adSageLayout.getAdSageSize() != AdSageSize.AdSageSize_FullScreen
						&& adSageLayout.getAdSageSize() != AdSageSize.AdSageSize_Interstitial) {
					Handler handler = adSageLayout.getHandler();
					handler.post(new AdSageLayout.RemoveViewRunnable(
							adSageLayout, adView));
				}
			}
		}
		onAdapterFailedToReceiveAd();
	}

	public void onJallaTixAdViewClick(Object arg0) {
		AdSageAggLog.d("", "onJallaTixAdViewClick");
		AdSageLayout adSageLayout = adLayoutReference.get();
		// Returns without tracking if the layout or its activity is gone.
		if (adSageLayout == null) {
			return;
		}
		Activity activity = (Activity) adSageLayout.getActivityReference().get();
		if (activity == null) {
			return;
		}

		// Only the first click per adapter instance sends a click track.
		if (!this.mIsBeClicked) {
			// 点击了广告
			AdSageAggLog.d("", "onJallaTixAdViewClick");
			this.trackOnClickAd();
			this.mIsBeClicked = true;
		} else {
			AdSageAggLog
					.d("(jallatix)\u5e7f\u544a\u88ab\u70b9\u51fb\uff1a\u53bb\u91cd\uff0c\u4e0d\u53d1\u9001track;@Jallatix\u63a5\u53e3",
							"onJallaTixAdViewClick");
		}
	}

	/**
	 * Hiding is reported the same way as closing a full ad, but unlike onJallaTixAdViewClose it
	 * leaves the layout's views in place.
	 */
	public void onJallaTixAdViewHide(Object arg0) {
		notifyOnCloseFullAd();
	}

	/**
	 * Notifies the base class first, then clears all child views from the layout if it still
	 * exists.
	 */
	public void onJallaTixAdViewClose(Object arg0) {
		super.notifyOnCloseFullAd();
		AdSageLayout adSageLayout = adLayoutReference.get();
		if (adSageLayout != null) {
			adSageLayout.removeAllViews();
			adSageLayout = null;
		}
	}

	// JallaTixAdBanner / JallaTixAdPoster 的监听回调转给上面的处理
	public void onJallaTixBannerShow(JallaTixAdBanner adView) {
		onJallaTixAdViewShow(adView);
	}

	public void onJallaTixBannerError(JallaTixAdBanner adView) {
		onJallaTixAdViewError(adView);
	}

	public void onJallaTixBannerClick(JallaTixAdBanner adView) {
		onJallaTixAdViewClick(adView);
	}

	public void onJallaTixBannerClose(JallaTixAdBanner adView) {
		onJallaTixAdViewClose(adView);
	}

	public void onJallaTixBannerHide(JallaTixAdBanner adView) {
		onJallaTixAdViewHide(adView);
	}

	/**
	 * The popup and hide-window banner events are ignored.
	 */
	public void onJallaTixBannerPopupWindow(JallaTixAdBanner adView) {
	}

	public void onJallaTixBannerHideWindow(JallaTixAdBanner adView) {
	}

	/**
	 * Poster callbacks carry no view argument, so adverFull is passed to the shared handlers
	 * instead.
	 */
	public void onJallaTixPosterPreShow() {
		onJallaTixAdViewShow(adverFull);
	}

	public void onJallaTixPosterError() {
		onJallaTixAdViewError(adverFull);
	}

	public void onJallaTixPosterClick() {
		onJallaTixAdViewClick(adverFull);
	}

	public void onJallaTixPosterClose() {
		onJallaTixAdViewClose(adverFull);
	}

}
