/*
 * Wraps the imported a3 SDK AdView as an adapter. handle() builds the view from the ration key and
 * registers this class as its listener. It then posts the view to the layout's handler with the
 * default ViewAdRunnable push type and calls addRequestTimer(). Unlike the full-screen check used
 * elsewhere, every layout size takes this same path. onReceiveAdStatus() turns the SDK status into
 * the base class's success or failure calls.
 */
package com.jallatix.android.agg.adapter;

import android.app.Activity;
import android.util.Log;

import com.allyes.a3.sdk.base.AdListener;
import com.allyes.a3.sdk.base.StatusCode;
import com.allyes.a3.sdk.widget.AdView;
import com.google.ads.AdSize;
import com.jallatix.android.agg.bean.AdSageAggRation;
import com.jallatix.android.agg.utils.AdSageAggLog;
import com.jallatix.android.agg.view.AdSageLayout;
import com.jallatix.android.agg.view.AdSageSize;

public class Adapter16 extends Adapter0 implements AdListener {
	String tag = "AdSageAdapterAllyes";
	public Adapter16(AdSageLayout layout, AdSageAggRation inRation, String inId) {
		super(layout, inRation, inId);
		Log.e(tag, "AdSageAdapterAllyes");
	}

	/**
	 * Sizes are gated on screen density and adMaxWidth. For example, density 1.5 rejects both
	 * 320X50 (which needs exactly 1.0) and 640X100 (which needs exactly 2.0). Width 540 accepts
	 * 480X75 and Auto, while width 800 rejects Auto.
	 */
	public boolean hasViewSize(AdSageSize adSageViewSize) {
		boolean yesOrNo = false;
		switch (adSageViewSize) {
		case AdSageSize_320X50:
			if (density == 1.0F) {
				yesOrNo = true;
			}
			break;
		case AdSageSize_640X100:

			if (density == 2.0F) {
				yesOrNo = true;
			}
			break;
		case AdSageSize_480X75:
			if (adMaxWidth == 480 || adMaxWidth == 540)
				yesOrNo = true;
			break;
		case AdSageSize_Auto:
			if (adMaxWidth != 800)
				yesOrNo = true;
			break;
		default:
			break;
		}
		return yesOrNo;
	}

	@Override
	protected void handle() throws Exception {
		Log.e(tag, "handle");
		AdSageLayout layout = adLayoutReference.get();
		Activity activity = layout.getActivityReference().get();
		AdSageSize sageSize = layout.getAdSageSize();
		AdSize adSize = AdSize.SMART_BANNER;
		adView = new AdView(activity, ration.key);

		((AdView) adView).setAdListener(this);
		// The view is posted before any ad arrives, so a failure has to remove it again later.
		layout.getHandler().post(new AdSageLayout.ViewAdRunnable(layout, adView));
		
		addRequestTimer();
	}

	@Override
	protected void willDestroy() {
		Log.e(tag, "willDestroy");
		// adView can still be null here if handle() never got as far as creating the view, so both
		// uses are guarded.
		if(adView!=null)
			((AdView)adView).setAdListener(null);
		AdSageLayout layout = adLayoutReference.get();
		if (layout != null&&adView!=null) {
			layout.getHandler().post(new Runnable() {
				public void run() {
				}
			});
		}
	}

	@Override
	public void onClick(String arg0) {
	}

	@Override
	public void onDismissScreen() {
	}

	@Override
	public void onReceiveAdStatus(AdView arg0, StatusCode statusCode) {
		// Any status other than StatusCode.SUCCESS is handled as a failure.
		if (statusCode==StatusCode.SUCCESS) {
			AdSageAggLog.d("AllYes广告获取成功..", "onReceiveAdSuccess()");
			onAdapterReceiveAd();
		} else {
			AdSageAggLog.d("AllYes广告获取失败..", "onReceiveFailed()");
			// Removal happens only when isFirstReceiveOrFail is set and both the layout and the
			// view still exist. onAdapterFailedToReceiveAd() runs regardless.
			if (isFirstReceiveOrFail) {
				AdSageLayout adLayout = adLayoutReference.get();
				if (adLayout != null && adView != null)
					adLayout.getHandler().post(
							new AdSageLayout.RemoveViewRunnable(adLayout, adView));
			}
			onAdapterFailedToReceiveAd();
		}
	}
}
