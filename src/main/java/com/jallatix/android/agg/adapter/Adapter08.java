/*
 * Connects an ad SDK's banner view to the aggregation layout. handle() maps the layout's size type
 * to an SDK AdSize, builds the AdView with the ration key, sends one load request tagged with an
 * sdk extra and starts the base request timer. Full-screen layouts go to the roll-over task, and
 * in that case this class starts no timer. Callbacks are forwarded to the base class; on failure
 * the view is also removed through the layout handler. willDestroy detaches the listener and posts
 * the view's destroy() to that same handler.
 */
package com.jallatix.android.agg.adapter;

import android.app.Activity;
import android.os.Handler;

import com.jallatix.android.agg.bean.AdSageAggRation;
import com.jallatix.android.agg.utils.AdSageAggLog;
import com.jallatix.android.agg.view.AdSageLayout;
import com.jallatix.android.agg.view.AdSageSize;
import com.suizong.mobile.ads.Ad;
import com.suizong.mobile.ads.AdError;
import com.suizong.mobile.ads.AdListener;
import com.suizong.mobile.ads.AdRequest;
import com.suizong.mobile.ads.AdSize;
import com.suizong.mobile.ads.AdView;

import java.util.HashMap;
import java.util.Map;

public class Adapter08 extends Adapter0 implements AdListener{

	public Adapter08(AdSageLayout inAdLayout, AdSageAggRation inRation, String inAnalysisString) {
		super(inAdLayout, inRation, inAnalysisString);
	}

	@Override
	protected void handle() throws Exception {
		AdSageLayout adLayout = adLayoutReference.get();
		Activity activity = (Activity) adLayout.getActivityReference().get();
		AdSageSize sizeType = adLayout.getAdSageSize();
		if (sizeType == AdSageSize.AdSageSize_FullScreen) {
			adLayout.addRollOverTask();
		} else {
			// Only 300X250 selects PAD_RECT. Every other case resolves to BANNER, including both
			// Auto branches, so the adMaxWidth 720 test picks the same size, and unlisted types
			// keep the BANNER default.
			AdSize adSize = AdSize.BANNER;
			switch (sizeType) {
			case AdSageSize_320X50:
				adSize = AdSize.BANNER;
				break;
			case AdSageSize_Auto:
				if (adMaxWidth == 720) {
					adSize = AdSize.BANNER;
				} else {
					adSize = AdSize.BANNER;	
				}
				break;
			case AdSageSize_300X250:
				adSize = AdSize.PAD_RECT;;
				break;
			case AdSageSize_468X60:
				adSize = AdSize.BANNER;
				break;
			case AdSageSize_540X84:
				adSize = AdSize.BANNER;
				break;
			case AdSageSize_728X90:
				adSize = AdSize.BANNER;
				break;
			default:
				break;
			}
			boolean testMode = false;
			if (ration.testMode != 1) {
				testMode = true;
			}
			adView = new AdView(activity, adSize, ration.key);
			((AdView)adView).setAdListener(this);
			//调用请求ad
			AdRequest adRequest = new AdRequest();
			adRequest.setTesting(testMode);
			// The extras map tags the request with a fixed sdk identifier before loadAd sends it.
			Map<String, String> extras = new HashMap<String, String>();
			extras.put("sdk", "adSageAgg_L-2.2.2");
			adRequest.setExtras(extras);
			((AdView) adView).loadAd(adRequest);
			// This line is reached only for non-full-screen layouts; the full-screen branch leaves
			// without starting the timer.
			addRequestTimer();
		}
	}

