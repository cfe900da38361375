/*
 * Shows Domob ads in an AdSageLayout according to the layout's size type and passes the SDK's
 * callbacks on to the base adapter. handle reads the layout and activity from weak references and
 * then takes one of four paths. Interstitial and full-screen sizes build a DomobInterstitialAd and
 * load it. Splash builds a real-time or standard splash ad stored on the layout. Every other size
 * maps to a Domob size string and posts a DomobAdView to the layout's handler. The size type and
 * context saved by handle let willDestroy detach the matching listener, and the click callbacks
 * share mIsBeClicked so later clicks skip trackOnClickAd while the flag stays set.
 */
package com.jallatix.android.agg.adapter;

import android.app.Activity;
import android.content.Context;

import cn.domob.android.ads.DomobAdEventListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;
import cn.domob.android.ads.DomobInterstitialAd;
import cn.domob.android.ads.DomobInterstitialAdListener;
import cn.domob.android.ads.DomobRTSplashAd;
import cn.domob.android.ads.DomobRTSplashAdListener;
import cn.domob.android.ads.DomobSplashAd;
import cn.domob.android.ads.DomobSplashAdListener;

import com.google.analytics.tracking.android.Log;
import com.jallatix.android.agg.bean.AdSageAggRation;
import com.jallatix.android.agg.utils.AdSageAggLog;
import com.jallatix.android.agg.view.AdSageLayout;
import com.jallatix.android.agg.view.AdSageSize;

/**
 * Implements all four SDK listener interfaces so the adapter can register itself as the listener
 * for whichever ad type handle creates.
 */
public class Adapter02 extends Adapter0 implements DomobAdEventListener,DomobInterstitialAdListener, DomobSplashAdListener,DomobRTSplashAdListener {

	/**
	 * Holds the interstitial for both the interstitial and the full-screen paths; willDestroy
	 * detaches its listener and clears it.
	 */
	DomobInterstitialAd mInterstitialAd=null;
	Context context = null;
	/**
	 * Size type seen by the last handle call; willDestroy branches on this value instead of asking
	 * the layout again.
	 */
	AdSageSize tempSizeType;
	
	public Adapter02(AdSageLayout adSageLayout, AdSageAggRation ration,String token) {
		super(adSageLayout, ration,token);
	}

