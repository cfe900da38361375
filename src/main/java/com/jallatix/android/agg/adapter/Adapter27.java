/*
 * Connects the aggregator's adapter lifecycle to the JuAd banner SDK. handle() initializes the
 * SDK, builds a JuAdView keyed by the ration's key, registers this adapter as its listener and
 * requests an ad. It then posts the view into the hosting layout on that layout's handler and
 * starts the request timer. SDK callbacks report back to the base class: success calls
 * onAdapterReceiveAd, and failure calls onAdapterFailedToReceiveAd. willDestroy detaches the
 * listener and posts SDK teardown to the layout's handler.
 */
package com.jallatix.android.agg.adapter;

import android.app.Activity;
import android.util.Log;

import com.huawei.hiad.core.IJuAdListener;
import com.huawei.hiad.core.JuAdInit;
import com.huawei.hiad.core.JuAdView;
import com.jallatix.android.agg.bean.AdSageAggRation;
import com.jallatix.android.agg.utils.AdSageAggLog;
import com.jallatix.android.agg.view.AdSageLayout;
import com.jallatix.android.agg.view.AdSageSize;

public class Adapter27 extends Adapter0 implements IJuAdListener {
	String tag = "AdSageAdapterJuAd";
	
	public Adapter27(AdSageLayout adSageLayout, AdSageAggRation inRation, String clientTocken) {
		super(adSageLayout, inRation, clientTocken);
		Log.e(tag, "AdSageAdapterJuAd");
	}
	
	/**
	 * Accepts the auto size and the four fixed banner sizes; any other AdSageSize value falls to
	 * the default and is rejected.
	 */
	@Override
	public boolean hasViewSize(AdSageSize viewSizeType)
	{
		boolean result = false;
		switch(viewSizeType)
		{
		case AdSageSize_Auto:
			result = true;
			break;
		case AdSageSize_320X50:
			result = true;
			break;
		case AdSageSize_468X60:
			result = true;
			break;
		case AdSageSize_728X90:
			result = true;
			break;
		case AdSageSize_300X250:
			result = true;
			break;
		default:
			result = false;
			break;		
		}
		return result;
	}

	@Override
	protected void handle() throws Exception {
		Log.e(tag, "handle");
		AdSageLayout adSageLayout = adLayoutReference.get();
		// 拿到广告请求Activity，然后用上它
		Activity activity = (Activity) adSageLayout.getActivityReference().get();
		// 拿到 JallaTix SDK 为我们确定的各种侦，各种宽
		AdSageSize adSageSize = adSageLayout.getAdSageSize();

		JuAdInit.init(activity);
		adView = new JuAdView(activity, ration.key);  // ration --> AdSageAggRation
		((JuAdView)adView).setJuAdListener(this);
		((JuAdView)adView).requestAd();

		// 将广告视图丢回它的展示父容器 ( adSageLayout ) 里
		adSageLayout.getHandler().post(new AdSageLayout.ViewAdRunnable(adSageLayout, adView, AdSageLayout.ViewAdRunnable.PushSubViewType.PushSubViewTypeNormal));
		addRequestTimer();
	}

	@Override
	protected void willDestroy() {
		Log.e(tag, "willDestroy");
		// The listener is cleared even when the layout is gone, so the view no longer holds this
		// adapter as its listener.
		if(adView != null){
			((JuAdView)adView).setJuAdListener(null);
		}
		AdSageLayout adSageLayout = adLayoutReference.get();
		if (adSageLayout == null || adView == null) {
			return;
		}
		// Teardown is posted to the layout's handler rather than run inline, and is skipped when
		// the layout or the view is already gone.
		adSageLayout.getHandler().post(new Runnable() {
			@Override
			public void run() {
				JuAdInit.destroy();
			}
		});
	}

	@Override
	public void onAdClicked() {
		AdSageAggLog.d("华为广告被点击..", "onAdClicked");
		AdSageLayout adSageLayout = adLayoutReference.get();
		if(adSageLayout == null)
			 return;
		// 拿到广告请求Activity，然后用上它
		Activity activity = (Activity) adSageLayout.getActivityReference().get();
		if(activity == null)
			return;
		
		// The mIsBeClicked flag sends the click track only once for this adapter; later clicks are
		// only logged.
		if (!mIsBeClicked){	
			// 当广告被点击，MobiSage监控SDK提供的track接口就会被运行
			AdSageAggLog.d("广告被点击：发送track;@juda接口","");
			trackOnClickAd();
			mIsBeClicked = true;
		}
		else{
			AdSageAggLog.d("广告被点击：去重，不发送track;@Juda接口","onJallaTixAdViewClick");
		}
	}

	@Override
	public void onAdClosed() {
		AdSageAggLog.d("华为广告关闭..", "onAdClosed()");
	}

	@Override
	public void onReceiveAdSuccess() {
		AdSageAggLog.d("华为广告获取成功..", "onReceiveAdSuccess()");
		onAdapterReceiveAd();
	}

	@Override
	public void onReceiveFailed() {
		AdSageAggLog.d("华为广获取失败..", "onReceiveFailed()");
		// The view is removed from the layout only when this is the first result; the failure is
		// reported to the base class either way.
		if(isFirstReceiveOrFail){
			AdSageLayout adSageLayout = adLayoutReference.get();
			// 将广告视图从它的展示父容器 ( adSageLayout ) 里移除
			if (adSageLayout != null && adView != null) {
				adSageLayout.getHandler().post(new AdSageLayout.RemoveViewRunnable(adSageLayout, adView));
			}
		}
		onAdapterFailedToReceiveAd();
	}
}
