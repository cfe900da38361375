/*
 * Base class for per-network ad adapters that an AdSageLayout drives one request at a time. The
 * static handle picks a concrete subclass by ration.type, loads it by reflection only when that
 * network's SDK class can be found, and then calls its handle(). Subclasses report back through
 * onAdapterReceiveAd, onAdapterFailedToReceiveAd and their full-screen counterparts, which use
 * isFirstReceiveOrFail so that only the first outcome of a request ends the rotation round, while
 * later outcomes only track and notify. A 20-second Timer from addRequestTimer turns silence into
 * a failure through adapterCancelHandle, which tracks it, tears down the subclass and asks the
 * layout for a roll-over. getLocalTotalNetwork separately lists a ration for each network type
 * whose probe class loads.
 */
package com.jallatix.android.agg.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.jallatix.android.JallaTixDeviceInfo;
import com.jallatix.android.agg.bean.AdSageAggRation;
import com.jallatix.android.agg.service.AdSageAggTrackService;
import com.jallatix.android.agg.utils.AdSageAggLog;
import com.jallatix.android.agg.view.AdSageLayout;
import com.jallatix.android.agg.view.AdSageSize;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses must have a public constructor taking (AdSageLayout, AdSageAggRation, String),
 * because getNetworkAdapter finds them only through that exact signature by reflection.
 */
public abstract class Adapter0 {

	/**
	 * Read with get() at each use; once the referent is cleared, the callbacks below skip all work
	 * that needs the layout.
	 */
	protected WeakReference<AdSageLayout> adLayoutReference;

	protected AdSageAggRation ration;
	/**
	 * Passed unchanged into every AdSageAggTrackService call made by the track methods.
	 */
	protected String token = null;
	/**
	 * Only stored here, through setAggToken.
	 */
	protected String aggToken = null;
	/**
	 * Holds the single pending timeout; removeRequestTimer cancels only the timer currently
	 * referenced here.
	 */
	Timer requestAdTimer;
	public ViewGroup adView;
	/**
	 * True while the current request has had no outcome yet. adpaterHandle sets it, and the first
	 * receive or failure callback clears it, so a second callback for the same request cannot end
	 * the rotation round twice.
	 */
	boolean isFirstReceiveOrFail = true;
	private static ArrayList<Integer> arrNetworkType = null;
	
	/**
	 * Wall-clock milliseconds at construction; the constructor always overwrites the -1 default.
	 */
	protected long createInstanceTimestamp = -1;
	
	public Adapter0(AdSageLayout adLayout, AdSageAggRation inRation,
			String token) {
		adLayoutReference = new WeakReference<AdSageLayout>(adLayout);
		ration = inRation;
		this.token = token;
		// adLayout must not be null: getOrientation and getDensity both call getResources() on it.
		// Field initializers such as isPortrait = true run before this body, so the values
		// computed here are the ones that stick.
		this.createInstanceTimestamp = System.currentTimeMillis();
		adMaxWidth = this.getAdMaxWidth();
		isPortrait = this.getOrientation(adLayout);
		density = this.getDensity(adLayout);
		// Besides the weak reference, the layout is also kept here as an ordinary strong field.
		adSageLayout = adLayout;
	}

	// 当前容器的最大宽度
	protected int adMaxWidth;
	// 当前屏幕方向
	protected boolean isPortrait = true;
	// 当前屏幕密度
	protected float density;

	/**
	 * 检查view提供的size是否能够被当前广告网支持
	 * 
	 * @param adSize
	 *            view要求的广告大小
	 * @return
	 */
	public abstract boolean hasViewSize(AdSageSize adSize);

	/**
	 * Handle the specified ration based on its type.
	 * 
	 * @param adLayout
	 *            The AdLayout to handle
	 * @param ration
	 *            The ration to handle
	 * @return the adapter that handles the ration
	 * @throws Exception
	 *             if no adapter is available for the ration
	 */
	public static Adapter0 handle(AdSageLayout adLayout,
			AdSageAggRation ration, String token) throws Exception {
		// Generate the appropriate adapter for this ration

		Adapter0 adapter = getAdapter(adLayout, ration, token);
		// getAdapter returns null both for unknown types and when the SDK or adapter class cannot
		// be loaded; either way the caller gets the "Invalid adapter" exception and no request is
		// started.
		if (adapter != null) {
			AdSageAggLog.d("adapter生成 ;@handle");
			adapter.adpaterHandle();
			return adapter;
		} else {
			throw new Exception("Invalid adapter");
		}
	}