	@Override
	public void handle() {
		
		// The layout and its activity are dereferenced without a null check, so handle must run
		// while both are still reachable.
		AdSageLayout adLayout = adLayoutReference.get();
		Activity activity = (Activity) adLayout.getActivityReference().get();
		AdSageSize sizeType = adLayout.getAdSageSize();
		context = activity;
		tempSizeType = sizeType;
		
		//Domob广告
		if(sizeType == AdSageSize.AdSageSize_Interstitial){
			// The interstitial path asks for a "300x250" ad, while the full-screen path below
			// passes the SDK's full-screen size constant.
			mInterstitialAd = new DomobInterstitialAd(activity
				,ration.key,ration.key2, "300x250");
			if (mInterstitialAd != null && context !=null) {
				// The outcome arrives later in onInterstitialAdReady or onInterstitialAdFailed.
				mInterstitialAd.loadInterstitialAd();
				AdSageAggLog.i("//全/插屏广告","DomobInterstitialAd全屏广告");
				mInterstitialAd.setInterstitialAdListener(this);
			} 
		}
		else if(sizeType == AdSageSize.AdSageSize_FullScreen){
			mInterstitialAd = new DomobInterstitialAd(activity
					,ration.key, ration.key2,
					DomobInterstitialAd.INTERSITIAL_SIZE_FULL_SCREEN);
			if (mInterstitialAd != null && context !=null) {
				mInterstitialAd.loadInterstitialAd();
				AdSageAggLog.i("//全/插屏广告","DomobInterstitialAd全屏广告");
				mInterstitialAd.setInterstitialAdListener(this);
			} 
		}
		else if(sizeType == AdSageSize.AdSageSize_SplashScreen){
			// Falls back to full-screen splash mode unless the layout supplies its own mode.
			DomobSplashAd.DomobSplashMode domobSplashMode = DomobSplashAd.DomobSplashMode.DomobSplashModeFullScreen;
			if(adLayout.getDomobSplashMode() != null){
				domobSplashMode = adLayout.getDomobSplashMode();
			}
			
			
			
			// The layout's flag chooses between the real-time splash and the standard splash, and
			// the chosen ad is stored on the layout itself.
			if(adLayout.isDomobIsRtSplash())
			{
				
				adLayout.rtSplashAd= new DomobRTSplashAd(activity,
				ration.key,ration.key2,domobSplashMode);
				if(adLayout.rtSplashAd != null)
				{
					
					adLayout.rtSplashAd.setRTSplashAdListener(this);
					
					adLayout.rtSplashAd.splash(activity,adLayout);
					
				}
				
				
			}
			else 
			{
			
				adLayout.splashAd = new DomobSplashAd(activity,
				ration.key,ration.key2,domobSplashMode);
			
				// The standard splash is shown only if it already reports ready right after
				// construction; otherwise no listener is attached and notifyOnSplshScreenNoReady
				// is sent.
				if(adLayout.splashAd != null&&adLayout.splashAd.isSplashAdReady()){
					adLayout.splashAd.setSplashAdListener(this);
					
					adLayout.splashAd.splash(activity,adLayout);
					
				}else{
					notifyOnSplshScreenNoReady();
				}
			}
			
		}
		else{
			//Domob body
			String s = "";
			// 480X75 and 640X100 both request "320x50"; a size not listed here leaves s as the
			// empty string.
			switch (sizeType) {
			case AdSageSize_Auto:{
				// Widths from 320 to 728 inclusive all get "320x50"; any other width, for example
				// 300 or 800, gets "728x90".
				if(adMaxWidth >= 320 && adMaxWidth <= 480)
				{
					s = "320x50";
				}
				else if(adMaxWidth > 480 && adMaxWidth < 640){
					s = "320x50";
				}
				else if(adMaxWidth >= 640 && adMaxWidth <= 728){
					s = "320x50";
				}
				else
				{
					s = "728x90";
				}
			}
				break;
			case AdSageSize_320X50:
				s = "320x50";
				break;
			case AdSageSize_480X75:
				s = "320x50";
				break;
			case AdSageSize_640X100:
				s = "320x50";
				break;
			case AdSageSize_728X90:
				s = "728x90";
				break;
			case AdSageSize_300X250:
				s = "300x250";
				break;
			default:
				break;
			}
			
			//创建Domob广告View
			adView = new DomobAdView(activity,
					ration.key,ration.key2,s,false);
			
			
			((DomobAdView)adView).setAdEventListener(this);
			
			//在UI线程增加此View进adLayout
			adLayout.getHandler().post(new AdSageLayout.ViewAdRunnable(adLayout, adView, AdSageLayout.ViewAdRunnable.PushSubViewType.PushSubViewTypeBehind));
		}
		//启动超时线程
		addRequestTimer();
		
	}

	@Override
	public void cancelHandle() {
		// 移除Domob广告
		AdSageLayout adLayout = adLayoutReference.get();
		// If the layout has already been collected, there is no view to remove.
		if (adLayout == null) {
			return;
		}
		//全屏广告不能手动移除
		if(adLayout.getAdSageSize() != AdSageSize.AdSageSize_FullScreen && adLayout.getAdSageSize() != AdSageSize.AdSageSize_Interstitial){
			// Banner and splash sizes have their view removal posted to the layout's handler;
			// interstitial and full-screen are left alone.
			adLayout.getHandler().post(new AdSageLayout.RemoveViewRunnable(adLayout, adView));
		}
		
	}

