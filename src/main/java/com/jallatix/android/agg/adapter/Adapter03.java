/*
 * Shows Adwo ads in an AdSageLayout. handle first releases any earlier full-screen displayer.
 * Full-screen and interstitial sizes then configure the displayer from AdDisplayer.getInstance and
 * request an ad, while any other size creates an AdwoAdView and posts it hidden to the layout. The
 * full-screen flow continues in callbacks: onReceiveAd preloads material, onLoadAdComplete
 * displays it on the main thread, and onFailedToReceiveAd reports failure and releases the
 * displayer. The adLayout and displayer fields link handle, cancelHandle and these callbacks.
 */
package com.jallatix.android.agg.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adwo.adsdk.AdDisplayer;
import com.adwo.adsdk.AdListener;
import com.adwo.adsdk.AdwoAdView;
import com.adwo.adsdk.ErrorCode;
import com.adwo.adsdk.FullScreenAdListener;
import com.jallatix.android.agg.bean.AdSageAggRation;
import com.jallatix.android.agg.utils.AdSageAggLog;
import com.jallatix.android.agg.view.AdSageLayout;
import com.jallatix.android.agg.view.AdSageSize;

public class Adapter03 extends Adapter0 implements AdListener, FullScreenAdListener {
	/**
	 * Strong reference set by handle and read by cancelHandle and onLoadAdComplete; it is null
	 * until handle runs.
	 */
	AdSageLayout adLayout;
	private AdDisplayer displayer;
	public Adapter03(AdSageLayout adSageLayout, AdSageAggRation ration,String token) {
		super(adSageLayout, ration,token);
		Log.i("adwo", "adapter03====================" +adSageLayout.toString());
	}

	@Override
	public void handle() {
		adLayout = adLayoutReference.get();
		Activity activity = (Activity)adLayout.getActivityReference().get();
		
		adLayout.getAdSageSize();
		
		// Dismisses the displayer left from an earlier handle call before a new request; on the
		// first call displayer is null and the posted task does nothing.
		releaseFullAdResource();
		// Only the banner branch starts the request timer; full-screen and interstitial requests
		// depend on the displayer callbacks.
		if(adLayout.getAdSageSize() == AdSageSize.AdSageSize_FullScreen){
			//Adwo全屏广告
			try {
				displayer = AdDisplayer.getInstance(activity);
				displayer.initParems(ration.key, true, this);
				displayer.setDesireAdForm((byte) 0);
				displayer.setDesireAdType((byte) 2);
				displayer.requestFullScreenAd();
			} catch (Exception e) {
				// An SDK exception is only logged, and nothing reports a failure upward from this
				// branch.
				AdSageAggLog.i("AdwoInteriorError=============");
			}
			
		}else if(adLayout.getAdSageSize() == AdSageSize.AdSageSize_Interstitial){
			try {
				displayer = AdDisplayer.getInstance(activity);
				displayer.initParems(ration.key, true, this);
				displayer.setDesireAdForm((byte) 0);
				// Interstitial differs from full-screen only in the desired ad type byte passed
				// here.
				displayer.setDesireAdType((byte) 1);
				displayer.requestFullScreenAd();
			} catch (Exception e) {
				AdSageAggLog.i("AdwoInteriorError=============");
			}
			
		}
		else{
			//Adwo body
			String Adwo_PID = ration.key;

			//创建Adwo广告View
			
			
			adView = new AdwoAdView(activity, Adwo_PID, ration.testMode != 1,0);
			
			((AdwoAdView) adView).setListener(this);
			
			//在UI线程增加此View进adLayout
			adLayout.getHandler().post(new AdSageLayout.ViewAdRunnable(adLayout, adView, AdSageLayout.ViewAdRunnable.PushSubViewType.PushSubViewTypeHidden));
			
			//启动超时线程
			addRequestTimer();
		}
		
	}