	protected boolean mIsBeClicked = false;

	protected void adpaterHandle() {
		// Reset so the first callback of this new request is treated as its outcome, even if this
		// adapter object already handled an earlier one.
		isFirstReceiveOrFail = true;
		AdSageLayout adLayout = this.adLayoutReference.get();
		// If the layout or its Activity has been released, the request is silently dropped: no
		// roll-over and no tracking.
		if (adLayout == null) {
			return;
		}
		if (adLayout.getActivityReference().get() == null) {
			return;
		}
		// A subclass that throws while starting its request counts as a failed request: the layout
		// is asked for a roll-over and one request track is pushed with this ration's type.
		try {
			handle();
		} catch (Exception e) {
			adLayout.addRollOverTask();
			int displayType = this.getDisplayType(adLayout);
			AdSageAggTrackService.pushAdRequestTrack(adLayout.getPublishId(),
					token, displayType, ration.type);
		}
	}
	
	protected abstract void handle() throws Exception;

	protected void addRequestTimer() {
		// Timer(false) runs a non-daemon background thread. The task fires once after 20 * 1000 =
		// 20,000 ms and calls adapterCancelHandle on that thread, not the UI thread, unless
		// removeRequestTimer cancels it first.
		requestAdTimer = new Timer(false);
		requestAdTimer.schedule(new TimerTask() {
			public void run() {
				adapterCancelHandle();
			}
		}, 20 * 1000);
	}
	
	/**
	 * Order matters: clearing the flag first makes any late receive callback take its non-first
	 * branch; the timer is removed before teardown; and cancelHandle runs before
	 * adapterWillDestroy, which may null adView.
	 */
	protected void adapterCancelHandle() {
		AdSageAggLog.w("广告请求超时或失败 @adapterCancelHandle");
		isFirstReceiveOrFail = false;
		removeRequestTimer();
		this.trackOnFailedToReceiveAd();
		this.cancelHandle();
		// Calls willDestroy only while adView is non-null, so a second cancel on the same adapter
		// does not tear the subclass down twice.
		adapterWillDestroy();

		AdSageLayout adLayout = adLayoutReference.get();
		if (adLayout != null) {
			Activity activity = adLayout.getActivityReference().get();
			AdSageSize sizeType = adLayout.getAdSageSize();
			// Splash requests never get a roll-over here; all other sizes, including a null size,
			// do.
			if (sizeType != AdSageSize.AdSageSize_SplashScreen) {
				AdSageAggLog.d("广告请求超时，准备申请补余，@adapterCancelHandle");
				adLayout.addRollOverTask();
			}

		}
	}

	/**
	 * Empty hook that subclasses override to stop their SDK request; it runs before
	 * adapterWillDestroy.
	 */
	protected void cancelHandle() {

	}

	/**
	 * Nulling the field after cancel makes repeated calls harmless, and it lets the success paths
	 * call this without checking whether a timer was ever started.
	 */
	protected void removeRequestTimer() {
		if (requestAdTimer != null) {
			requestAdTimer.cancel();
			requestAdTimer = null;
		}
	}

	AdSageLayout adSageLayout;