	@Override
	protected void willDestroy() {
		// Interstitial and full-screen detach their listener; the else branch detaches the
		// banner listener only when a DomobAdView was created.
		if(tempSizeType == AdSageSize.AdSageSize_Interstitial || tempSizeType == AdSageSize.AdSageSize_FullScreen){
			if(mInterstitialAd!=null){
				mInterstitialAd.setInterstitialAdListener(null);
				mInterstitialAd = null;
			}
			// The context is cleared only on the interstitial and full-screen path.
			if(context!=null){
				context = null;
			}
		}
		else if(adView instanceof DomobAdView){
			((DomobAdView)adView).setAdEventListener(null);
		}
	}

	@Override
	public boolean hasViewSize(AdSageSize viewSizeType) {
		// Reports whether this adapter can serve the given size for the current adMaxWidth and
		// density. Auto, interstitial, full-screen and splash always qualify.
		boolean rst = false;
		switch (viewSizeType) {
		case AdSageSize_Auto:
			rst = true;
			
			break;
		case AdSageSize_320X50:
			if(density == 1.0f){
				rst = true;
			}
			break;
		case AdSageSize_480X75:
			// The empty branch means 480X75 is refused at width 320 or density 2.0; for example,
			// width 480 at density 1.5 returns true.
			if(adMaxWidth == 320 || density == 2.0f){
				
			}
			else{
				rst = true;
			}
			
			break;
		case AdSageSize_640X100:
			if(adMaxWidth == 720 && density == 2.0f){
				rst = true;
			}
			break;
		case AdSageSize_728X90:
			if(adMaxWidth > 720 && density == 1.0f){
				rst = true;
			}
			break;
		case AdSageSize_300X250:
			// 300X250 is accepted only at widths of exactly 800 or 320.
			if(adMaxWidth == 800 || adMaxWidth == 320){
				rst = true;
			}
			break;
		case AdSageSize_Interstitial:
			rst = true;
			break;
		case AdSageSize_FullScreen:
			rst = true;
			break;
		case AdSageSize_SplashScreen:
			rst = true;
			break;
		default:
			break;
		}
		return rst;
	}

	//Domob delegate
	
	@Override
	public Context onDomobAdRequiresCurrentContext() {
		return null;
	}


	@Override
	public void onDomobAdReturned(DomobAdView view) {
		AdSageAggLog.d("Domob获取成功","onReceivedFreshAd");
		onAdapterReceiveAd();
	}
	

	@Override
	public void onDomobAdOverlayPresented(DomobAdView view) {
		notifyOnPresentScreen();
	}
	
	@Override
	public void onDomobAdOverlayDismissed(DomobAdView view) {
		notifyOnDismissScreen();
	}

	@Override
	public void onDomobAdClicked(DomobAdView view) {
		// The click is ignored if the layout or its activity has been collected; otherwise only
		// the first click while mIsBeClicked is unset is tracked.
		AdSageLayout adLayout = adLayoutReference.get();
		if(adLayout == null){
			return ;
		}
		Activity activity = (Activity)adLayout.getActivityReference().get();
		if(activity == null){
			return ;
		}
		
		//防止额外回调
		if(!mIsBeClicked){
			trackOnClickAd();
			mIsBeClicked = true;
		}
	}

	@Override
	public void onDomobLeaveApplication(DomobAdView view) {
		
	}

	@Override
	public void onDomobAdFailed(DomobAdView view, DomobAdManager.ErrorCode errCode) {
		AdSageAggLog.d("Domob获取失败","onFailedToReceiveFreshAd");
		onAdapterFailedToReceiveAd();
	}

	
	
	@Override
	public void onInterstitialAdDismiss() {
		
	}

	@Override
	public void onInterstitialAdFailed(DomobAdManager.ErrorCode errorCode) {
		// A failed interstitial or full-screen load is reported as a full-screen failure.
		onAdapterFailedToReceiveFullScreenAd();
	}

