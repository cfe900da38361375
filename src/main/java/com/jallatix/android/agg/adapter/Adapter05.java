/*
 * Connects an ad SDK's banner view to the aggregation layout. handle() turns the layout's size
 * type into a pixel width and height, builds the SDK AdView with this adapter as listener and the
 * ration key as license, then starts the base request timer. Full-screen layouts get no view and
 * go to the layout's roll-over task instead. The SDK's success and failure callbacks are handed to
 * the base class, and willDestroy detaches the listener.
 */
package com.jallatix.android.agg.adapter;

import android.app.Activity;

import com.jallatix.android.agg.bean.AdSageAggRation;
import com.jallatix.android.agg.utils.AdSageAggLog;
import com.jallatix.android.agg.view.AdSageLayout;
import com.jallatix.android.agg.view.AdSageSize;
import com.vpon.adon.android.AdListener;
import com.vpon.adon.android.AdOnPlatform;
import com.vpon.adon.android.AdView;

public class Adapter05 extends Adapter0 implements AdListener {
	/**
	 * Pixel size passed to the AdView. handle() sets it only when one of its size branches
	 * matches; otherwise the previous value is used, which is 0 on the first call.
	 */
	private int adWidth;
	private int adHeight;

	public Adapter05(AdSageLayout inAdLayout, AdSageAggRation inRation, String inAnalysisString) {
		super(inAdLayout, inRation, inAnalysisString);
	}
	
	@Override
	public void handle() {
		AdSageLayout adLayout = adLayoutReference.get();
		Activity activity = (Activity) adLayout.getActivityReference().get();
		AdSageSize sizeType = adLayout.getAdSageSize();
		if (sizeType == AdSageSize.AdSageSize_FullScreen) {
			adLayout.addRollOverTask();
		} else {
			AdSageAggLog.d("vpon view生成 ;@handle");
			if (AdSageSize.AdSageSize_Auto == sizeType) {
				// Auto picks the widest bucket not wider than adMaxWidth, and each height is 0.15
				// of its width. For example, adMaxWidth 600 falls in 480..719 and gives 480x72,
				// while a width below 320 assigns nothing.
				if (adMaxWidth >= 320 && adMaxWidth < 480) { 
					adWidth = 320; 
					adHeight = 48; 
				} else if (adMaxWidth >= 480 && adMaxWidth < 720) { 
					adWidth = 480; 
					adHeight = 72; 
				} else if (adMaxWidth >= 720) { 
					adWidth = 720; 
					adHeight = 108;
				}
			} else if (AdSageSize.AdSageSize_320X50 == sizeType) {
					// The fixed size types reuse the same three buckets, so 728X90 requests
					// 720x108.
					adWidth = 320;
					adHeight = 48;
			} else if (AdSageSize.AdSageSize_480X75 == sizeType) {
				adWidth = 480;
				adHeight = 72;
			} else if (AdSageSize.AdSageSize_728X90 == sizeType) {
				adWidth = 720;
				adHeight = 108;
			}
			AdSageAggLog.d("Vpon request adWidth = " + adWidth + ", adHeight = " + adHeight, "handle");
			adView = new AdView(activity, adWidth, adHeight);
			((AdView)adView).setAdListener(this);
			((AdView)adView).setLicenseKey(ration.key, AdOnPlatform.CN, false);
			AdSageAggLog.i("Vpon SDK 版本:" + ((AdView)adView).getVersion(), "handle");
		}
		// This also runs for full screen, so the base timer starts even when no view was built.
		addRequestTimer();
	}

	@Override
	public boolean hasViewSize(AdSageSize viewSizeType) {
		boolean isHasViewSize = false;
		switch (viewSizeType) {
		case AdSageSize_Auto:
			isHasViewSize = true;
			break;
		case AdSageSize_320X50:
			isHasViewSize = true;
			break;
		case AdSageSize_480X75:
			isHasViewSize = true;
			break;
		case AdSageSize_728X90:
			isHasViewSize = true;
			break;
		default:
			break;
		}
		return isHasViewSize;
	}

	/**
	 * Only detaches the listener, so later SDK callbacks no longer reach the base-class hooks.
	 */
	@Override
	protected void willDestroy() {
		((AdView) this.adView).setAdListener(null);
	}
	
	//vpon 监听
	@Override
	public void onRecevieAd(AdView arg0) {
		// Both SDK callbacks only log and then pass control to the base class, which owns success
		// and failure handling.
		AdSageAggLog.d("Vpon获取成功 @[onRecevieAd]");
		onAdapterReceiveAd();
	}
	
	@Override
	public void onFailedToRecevieAd(AdView arg0) {
		AdSageAggLog.d("Vpon获取失败 @[onFailedToRecevieAd]");
		onAdapterFailedToReceiveAd();
	}
	
}