	/**
	 * Notifies the adapter that the network SDK has successfully returned an
	 * ad. This is typically called after events like AdMob's
	 * onReceiveAd(Ad ad).
	 */
	protected void onAdapterReceiveAd() {
		AdSageLayout adLayout = adLayoutReference.get();
		// adSageSize is null when the layout is gone, so the close-button check at the end then
		// sees a non-full-screen size but is skipped by its own null test.
		AdSageSize adSageSize = adLayout != null ? adLayout.getAdSageSize() : null;

		// First outcome of this request: stop the timeout, track both the network-level and the
		// aggregate request and impression, notify the listener, then start the next rotation.
		if (isFirstReceiveOrFail) {
			isFirstReceiveOrFail = false;
			AdSageAggLog.w("广告请求成功", "onAdapterReceiveAd");
			removeRequestTimer();
			if (adLayout == null) {
				// Returns before any tracking and before the close-button check, so a released
				// layout gets no counts for this receive.
				return;
			}
			this.trackOnReceiveAd();
			this.trackAggOnReceiveAd();
			this.notifyOnReceiveAd();
			// Ration types 13 and 7 do not have adView posted into the layout from here.
			if (ration.type != 13 && ration.type != 7) {
				adLayout.getHandler().post(new AdSageLayout.ViewAdRunnable(adLayout,adView));
				AdSageAggLog.d("常规切换================================");
			}
			AdSageAggLog
					.d("广告第一次接收成功,视为本轮切换结束，启动下一轮切换，@[onAdapterReceiveAd]");
			AdSageAggLog.i("@@@@@@@@@@@@@@@@@@@@@一次正式切换结束@@@@@@@@@@@@@@@@@@@");
			// Runs after the view has been posted, so the next round starts once this one's ad is
			// queued for display.
			adLayout.tryNextRotate();

		} else {
			// Later receives for the same request (for example a refresh inside the SDK) re-enable
			// clicks and count another request and impression, but do not rotate again.
			if (adLayout != null) {
				adLayout.setIsCanClick(true);
			}//setIsCanClick置为可以点击
			this.trackOnReceiveAd();
			this.notifyOnReceiveAd();
		}

		// Runs after either branch. Ration types 14, 10 and 8 and the full-screen, interstitial
		// and splash sizes skip it. isShowBtn is set straight after closeBannerAd, so repeated
		// receives call it at most once while the flag stays true.
		if (ration.type != 14 && ration.type != 10 && ration.type != 8) {
			if (adSageSize != AdSageSize.AdSageSize_FullScreen
					&& adSageSize != AdSageSize.AdSageSize_Interstitial
					&& adSageSize != AdSageSize.AdSageSize_SplashScreen) {
				if (adLayout != null && !adLayout.isShowBtn) {
					adLayout.closeBannerAd(adLayout);
					adLayout.isShowBtn = true;
				}	
			}
		}

	}

	/**
	 * Notifies the adapter that the network SDK has failed to return an ad.
	 * This is typically called after events like AdMob's onFailedToReceiveAd
	 * (ErrorCode errorCode).
	 */
	protected void onAdapterFailedToReceiveAd() {
		// A first failure ends the request through adapterCancelHandle, which starts a roll-over.
		// Later failures only push a request track and leave the rotation alone.
		if (isFirstReceiveOrFail) {
			isFirstReceiveOrFail = false;
			this.adapterCancelHandle();
		} else {
			this.trackOnFailedToReceiveAd();
		}
	}

	/**
	 * Notifies the adapter that the network SDK has successfully returned an
	 * ad. This is typically called after events like AdMob's
	 * onReceiveFullScreenAd(Ad ad).
	 */
	protected void onAdapterReceiveFullScreenAd() {
		// Unlike the banner path, tryNextRotate is called here before tracking and notifying, and
		// no view is posted.
		if (isFirstReceiveOrFail) {
			isFirstReceiveOrFail = false;
			removeRequestTimer();
			AdSageLayout adSageLayout = this.adLayoutReference.get();
			if (adSageLayout != null) {
				adSageLayout.tryNextRotate();
			}

			this.trackOnReceiveAd();
			this.trackAggOnReceiveAd();
			this.notifyOnReceiveFullScreenAd();
			AdSageAggLog
					.d("全屏广告接收成功,视为本轮切换结束，启动下一轮切换，@[onAdapterReceiveAd]");
			AdSageAggLog.i("@@@@@@@@@@@@@@@@@@@@@一次正式切换结束@@@@@@@@@@@@@@@@@@@");
		} else {
			// Repeat receives count the aggregate request and impression again as well, which the
			// banner path does not do.
			this.trackOnReceiveAd();
			this.trackAggOnReceiveAd();
			this.notifyOnReceiveFullScreenAd();
		}

	}

	/**
	 * Notifies the adapter that the network SDK has failed to return an ad.
	 * This is typically called after events like AdMob's
	 * onFailedToReceiveFullScreenAd (ErrorCode errorCode).
	 */
	protected void onAdapterFailedToReceiveFullScreenAd() {
		// No first-outcome check: every full-screen failure runs the full cancel, including
		// tracking and, for non-splash sizes, a roll-over.
		this.adapterCancelHandle();
	}

