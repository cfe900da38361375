/*
 * Connects the aggregator's layout to the banner SDK. handle() initialises the SDK, creates an
 * AdsView with this adapter as its listener, and posts it to the layout hidden. The SDK then
 * reports back through the IAdViewNotifier callbacks. onSwitchAdCb counts as a received ad, and
 * onFailedAdCb counts as a failure. Full-screen slots are not served here and roll over to the
 * next task instead.
 */
package com.jallatix.android.agg.adapter;

import android.app.Activity;

import com.jallatix.android.agg.bean.AdSageAggRation;
import com.jallatix.android.agg.utils.AdSageAggLog;
import com.jallatix.android.agg.view.AdSageLayout;
import com.jallatix.android.agg.view.AdSageLayout.RemoveViewRunnable;
import com.jallatix.android.agg.view.AdSageLayout.ViewAdRunnable;
import com.jallatix.android.agg.view.AdSageLayout.ViewAdRunnable.PushSubViewType;
import com.jallatix.android.agg.view.AdSageSize;

import net.cyneza.ad.banner.AdBannerManager;
import net.cyneza.ad.banner.AdsView;
import net.cyneza.ad.banner.IAdViewNotifier;

public class Adapter25 extends Adapter0 implements IAdViewNotifier {
	
	public Adapter25(AdSageLayout adLayout, AdSageAggRation inRation, String token){
		super(adLayout,inRation,token);
	}	
	private boolean mIsBeClicked = false;	
	
	@Override
	protected void handle() throws Exception{
		AdSageLayout adSageLayout = adLayoutReference.get();
		Activity activity = adSageLayout.getActivityReference().get();
		AdSageSize adSageSize = adSageLayout.getAdSageSize();
		// Full-screen size is not served by this banner; addRollOverTask passes the slot on
		// without creating a view.
		if (adSageSize == AdSageSize.AdSageSize_FullScreen) {
			adSageLayout.addRollOverTask();
		}
		else{
			// Init must run before the AdsView is built. Repeat calls to AdBannerManager.init only
			// send a report, so calling it on every handle() is harmless.
			AdBannerManager.init(activity, ration.key, ration.key2, (ration.testMode==1)?false:true);
			this.adView = new AdsView(activity);
			((AdsView)adView).setAdViewListener(this);
			// The view is added in hidden mode through the layout's handler, so the view-tree
			// change runs on the handler's thread rather than the caller's.
			adSageLayout.getHandler().post(new ViewAdRunnable(adSageLayout, adView, PushSubViewType.PushSubViewTypeHidden));
			this.addRequestTimer();
		}
	}
	
	/**
	 * Posts removal of the current adView. It does nothing if the layout has already been
	 * garbage-collected.
	 */
	public void cancelHandle(){
		AdSageLayout adLayout = adLayoutReference.get();
		if (adLayout != null) {
			adLayout.getHandler().post(new RemoveViewRunnable(adLayout,adView));
	    }
	}
	
	/**
	 * Detaching the listener stops later SDK callbacks from reaching this adapter after it is
	 * destroyed.
	 */
	@Override
	protected void willDestroy() {
		((AdsView)adView).setAdViewListener(null);
	}

	@Override
	public boolean hasViewSize(AdSageSize viewSizeType) {
		boolean ret = false;
    	// Matches the requested size against adMaxWidth. For example, with adMaxWidth 540 both
    	// Auto and 540X84 return true and every other case returns false. Auto accepts any of 320,
    	// 480, 540 or 720.
    	switch (viewSizeType) {
		case AdSageSize_Auto:
		{
			if (adMaxWidth == 480 || adMaxWidth == 320 || adMaxWidth == 540 || adMaxWidth == 720) {
				ret = true;
			}
		}
			break;
		case AdSageSize_320X50:
		{
			if (adMaxWidth == 320) {	
				ret = true;
			}
		}
			break;
		case AdSageSize_480X75:
		{
			if (adMaxWidth == 480) {	
				ret = true;
			}
		}
			break;
		case AdSageSize_540X84:
		{
			if (adMaxWidth == 540) {	
				ret = true;
			}
		}
			break;
		case AdSageSize_728X90:
		{
			if (adMaxWidth == 720) {	
				ret = true;
			}
		}
			break;
		default:
		{
		}
			break;
		}
    	return ret;
	}
	/* (non-Javadoc)
	 * @see net.cyneza.ad.banner.IAdViewNotifier#onClickedAdCb(net.cyneza.ad.banner.AdsView)
	 */
	@Override
	public void onClickedAdCb(AdsView paramAdsView) {
	}

	/* (non-Javadoc)
	 * @see net.cyneza.ad.banner.IAdViewNotifier#onSwitchAdCb(net.cyneza.ad.banner.AdsView)
	 */
	@Override
	public void onSwitchAdCb(AdsView adsView) {
		AdSageAggLog.d("（米迪Miidi）获取成功","onSwitchAdCb'");
		// Each banner switch is reported as a successful receive, not only the first one.
		onAdapterReceiveAd();	
	}

	/* (non-Javadoc)
	 * @see net.cyneza.ad.banner.IAdViewNotifier#onFailedAdCb(java.lang.String)
	 */
	@Override
	public void onFailedAdCb(String paramString) {
		AdSageAggLog.d("（米迪Miidi）获取失败","onFailedAdCb'");
		// The hidden view is removed only while isFirstReceiveOrFail is set. Otherwise the view
		// stays in place and only the failure is reported.
		if(isFirstReceiveOrFail){
			AdSageLayout adSageLayout = adLayoutReference.get();
			if (adSageLayout != null) {
				adSageLayout.getHandler().post(new RemoveViewRunnable(adSageLayout,adView));
		    }
		}
		onAdapterFailedToReceiveAd();
	}

}
