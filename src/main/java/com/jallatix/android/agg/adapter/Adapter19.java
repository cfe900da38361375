/*
 * Adapts the imported banner SDK to Adapter0. For layouts that are not full screen, handle()
 * initializes the SDK configs and creates a banner view tagged with createInstanceTimestamp as its
 * identifier. It then registers this adapter as a status listener through the static FtadSdk call
 * and starts an FtadManager with the ration key. Every status callback first compares the
 * identifier it receives with this instance's timestamp string, and it ignores events that do not
 * match. Success is reported only once the ad is shown, and receive and show failures share a flag
 * so that only one of them notifies the base class. willDestroy() unregisters the listener and
 * posts a release of the SDK config.
 */
package com.jallatix.android.agg.adapter;

import android.app.Activity;

import com.fractalist.sdk.FractalistSdk;
import com.fractalist.sdk.ad.FtadSdk;
import com.fractalist.sdk.ad.FtadStatusListener;
import com.fractalist.sdk.ad.data.FtadReceiveState;
import com.fractalist.sdk.ad.data.FtadShowState;
import com.fractalist.sdk.ad.manager.FtadManager;
import com.fractalist.sdk.ad.view.FtadBannerView;
import com.jallatix.android.agg.bean.AdSageAggRation;
import com.jallatix.android.agg.utils.AdSageAggLog;
import com.jallatix.android.agg.view.AdSageLayout;
import com.jallatix.android.agg.view.AdSageSize;

public class Adapter19 extends Adapter0 implements FtadStatusListener{
	/**
	 * Set by onReceiveAdFailed and read by onShowAdFailed, so a show failure that follows a
	 * receive failure is not reported a second time. This class never resets it.
	 */
	private boolean mIsReceiveFail = false;
	
	public Adapter19(AdSageLayout layout, AdSageAggRation inRation, String inId) {
		super(layout, inRation, inId);
	}

	@Override
	protected void handle() throws Exception {
		AdSageLayout adLayout = adLayoutReference.get();
		Activity adAct = adLayout.getActivityReference().get();
		if(adLayout.getAdSageSize() == AdSageSize.AdSageSize_FullScreen){
			adLayout.addRollOverTask();
		} else {
			
			// 初始化广告联盟
			FractalistSdk.initSdkConfig(adAct, false);

			// 广告（版本）自身的配置
			FtadSdk.initSdkConfig(adAct);

			// 创建广告内容视图
			adView = new FtadBannerView(adAct);

			// 设置广告的配置
			((FtadBannerView) adView).setShowCloseButton(false);
			((FtadBannerView) adView).setAdIdentify(String.valueOf(createInstanceTimestamp));


			// 设置广告状态的监听器
			FtadSdk.addFtadStatusListener(this);

			// The manager links the publisher id (ration.key) to the banner view, and start() is
			// called only after that setup.
			FtadManager manager = new FtadManager(adAct);
			manager.setPublisherId(ration.key);
			manager.setDownloadInterval(0);
			manager.addFtadNeeder((FtadBannerView) adView);
			manager.start();
		}
		// Called on both branches, including the full-screen case where no view or manager was
		// created.
		addRequestTimer();
	}

	@Override
	protected void willDestroy() {
		// Unregistering comes first so that this adapter gets no further status callbacks once it
		// is being destroyed.
		FtadSdk.removeFtadStatusListener(this);
		
		AdSageLayout adLayout = adLayoutReference.get();
		if(adLayout != null){
			Activity adAct = adLayout.getActivityReference().get();
			if(adAct != null){
				// The release runs on the layout's handler, and only if the layout and its
				// activity can still be obtained.
				adLayout.getHandler().post(new AdMarketReleaseSdkTask(adAct));
			}
		}
	}