	/**
	 * A receive counts as one request plus one impression for this ration's type; failures push
	 * only the request, so the two totals differ by the number of failures.
	 */
	public void trackOnReceiveAd() {
		AdSageLayout adLayout = this.adLayoutReference.get();
		if (adLayout != null) {
			int displayType = this.getDisplayType(adLayout);
			AdSageAggTrackService.pushAdRequestTrack(adLayout.getPublishId(),
					token, displayType, ration.type);
			AdSageAggTrackService.pushAdImpressionTrack(adLayout.getPublishId(),
					token, displayType, ration.type);
		}
	}

	/**
	 * Pushes only the request track, with no impression, for this ration's type.
	 */
	public void trackOnFailedToReceiveAd() {
		AdSageLayout adLayout = this.adLayoutReference.get();
		if (adLayout != null) {
			int displayType = this.getDisplayType(adLayout);
			AdSageAggTrackService.pushAdRequestTrack(adLayout.getPublishId(),
					token, displayType, ration.type);
		}
	}

	public void trackOnClickAd() {
		AdSageLayout adLayout = this.adLayoutReference.get();
		if (adLayout != null) {
			int displayType = this.getDisplayType(adLayout);
			AdSageAggTrackService.pushAdClickTrack(adLayout.getPublishId(),
					token, displayType, ration.type);
		}
	}

	/**
	 * Aggregate counterparts of the per-network tracks; they carry no ration type.
	 */
	public void trackAggOnReceiveAd() {
		AdSageLayout adLayout = this.adLayoutReference.get();
		if (adLayout != null) {
			int displayType = this.getDisplayType(adLayout);
			AdSageAggTrackService.pushAggRequestTrack(adLayout.getPublishId(),
					token, displayType);
			AdSageAggTrackService.pushAggImpressionTrack(adLayout.getPublishId(),
					token, displayType);
		}
	}

	public void trackAggOnFailedToReceiveAd() {
		AdSageLayout adLayout = this.adLayoutReference.get();
		if (adLayout != null) {
			int displayType = this.getDisplayType(adLayout);
			AdSageAggTrackService.pushAggRequestTrack(adLayout.getPublishId(),
					token, displayType);
		}
	}

	// 0 = banner, 1 = full screen / interstitial, 2 = splash screen
	public int getDisplayType(AdSageLayout adLayout) {
		// A missing layout falls back to 0, the banner value. For example, an interstitial layout
		// gives 1 and a splash layout gives 2.
		int displayType = 0;
		if (adLayout != null) {
			if (adLayout.getAdSageSize() == AdSageSize.AdSageSize_Interstitial) {
				displayType = 1;
			} else if (adLayout.getAdSageSize() == AdSageSize.AdSageSize_FullScreen) {
				displayType = 1;
			} else if (adLayout.getAdSageSize() == AdSageSize.AdSageSize_SplashScreen) {
				displayType = 2;
			} else {
				displayType = 0;
			}
		}
		return displayType;
	}

	protected void notifyOnReceiveAd() {
		AdSageLayout adLayout = this.adLayoutReference.get();
		// The listener is optional; every notify method does nothing when the layout or its
		// listener is null.
		if (adLayout != null && adLayout.getAdListener() != null) {
			AdSageAggLog.d("[notifyOnReceiveAd]获取广告成功，通知listener");
			adLayout.getAdListener().onReceiveAd();
		}
	}

	protected void notifyOnReceiveFullScreenAd() {
		AdSageLayout adLayout = this.adLayoutReference.get();
		if (adLayout != null && adLayout.getAdListener() != null) {
			AdSageAggLog
					.d("获取全屏广告成功，通知listener @[notifyOnReceiveFullScreenAd]");
			adLayout.getAdListener().onReceiveFullScreenAd();
		}
	}

	protected void notifyOnPresentScreen() {
		AdSageLayout adLayout = this.adLayoutReference.get();
		if (adLayout != null && adLayout.getAdListener() != null) {
			AdSageAggLog
					.d("点击广告后弹出新activity，通知listener @[notifyOnPresentScreen]");
			adLayout.getAdListener().onPresentScreen();
		}
	}

	protected void notifyOnSplshScreenPresentScreen() {
		AdSageLayout adLayout = this.adLayoutReference.get();
		if (adLayout != null && adLayout.getAdListener() != null) {
			AdSageAggLog
					.d("点击广告后弹出新activity，通知listener @[notifyOnPresentScreen]");
			adLayout.getAdListener().onSplshScreenPresentScreen();
		}
	}