	@Override
	public boolean hasViewSize(AdSageSize viewSizeType) {
		// Support depends on exact adMaxWidth values. 320X50 and 300X250 need width 320, 540X84
		// needs 540 and 728X90 needs 720. 468X60 is accepted at any width except 320, 540, 720 and
		// 800, and Auto at any width except 800. Unlisted types, including full screen, give
		// false.
		boolean isHasViewSize = false;
		switch (viewSizeType) {
		case AdSageSize_Auto:
			if (adMaxWidth == 800) {
				isHasViewSize = false;
			} else {
				isHasViewSize = true;
			}
			break;
		case AdSageSize_320X50:
			if (adMaxWidth == 320) {
				isHasViewSize = true;
			} else {
				isHasViewSize = false;
			}
			break;
		case AdSageSize_300X250:
			if (adMaxWidth == 320) {
				isHasViewSize = true;
			} else {
				isHasViewSize = false;
			}
			break;
		case AdSageSize_468X60:
			if ((adMaxWidth == 800) || (adMaxWidth == 720) || (adMaxWidth == 320) || (adMaxWidth == 540)) {
				isHasViewSize = false;
			} else {
				isHasViewSize = true;
			}
			break;
		case AdSageSize_540X84:
			if (adMaxWidth == 540) {
				isHasViewSize = true;
			} else {
				isHasViewSize = false;
			}
			break;
		case AdSageSize_728X90:
			if (adMaxWidth == 720) {
				isHasViewSize = true;
			} else {
				isHasViewSize = false;
			}
			break;
		default:
			break;
		}
		return isHasViewSize;
	}

	@Override
	protected void willDestroy() {
		//先置空
		((AdView) this.adView).setAdListener(null);
		// The listener is cleared first, so no callback reaches the base class while the destroy
		// waits in the queue. If the layout is already gone there is no handler, and the view is
		// not destroyed here.
		AdSageLayout adLayout = adLayoutReference.get();
		if (adLayout != null) {
			Handler handler = adLayout.getHandler();
			MobPlateDestroyTask removeViewRunnable = this.new MobPlateDestroyTask((AdView) this.adView);
			handler.post(removeViewRunnable);
		}
	}
	
	/**
	 * Captures the view when willDestroy runs, so the queued destroy targets that exact view.
	 * Clearing the field afterwards drops the runnable's reference.
	 */
	class MobPlateDestroyTask implements Runnable {
		private AdView mobPlateAdView = null;
		
		MobPlateDestroyTask(AdView inAdView) {
			this.mobPlateAdView = inAdView;
		}
		@Override //置空处理
		public void run() {
			this.mobPlateAdView.destroy();
			mobPlateAdView = null;
		}
	}
	
	@Override
	public void onFailedToReceiveAd(Ad inAd, AdError adError) {
		AdSageAggLog.d("随踪(MobPlate)1.3:获取失败 @onFailedToReceiveAd");
		onAdapterFailedToReceiveAd();
		//删除视图
		AdSageLayout adLayout = adLayoutReference.get();
		// Full-screen layouts never got a view from this adapter, so only banner layouts have one
		// to remove. The removal is posted after the base failure hook has already run.
		if ((adLayout != null) && (adLayout.getAdSageSize() != AdSageSize.AdSageSize_FullScreen)) {
			Handler handler = adLayout.getHandler();
			AdSageLayout.RemoveViewRunnable removeViewRunnable = new AdSageLayout.RemoveViewRunnable(adLayout, adView);
			handler.post(removeViewRunnable);
		}
	}

	/**
	 * Leaving the application from an ad triggers nothing in the aggregator.
	 */
	@Override
	public void onLeaveApplication(Ad inAd) {

	}

	@Override
	public void onPresentScreen(Ad inAd) {
		// Full-screen presentation and dismissal of an ad are relayed to the base notifications,
		// so the layout can react to them.
		notifyOnPresentScreen();
	}

	@Override
	public void onDismissScreen(Ad inAd) {
		notifyOnDismissScreen();
	}

	@Override
	public void onReceiveAd(Ad inAd, long receiveTime) {
		AdSageAggLog.d("随踪(MobPlate)1.3:获取成功 @onReceiveAd");
		onAdapterReceiveAd();
	}
}