	/**
	 * Keeps the Activity captured in willDestroy() and releases the SDK config with it when the
	 * handler runs the task.
	 */
	class AdMarketReleaseSdkTask implements Runnable{
		private Activity mActivity = null;
		public AdMarketReleaseSdkTask(Activity activity){
			mActivity = activity;
		}
		@Override
		public void run() {
			if(mActivity != null){
				FractalistSdk.releaseSdkConfig(mActivity);
			}
		}
	}
	@Override
	public boolean hasViewSize(AdSageSize adSageViewSize) {
		boolean yesOrNo = false;
		switch (adSageViewSize) {
		case AdSageSize_Auto:
			if (adMaxWidth != 800)
				yesOrNo = true;
			break;
		case AdSageSize_320X50:
			if (adMaxWidth == 320)
				yesOrNo = true;
			break;
		case AdSageSize_480X75:
			if (adMaxWidth == 480)
				yesOrNo = true;
			break;
		case AdSageSize_540X84:
			if (adMaxWidth == 540)
				yesOrNo = true;
			break;
		case AdSageSize_728X90:
			if (adMaxWidth == 720)
				yesOrNo = true;
			break;
			
		default:
			break;			
		}
		return yesOrNo;
	}

	/**
	 * Receiving an ad reports nothing, because the base class is told of success only in
	 * onShowAdSuccess.
	 */
	@Override
	public void onReceiveAdSuccess(String productIdentify) {
		
	}

	@Override
	public void onShowAdSuccess(final String productIdentify) {
		// If createInstanceTimestamp is 1700, only the identifier "1700" passes. A null or
		// different identifier returns without reporting.
		if(productIdentify==null ||!productIdentify.equals(String.valueOf(createInstanceTimestamp))){
			return;
		}
		AdSageAggLog.d("飞云获取并展示成功 @createInstanceTimestamp = ["+productIdentify+"]..."+createInstanceTimestamp, "onShowAdSuccess");
		super.onAdapterReceiveAd();
	}

	@Override
	public void onReceiveAdFailad(String productIdentify, FtadReceiveState arg1) {
		if(productIdentify==null ||!productIdentify.equals(String.valueOf(createInstanceTimestamp))){
			return;
		}
		mIsReceiveFail = true;
		AdSageAggLog.d("飞云获取失败["+productIdentify+"]..."  , "onReceiveAdFailad");
		super.onAdapterFailedToReceiveAd();
	}

	@Override
	public void onShowAdFailed(String productIdentify, FtadShowState arg1) {
		if(productIdentify==null ||!productIdentify.equals(String.valueOf(createInstanceTimestamp))){
			return;
		}
		// If a receive failure was already reported, this show failure is dropped.
		if(!mIsReceiveFail){
			AdSageAggLog.d("飞云展示失败["+productIdentify+"]..."  , "onShowAdFailed");
			super.onAdapterFailedToReceiveAd();
		}
	}

	@Override
	public void onAdClosed(String arg0) {
		
	}

	@Override
	public void onAdFullScreenClose(String arg0) {
	}

	@Override
	public void onAdFullScreenShow(String arg0) {
	}

	@Override
	public void onClick(String productIdentify) {
		if(productIdentify==null ||!productIdentify.equals(String.valueOf(createInstanceTimestamp))){
			return;
		}
		// A click is tracked only while the layout and its activity are still reachable.
		AdSageLayout adLayout = adLayoutReference.get();
		if(adLayout == null){
			return;
		}
		Activity adAct = adLayout.getActivityReference().get();
		if(adAct == null){
			return;
		}
		// mIsBeClicked makes trackOnClickAd() fire once, and later clicks are only logged.
		if(!mIsBeClicked){
			AdSageAggLog.d("发送track：飞云广告被点击：在飞云Adapter中处理["+productIdentify+"]..."  , "onClick");
			this.trackOnClickAd();
			mIsBeClicked = true;
		} else {
			AdSageAggLog.d("飞云广告被点击：在飞云Adapter中处理：去重，不发送track["+productIdentify+"]..." , "onClick");
		}
	}

	
}