	protected void notifyOnDismissScreen() {
		AdSageLayout adLayout = this.adLayoutReference.get();
		if (adLayout != null && adLayout.getAdListener() != null) {
			AdSageAggLog
					.d("点击广告弹出的新activity已收起，通知listener @[notifyOnDismissScreen]");
			adLayout.getAdListener().onDismissScreen();
		}
	}

	protected void notifyOnSplshScreenDismissScreen() {
		AdSageLayout adLayout = this.adLayoutReference.get();
		if (adLayout != null && adLayout.getAdListener() != null) {
			AdSageAggLog
					.d("点击广告弹出的新activity已收起，通知listener @[notifyOnDismissScreen]");
			adLayout.getAdListener().onSplshScreenDismissScreen();
		}
	}

	protected void notifyOnSplashLoadFailed() {
		AdSageLayout adLayout = this.adLayoutReference.get();
		if (adLayout != null && adLayout.getAdListener() != null) {
			adLayout.getAdListener().onSplashLoadFailed();
		}
	}

	protected void notifyOnSplshScreenNoReady() {
		AdSageLayout adLayout = this.adLayoutReference.get();
		if (adLayout != null && adLayout.getAdListener() != null) {
			adLayout.getAdListener().onSplshScreenNoReady();
		}
	}

	public void notifyOnCloseFullAd() {
		AdSageLayout adLayout = this.adLayoutReference.get();
		if (adLayout != null) {
			// Closing is reported only for the three full-screen sizes; for banners this method
			// does nothing.
			if (adLayout.getAdSageSize() == AdSageSize.AdSageSize_FullScreen
					|| adLayout.getAdSageSize() == AdSageSize.AdSageSize_Interstitial
					|| adLayout.getAdSageSize() == AdSageSize.AdSageSize_SplashScreen) {
				if (adLayout.getAdListener() != null) {
					AdSageAggLog
							.d("关闭全屏广告，通知listener @[notifyOnCloseFullAd]");
					adLayout.getAdListener().onCloseFullAd();
				}
			}
		}
	}

