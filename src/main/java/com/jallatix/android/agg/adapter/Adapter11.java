/*
 * Wraps the imported AdView banner SDK as an adapter built on Adapter0. For layouts that are not
 * full screen, handle() creates the view, sets the ration key and a refresh interval of 0,
 * requests an ad and posts the view to the layout's handler as hidden. Full-screen layouts get a
 * roll-over task instead. SDK callbacks then report success, failure and click events to the base
 * class.
 */
package com.jallatix.android.agg.adapter;

import android.app.Activity;

import com.jallatix.android.agg.bean.AdSageAggRation;
import com.jallatix.android.agg.utils.AdSageAggLog;
import com.jallatix.android.agg.view.AdSageLayout;
import com.jallatix.android.agg.view.AdSageSize;
import com.wiyun.ad.AdView;

public class Adapter11 extends Adapter0 implements AdView.AdListener{

	public Adapter11(AdSageLayout layout, AdSageAggRation inRation, String inId) {
		super(layout, inRation, inId);
	}

	@Override
	protected void handle() throws Exception {
		AdSageLayout layout = adLayoutReference.get();
		Activity activity = layout.getActivityReference().get();
		// No view is created for full-screen layouts, so adView keeps whatever value it already
		// had.
		if(layout.getAdSageSize()==AdSageSize.AdSageSize_FullScreen){
			layout.addRollOverTask();
		} else {
			adView = new AdView(activity);
			((AdView)adView).setListener(this);
			((AdView)adView).setResId(ration.key);
			((AdView)adView).setTestMode(false);
			((AdView)adView).setRefreshInterval(0);
			((AdView)adView).requestAd();
			// Adding the view is posted to the layout's handler rather than done here, and the
			// Hidden push type adds it hidden.
			layout.getHandler().post(new AdSageLayout.ViewAdRunnable(layout, adView,AdSageLayout.ViewAdRunnable.PushSubViewType.PushSubViewTypeHidden));
		}
		addRequestTimer();
	}
	
	@Override
	public void cancelHandle() {
		AdSageLayout adLayout = adLayoutReference.get();
		// This matches handle(): only a layout that is not full screen got a view, so only then is
		// a removal posted. If the layout reference now returns null, nothing is done.
		if(adLayout!=null&&adLayout.getAdSageSize()!=AdSageSize.AdSageSize_FullScreen)
			adLayout.getHandler().post(new AdSageLayout.RemoveViewRunnable(adLayout, adView));
	}

	@Override
	protected void willDestroy() {
		((AdView)adView).setListener(null);
	}

	@Override
	public void onAdLoaded() {
		AdSageAggLog.d("WiAd获取成功", "onAdLoaded'");
		onAdapterReceiveAd();
	}

	@Override
	public void onAdClicked() {
		this.notifyOnPresentScreen();
	}

	@Override
	public void onExitButtonClicked() {
		
	}

	@Override
	public void onAdLoadFailed() {
		AdSageAggLog.d("WiAd获取失败", "onAdLoadFailed'");
		// The view is removed only when isFirstReceiveOrFail is set, but the base class is told of
		// the failure in every case.
		if(isFirstReceiveOrFail){
			AdSageLayout adLayout = adLayoutReference.get();
			if(adLayout!=null)
				adLayout.getHandler().post(new AdSageLayout.RemoveViewRunnable(adLayout, adView));	
		}
		onAdapterFailedToReceiveAd();
	}

	@Override
	public void onMiniSiteClosed() {
		notifyOnDismissScreen();
	}

	@Override
	public void onAppDownloaded() {
		
	}

	@Override
	public void onAppDownloadFailed() {
		
	}
	/**
	 * Only AdSageSize_Auto is accepted, and every other size returns false.
	 */
	public boolean hasViewSize(AdSageSize adSageViewSize) {
		boolean yesOrNo = false;
		switch (adSageViewSize) {
		case AdSageSize_Auto:
			yesOrNo = true;
			break;

		default:
			break;
		}
		return yesOrNo;
	}

}