	@Override
	public void onInterstitialAdLeaveApplication() {
		// Leaving the application from an interstitial is counted as a click, using the same
		// once-only guard as the other click callbacks.
		AdSageLayout adLayout = adLayoutReference.get();
		if(adLayout == null){
			return ;
		}
		Activity activity = (Activity)adLayout.getActivityReference().get();
		if(activity == null){
			return ;
		}
		
		//防止额外回调
		if(!mIsBeClicked){
			trackOnClickAd();
			mIsBeClicked = true;
		}
	}

	@Override
	public void onInterstitialAdPresent() {
		
	}

	@Override
	public void onInterstitialAdReady() {
		
		
		// The full-screen ad is reported as received before the layout check, so the report
		// happens even when the layout is gone.
		onAdapterReceiveFullScreenAd();
		AdSageLayout adLayout = adLayoutReference.get();
		
		// As in the click handlers, a collected layout ends the callback here.
		if(adLayout == null){
			return ;
		}
		Activity activity = (Activity)adLayout.getActivityReference().get();
		try{
			if(mInterstitialAd != null && mInterstitialAd.isInterstitialAdReady()){
				AdSageAggLog.i("//全屏广告","DomobInterstitialAd请求成功");
				// The ad is shown only while the activity has window focus; otherwise a new load
				// is started instead of showing the ad.
				if(activity!=null&&activity.hasWindowFocus()){
					mInterstitialAd.showInterstitialAd(activity);
				}else{
					mInterstitialAd.loadInterstitialAd();
				}
			}
		}
		catch(Error e){
			// Errors thrown by the SDK while showing or loading, such as running out of memory,
			// are logged here instead of leaving the callback.
			AdSageAggLog.e("domobOOM", "Error");
			Log.e(e.toString());
		}
		
	}

	@Override
	public void onLandingPageClose() {
	}

	@Override
	public void onLandingPageOpen() {
		// 全屏广告点击，通知
		AdSageLayout adLayout = adLayoutReference.get();
		if(adLayout == null){
			return ;
		}
		Activity activity = (Activity)adLayout.getActivityReference().get();
		if(activity == null){
			return ;
		}
		
		//防止额外回调
		if(!mIsBeClicked){
			
			trackOnClickAd();
			mIsBeClicked = true;
			
		}
		else{
			// A repeat landing-page open while the flag is set is only logged.
			AdSageAggLog.d("广告被点击：去重，不发送track;接口","Click");
		}
	}

	/**
	 * Handles an interstitial click with the same once-only tracking as the other click callbacks.
	 */
	public void onInterstitialAdClicked(DomobInterstitialAd arg0) {
		// 全屏广告点击，通知
		AdSageLayout adLayout = adLayoutReference.get();
		if(adLayout == null){
			return ;
		}
		Activity activity = (Activity)adLayout.getActivityReference().get();
		if(activity == null){
			return ;
		}
		
		//防止额外回调
		if(!mIsBeClicked){
			
			trackOnClickAd();
			mIsBeClicked = true;
			
		}
	}
	@Override
	public void onSplashDismiss() {
		notifyOnSplshScreenDismissScreen();
	}

	@Override
	public void onSplashLoadFailed() {
		
		// A splash load failure is reported twice: once as a splash failure and once as a
		// full-screen failure.
		notifyOnSplashLoadFailed();
		onAdapterFailedToReceiveFullScreenAd();
		AdSageAggLog.d("-----------------------------------");
	}

	@Override
	public void onSplashPresent() {
		// A presented splash counts as a received full-screen ad.
		onAdapterReceiveFullScreenAd();
		AdSageAggLog.d("================================");
	}

	
	@Override
	public void onRTSplashDismiss() {
		notifyOnSplshScreenDismissScreen();
	}

	@Override
	public void onRTSplashLoadFailed() {
		// Same double failure report as the standard splash.
		notifyOnSplashLoadFailed();
		onAdapterFailedToReceiveFullScreenAd();
	}

	@Override
	public void onRTSplashPresent() {
		// Same as onSplashPresent.
		onAdapterReceiveFullScreenAd();
	}

	
}