	/**
	 * Return an adapter for the specified ration, or null if the relevant SDK
	 * is not included in the project.
	 */
	public static Adapter0 getAdapter(AdSageLayout adLayout,
			AdSageAggRation ration, String token) {
		// Each case probes for one SDK class with Class.forName. A missing class throws
		// ClassNotFoundException, which the catch at the bottom turns into a null result, so an
		// adapter is built only when its SDK is on the classpath.
		try {
			switch (ration.type) {
			// Type 0 needs no external SDK and is never probed.
			case 0:
				return getNetworkAdapter(
						"com.jallatix.android.agg.adapter.Adapter00", adLayout,
						ration, token);
			case 1:
				if (Class.forName("com.google.ads.AdView") != null) {
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter01",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}
			case 2:
				// Either class is enough; if the first probe throws, the catch below decides the
				// result.
				if (Class.forName("cn.domob.android.ads.DomobAdView") != null
						|| Class
								.forName("cn.domob.android.ads.DomobInterstitialAd") != null) {
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter02",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}
			case 3:
				if (Class.forName("com.adwo.adsdk.AdwoAdView") != null) {
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter03",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}
			case 4:
				if (Class.forName("cn.smartmad.ads.android.SMAdBannerView") != null) {
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter04",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}
			case 5:
				if (Class.forName("com.vpon.adon.android.AdView") != null) {
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter05",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}
			case 6:
				if (Class.forName("com.adchina.android.ads.views.AdView") != null) {
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter06",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}
			case 7:
				if (Class.forName("com.inmobi.androidsdk.IMAdView") != null) {
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter07",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}

			case 8:
				if (Class.forName("com.suizong.mobile.ads.AdView") != null) {
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter08",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}
			case 9:
				if (Class.forName("com.tencent.exmobwin.banner.TAdView") != null) {
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter09",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}
			case 10:
				if (Class.forName("net.youmi.android.banner.AdView") != null) {
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter10",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}
			case 11:

				if (Class.forName("com.wiyun.ad.AdView") != null) {

					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter11",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}
			case 12:
				if (Class.forName("com.rrgame.sdk.RRGScreen") != null) {
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter12",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}

			case 13:
				if (Class.forName("com.baidu.mobads.AdService") != null) {
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter13",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}
			case 14:
				if (Class.forName("cn.casee.adsdk.CaseeAdView") != null) {
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter14",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}
			case 15:
				if (Class.forName("com.millennialmedia.android.MMAdView") != null) {
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter15",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}
			case 16:
				if (Class.forName("com.allyes.a3.sdk.widget.AdView") != null) {
					AdSageAggLog.e("ALLYES",
							"com.allyes.a3.sdk.widget.AdView");
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter16",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}

			case 18:
				if (Class.forName("com.wooboo.adlib_android.WoobooAdView") != null) {
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter18",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}
			case 19:
				if (Class.forName("com.fractalist.sdk.ad.view.FtadBannerView") != null) {
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter19",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}
			case 25:
				if (Class.forName("net.cyneza.ad.banner.AdsView") != null) {
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter25",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}
                
			case 27:// huawei

				if (Class.forName("com.huawei.hiad.core.JuAdInit") != null) {

					AdSageAggLog
							.e("huawei", "com.huawei.hiad.core.JuAdView");
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter27",
							adLayout, ration, token);

				} else {
					return unknownAdNetwork(adLayout, ration);
				}

			case 30:
				if (Class.forName("cn.aduu.android.AdView") != null) {
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter30",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}

			case 31:
				if (Class.forName("com.wqmobile.sdk.WQAdView") != null) {
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter31",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}

			case 32:
				if (Class.forName("cn.guomob.android.GuomobAdView") != null) {
					return getNetworkAdapter(
							"com.jallatix.android.agg.adapter.Adapter32",
							adLayout, ration, token);
				} else {
					return unknownAdNetwork(adLayout, ration);
				}

			// Any type without a case, such as 17, 26 or 33, yields null.
			default:
				return unknownAdNetwork(adLayout, ration);
			}
		} catch (ClassNotFoundException e) {
			return unknownAdNetwork(adLayout, ration);
		} catch (VerifyError e) {
			return unknownAdNetwork(adLayout, ration);
		}

	}

	/**
	 * Load the adapter for the given class name, or return null if the desired
	 * adapter is not present in the project.
	 */
	private static Adapter0 getNetworkAdapter(String networkAdapter,
			AdSageLayout adLayout, AdSageAggRation ration, String token) {
		Adapter0 adAdapter = null;
		try {
			// The cast is unchecked, so a class of the wrong type only fails when the new instance
			// is assigned.
			@SuppressWarnings("unchecked")
			Class<? extends Adapter0> clsAdapter = (Class<? extends Adapter0>) Class
					.forName(networkAdapter);
			// The lookup only finds a public constructor with exactly these three parameter types;
			// anything else throws NoSuchMethodException, which leads to null.
			Constructor<? extends Adapter0> constructor = clsAdapter
					.getConstructor(AdSageLayout.class, AdSageAggRation.class,
							String.class);
			AdSageAggLog.d("adLayout :" + adLayout + "ration.key" + ration.key
					+ "ration.name" + ration.name);
			// Runs the subclass constructor and, through it, Adapter0's constructor, which reads
			// screen size, orientation and density from the layout.
			adAdapter = constructor
					.newInstance(new Object[] { adLayout, ration, token });
			AdSageAggLog.i("生成指定的Adapater", "生成指定的Adapater");
		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (InvocationTargetException e) {
		} catch (IllegalAccessException e) {
		} catch (InstantiationException e) {
		}

		// Every reflective failure leaves null, including an exception thrown inside the subclass
		// constructor, which arrives wrapped in InvocationTargetException; handle then turns that
		// null into its "Invalid adapter" exception.
		return adAdapter;
	}

	private static Adapter0 unknownAdNetwork(AdSageLayout adLayout,
			AdSageAggRation ration) {
		// Logs the type and returns null, so the caller decides what to do about the missing
		// network.
		AdSageAggLog.i("Unsupported ration type: " + ration.type
				+ "@[unknownAdNetwork]");
		return null;
	}

	/**
	 * The order of the result follows the try blocks below, not the type numbers: 6 comes before
	 * 4, and 16 and 12 are near the end. Type 0 is always first and always present, and each
	 * ration has only its type set.
	 */
	public static List<AdSageAggRation> getLocalTotalNetwork() {
		List<AdSageAggRation> result = new ArrayList<AdSageAggRation>();
		AdSageAggRation ration = null;

		// JallaTix
		ration = new AdSageAggRation();
		ration.type = 0;
		result.add(ration);

		// AdMob
		try {
			if (Class.forName("com.google.ads.AdView") != null) {
				ration = new AdSageAggRation();
				ration.type = 1;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
		}

		// Domob
		try {
			// Class.forName also initializes the class it loads, so a failing static initializer
			// surfaces as ExceptionInInitializerError; this block and the next one log that and
			// LinkageError and carry on.
			if (Class.forName("cn.domob.android.ads.DomobAdView") != null
					|| Class.forName("cn.domob.android.ads.DomobInterstitialAd") != null) {
				ration = new AdSageAggRation();
				ration.type = 2;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
		} catch (ExceptionInInitializerError e) {
			Log.e("cn.domob.android.ads.DomobAdView",
					"DomobAdView初始化失败");
		} catch (LinkageError e) {
			Log.e("cn.domob.android.ads.DomobAdView",
					"DomobAdView初始化失败");
		}

		// Adwo
		try {
			if (Class.forName("com.adwo.adsdk.AdwoAdView") != null) {
				ration = new AdSageAggRation();
				ration.type = 3;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
		} catch (ExceptionInInitializerError e) {
			Log.e("com.adwo.adsdk.AdwoAdView", "AdwoAdView初始化失败");
		} catch (LinkageError e) {
			Log.e("com.adwo.adsdk.AdwoAdView", "AdwoAdView初始化失败");
		}

		// AdChina
		try {
			// Blocks like this catch only ClassNotFoundException, so an initializer or linkage
			// error from their probe class propagates to the caller of getLocalTotalNetwork.
			if (Class.forName("com.adchina.android.ads.views.AdView") != null) {
				ration = new AdSageAggRation();
				ration.type = 6;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
		}

		// SmartMad
		try {
			if (Class.forName("cn.smartmad.ads.android.SMAdBannerView") != null) {
				ration = new AdSageAggRation();
				ration.type = 4;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
		}

		// Vpon
		try {
			if (Class.forName("com.vpon.adon.android.AdView") != null) {
				ration = new AdSageAggRation();
				ration.type = 5;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
		}

		// InMobi
		try {
			if (Class.forName("com.inmobi.androidsdk.IMAdView") != null) {
				ration = new AdSageAggRation();
				ration.type = 7;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
		}

		// Suizong
		try {
			if (Class.forName("com.suizong.mobile.ads.AdView") != null) {
				ration = new AdSageAggRation();
				ration.type = 8;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
		}

		// Tencent
		try {
			if (Class.forName("com.tencent.exmobwin.banner.TAdView") != null) {
				ration = new AdSageAggRation();
				ration.type = 9;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
		}

		// Youmi
		try {
			if (Class.forName("net.youmi.android.banner.AdView") != null) {
				ration = new AdSageAggRation();
				ration.type = 10;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
		}
		// WiYun
		try {
			if (Class.forName("com.wiyun.ad.AdView") != null) {
				ration = new AdSageAggRation();
				ration.type = 11;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
		}

		// Baidu
		try {
			if (Class.forName("com.baidu.mobads.AdService") != null) {
				ration = new AdSageAggRation();
				ration.type = 13;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
		}

		// Casee
		try {
			if (Class.forName("cn.casee.adsdk.CaseeAdView") != null) {
				ration = new AdSageAggRation();
				ration.type = 14;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
		}

		// Millennial Media
		try {
			if (Class.forName("com.millennialmedia.android.MMAdView") != null) {
				ration = new AdSageAggRation();
				ration.type = 15;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
		}

		// WOOBOO
		try {
			if (Class.forName("com.wooboo.adlib_android.WoobooAdView") != null) {
				ration = new AdSageAggRation();
				ration.type = 18;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
		}
		// Fractalist
		try {
			if (Class.forName("com.fractalist.sdk.ad.view.FtadBannerView") != null) {
				ration = new AdSageAggRation();
				ration.type = 19;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
		}
		// Cyneza
		try {
			if (Class.forName("net.cyneza.ad.banner.AdsView") != null) {
				
				ration = new AdSageAggRation();
				
				ration.type = 25;
				
				result.add(ration);
				
			}
			
		} catch (ClassNotFoundException e) {
		}
		
		// Huawei
		try {
			if (Class.forName("com.huawei.hiad.core.JuAdView") != null) {
				AdSageAggLog.e("doll", "com.huawei.hiad.core.JuAdView");
				ration = new AdSageAggRation();
				ration.type = 27;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
			// From here on, a missing class also prints a stack trace, though the list is still
			// built without it.
			e.printStackTrace();
		}
		
		
		// Allyes
		try {
			if (Class.forName("com.allyes.a3.sdk.widget.AdView") != null) {
				AdSageAggLog.e("doll", "com.allyes.a3.sdk.widget.AdView");
				ration = new AdSageAggRation();
				ration.type = 16;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Aduu
		try {
			if (Class.forName("cn.aduu.android.AdView") != null) {
				ration = new AdSageAggRation();
				ration.type = 30;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// RRGame
		try {
			if (Class.forName("com.rrgame.sdk.RRGScreen") != null) {
				ration = new AdSageAggRation();
				ration.type = 12;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// WQ
		try {
			if (Class.forName("com.wqmobile.sdk.WQAdView") != null) {
				ration = new AdSageAggRation();
				ration.type = 31;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Guomob
		try {
			if (Class.forName("cn.guomob.android.GuomobAdView") != null) {
				ration = new AdSageAggRation();
				ration.type = 32;
				result.add(ration);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Never null; at least the type-0 ration is present.
		return result;
	}

	/**
	 * Final so every teardown goes through the adView check; willDestroy runs only while adView is
	 * set, and nulling it afterwards makes repeated calls no-ops.
	 */
	public final void adapterWillDestroy() {
		AdSageAggLog.i("准备销毁Adapter @adapterWillDestroy");
		if (adView != null) {
			willDestroy();
			adView = null;
		}
	}

	protected abstract void willDestroy();

	public static ArrayList<Integer> getArrNetworkType() {
		return arrNetworkType;
	}

	public AdSageAggRation getRation() {
		return ration;
	}

	public String getToken() {
		return token;
	}

	public void setAggToken(String inAggToken) {
		this.aggToken = inAggToken;
	}
	
	/**
	 * 获取当前屏幕方向
	 */
	 public Boolean getOrientation(AdSageLayout adSageLayout) {
		 // Only ORIENTATION_LANDSCAPE gives false; portrait, square and undefined all count as
		 // portrait. The Boolean is unboxed when the constructor stores it in isPortrait.
		 Boolean tempIsPortrait = true;
		 Configuration configuration = adSageLayout.getResources().getConfiguration();	
		 if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
			 tempIsPortrait = false;
			 AdSageAggLog.i("当前屏幕方向为：横屏" + isPortrait);
		 }else {
			 tempIsPortrait = true;
			 AdSageAggLog.i("当前屏幕方向为：竖屏" + isPortrait);
		 }
		 return tempIsPortrait;
	}  
	 
	 /**
	 * 获取当前屏幕容器的最大宽度(实现以高为容器最大宽度的控制)
	 */
	public int getAdMaxWidth (){	
		int deviceWidth = JallaTixDeviceInfo.screenWidth;
		int deviceHeight = JallaTixDeviceInfo.screenHeight;
		// Returns the shorter side, so the limit does not change with rotation: 720x1280 and
		// 1280x720 both give 720. It uses whatever the static JallaTixDeviceInfo fields hold when
		// the adapter is constructed.
		int adMaxWidth = deviceWidth < deviceHeight ? deviceWidth : deviceHeight;
		AdSageAggLog.i("当前屏幕分辨率：", deviceWidth + "X" + deviceHeight);	
		return adMaxWidth;
	}
	
	 /**
	 * 获取不同设备、不同屏幕条件的下的相对于Android标准屏幕密度的比例，防止不同分辨率，相同尺寸显示比例出现偏差
	 */
	public float getDensity(AdSageLayout adSageLayout){
		 //获取当前单位密度
		 DisplayMetrics dm = new DisplayMetrics();
		 // DisplayMetrics.density is the scale relative to the 160 dpi baseline, e.g. a 320 dpi
		 // screen gives 2.0; multiply dp sizes by it to get pixels.
		 dm = adSageLayout.getResources().getDisplayMetrics();
		 float density = dm.density;
		 int densityDPI = dm.densityDpi;
		 AdSageAggLog.i("当前屏幕密度为：" + "density=" + density );
		 return density;
		
	}
	 
}
