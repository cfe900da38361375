/*
 * Connects an ad SDK's banner view to the aggregation layout. handle() initialises the SDK's
 * AdManager with the ration's two keys, builds an AdView of the mapped AdSize with this adapter as
 * listener, and posts it onto the layout handler to be pushed behind the current view. It then
 * starts the base request timer, and does so for full-screen layouts too, which go to the
 * roll-over task. No load call is made here. cancelHandle and the first failure callback take the
 * view out again through the same handler.
 */
package com.jallatix.android.agg.adapter;

import android.app.Activity;
import android.os.Handler;

import com.jallatix.android.agg.bean.AdSageAggRation;
import com.jallatix.android.agg.utils.AdSageAggLog;
import com.jallatix.android.agg.view.AdSageLayout;
import com.jallatix.android.agg.view.AdSageSize;

import net.youmi.android.AdManager;
import net.youmi.android.banner.AdSize;
import net.youmi.android.banner.AdView;
import net.youmi.android.banner.AdViewLinstener;

public class Adapter10 extends Adapter0 implements AdViewLinstener {

	public Adapter10(AdSageLayout inAdLayout, AdSageAggRation inRation, String inAnalysisString) {
		super(inAdLayout, inRation, inAnalysisString);
	}

	@Override
	protected void handle() throws Exception {
		AdSageLayout adLayout = adLayoutReference.get();
		Activity activity = (Activity) adLayout.getActivityReference().get();
		AdSageSize sizeType = adLayout.getAdSageSize();
		if (adLayout.getAdSageSize() == AdSageSize.AdSageSize_FullScreen) {
			adLayout.addRollOverTask();
		} else {
			// 480X75 also maps to 320x50, and unlisted types keep the 320x50 default.
			AdSize adSize = AdSize.SIZE_320x50;
			switch (sizeType) {
			case AdSageSize_320X50:
				adSize = AdSize.SIZE_320x50;
				break;
			case AdSageSize_480X75:
				adSize = AdSize.SIZE_320x50;
				break;
			case AdSageSize_300X250:
				adSize = AdSize.SIZE_300x250;
				break;
			case AdSageSize_468X60:
				adSize = AdSize.SIZE_468x60;
				break;
			case AdSageSize_728X90:
				adSize = AdSize.SIZE_728x90;
				break;
			case AdSageSize_Auto:
				// Auto gives 320x50 for widths 320, 480, 540 or 720, and 728x90 for a width above
				// 720 at density 1.0. For example, width 800 at density 1.5 matches neither test
				// and keeps the 320x50 default.
				if ((adMaxWidth == 320) || (adMaxWidth == 480) || (adMaxWidth == 540) || (adMaxWidth == 720)) {
					adSize = AdSize.SIZE_320x50;
				}
				if (adMaxWidth > 720 && density == 1.0f) {
					adSize = AdSize.SIZE_728x90;
				}
				break;
			default:
				break;
			}
			boolean testMode = false;
			if (ration.testMode != 1) {
				testMode = true;
			}
			// Initialisation with both ration keys runs each time handle() runs, always before the
			// AdView is constructed.
			AdManager.getInstance(activity).init(ration.key, ration.key2, false);
			adView = new AdView(activity, adSize);
			((AdView)adView).setAdListener(this);
			// The view is attached at once, behind the view currently shown, rather than after a
			// successful receive.
			adLayout.getHandler().post(new AdSageLayout.ViewAdRunnable(adLayout, adView,
					AdSageLayout.ViewAdRunnable.PushSubViewType.PushSubViewTypeBehind));
		}
		addRequestTimer();
	}

	/**
	 * Takes out the view that handle() posted. This is skipped for full screen, where no view
	 * exists, and when the layout has been released.
	 */
	@Override
	public void cancelHandle() {
		AdSageLayout adLayout = adLayoutReference.get();
		if ((adLayout != null) && (adLayout.getAdSageSize() != AdSageSize.AdSageSize_FullScreen)) {
			Handler handler = adLayout.getHandler();
			AdSageLayout.RemoveViewRunnable removeViewRunnable = new AdSageLayout.RemoveViewRunnable(adLayout, adView);
			handler.post(removeViewRunnable);
		}
	}
	
	/**
	 * Support depends on density and width. 320X50 and 300X250 need density 1. 468X60 needs width
	 * exactly 800. 480X75 needs density 1.5 with a width over 320. 728X90 uses the same rule as
	 * the Auto 728x90 case. Auto is always accepted and other types are not.
	 */
	@Override
	public boolean hasViewSize(AdSageSize viewSizeType) {
		boolean isHasViewSize = false;
		switch (viewSizeType) {
		case AdSageSize_Auto:
			isHasViewSize = true;
			break;
		case AdSageSize_320X50:
			if (density == 1) {
				isHasViewSize = true;
			} else {
				isHasViewSize = false;
			}
			break;
		case AdSageSize_300X250:
			if (1 == density) {
				isHasViewSize = true;
			} else {
				isHasViewSize = false;
			}
			break;
		case AdSageSize_468X60:
			if (adMaxWidth == 800) {
				isHasViewSize = true;
			} else {
				isHasViewSize = false;
			}
			break;
		case AdSageSize_480X75:
			if ((density == 1.5) && (adMaxWidth > 320)) {
				isHasViewSize = true;
			} else {
				isHasViewSize = false;
			}
			break;
		case AdSageSize_728X90:
			if ((adMaxWidth > 720) && (density == 1.0f)) {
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

	/**
	 * Nothing is released here; the view is taken out through cancelHandle and the failure
	 * callback.
	 */
	@Override
	protected void willDestroy() {
	}
	
	@Override
	public void onFailedToReceivedAd(AdView inAd) {
		AdSageAggLog.d("Youmi获取失败", "onConnectFailed");
		// The view is removed only while isFirstReceiveOrFail is set. The base failure hook runs
		// in either case, after any removal has been posted.
		if (isFirstReceiveOrFail) {
			//删除视图
			AdSageLayout adLayout = adLayoutReference.get();
			if (adLayout != null) {
				Handler handler = adLayout.getHandler();
				AdSageLayout.RemoveViewRunnable removeViewRunnable = new AdSageLayout.RemoveViewRunnable(adLayout, adView);
				handler.post(removeViewRunnable);
			}
		}
		onAdapterFailedToReceiveAd();
	}

	@Override
	public void onReceivedAd(AdView inAd) {
		AdSageAggLog.d("Youmi获取成功", "onAdViewSwitchedAd");
		onAdapterReceiveAd();
	}

	/**
	 * Switching between ads inside the view is not reported to the base class.
	 */
	@Override
	public void onSwitchedAd(AdView inAd) {
		
	}
	
}