	@Override
	public void cancelHandle() {
		// 移除Adwo广告
		
		//全屏广告不能手动移除
		if(adLayout != null && adLayout.getAdSageSize() != AdSageSize.AdSageSize_FullScreen){
			// Interstitial views are also removed here, since only full-screen is excluded; before
			// handle runs, adLayout is null and nothing happens.
			adLayout.getHandler().post(new AdSageLayout.RemoveViewRunnable(adLayout, adView));
		}
		
	}

	//Adwo delegate
	@Override
	public void onReceiveAd(AdwoAdView view) {
		AdSageAggLog.d("Adwo获取成功","onReceiveAd");
		onAdapterReceiveAd();
	}

	@Override
	public void onFailedToReceiveAd(AdwoAdView view, ErrorCode errorCode) {
		AdSageAggLog.d("Adwo获取失败","onFailedToReceiveAd" + errorCode.getErrorCode());
		
		// Reads the layout through the weak reference, not the adLayout field.
		AdSageLayout adLayout = adLayoutReference.get();
		if (adLayout != null) {
			adLayout.getHandler().post(new AdSageLayout.RemoveViewRunnable(adLayout, adView));
		}
		releaseFullAdResource();
		onAdapterFailedToReceiveAd();
	}

	@Override
	protected void willDestroy() {
		((AdwoAdView)adView).setListener(null);
	}

	@Override
	public boolean hasViewSize(AdSageSize viewSizeType) {
		// Auto is accepted only at widths of exactly 320, 480, 540 or 720; for example, 600
		// returns false.
		boolean rst = false;
		switch (viewSizeType) {
		case AdSageSize_Auto:
			if(adMaxWidth == 320 || adMaxWidth == 480
			|| adMaxWidth == 540 || adMaxWidth == 720){
				rst = true;
			}
			break;
		case AdSageSize_320X50:
			if(density == 1.0f){
				rst = true;
			}
			break;
		case AdSageSize_480X75:
			if(adMaxWidth == 480 || adMaxWidth == 540){
				rst = true;
			}
			break;
		case AdSageSize_640X100:
			if(adMaxWidth == 720 && density == 2.0f){
				rst = true;
			}
			break;
		case AdSageSize_Interstitial:
			rst = true;	
			break;
		case AdSageSize_FullScreen:
			rst = true;	
			break;
		default:
			break;
		}
		return rst;
	}
	// 全屏广告关闭
	public void onAdDismiss(){
		notifyOnCloseFullAd();
	}
	
	// 全屏广告请求失败了
	public void onFailedToReceiveAd(final ErrorCode arg0) {
		try {
			// Every error code reports failure upward; the displayer is then released.
			onAdapterFailedToReceiveFullScreenAd();
		} catch (Exception e) {
			AdSageAggLog.i("AdwoInteriorError=============");
		}
		
		Log.i("adwo", "ErrorCode" + arg0);
		
		releaseFullAdResource();
		
	}

	// 全屏广告资源加载完毕
	public void onLoadAdComplete() {
		// Display is posted to the main looper, while success is reported right away, before the
		// posted display runs.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(displayer != null && adLayout != null){
					Log.i("adwo", "onLoadAdComplete====================" +adLayout.toString());
					displayer.displayFullScreenAd(adLayout);
				}
			}
			
		});
		
		onAdapterReceiveFullScreenAd();
		
	}

	public void onReceiveAd() {

		try {
			// A null displayer's exception is caught by the same handler, so this callback never
			// throws.
			displayer.preLoadFullScreenAd();
		} catch (Exception e) {
			AdSageAggLog.i("AdwoInteriorError=============");
		} // 预加载全屏广告素材
	}
	
	public void releaseFullAdResource(){
		//adDisplayer销毁
		Handler handler = new Handler(Looper.getMainLooper());
		// Dismissal is posted to the main thread and acts on the displayer that was current when
		// this method was called.
		final AdDisplayer oldDisplayer = displayer;
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(oldDisplayer != null){
					oldDisplayer.dismissDisplayer();
				}
			}
		});
	}
}
