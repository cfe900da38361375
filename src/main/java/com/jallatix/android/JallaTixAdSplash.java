/*
 * Shows a full-screen splash ad on top of the hosting Activity's content once a request succeeds,
 * and turns a slow request into an error after a timeout. The constructor casts the context to an
 * Activity, then initJallaTixAdView reads the "splash" configuration, installs an internal
 * listener, starts the timer and sends the request. mSplashRequestState, guarded by mLockObject,
 * records whether success or failure came first and whether the ad was closed. Callbacks,
 * including the timer thread's, post messages to mHandler, which adds the view, locks or restores
 * orientation and notifies the developer listener.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 开屏广告：请求成功后，将广告添加到当前Activity的内容视图上面。
 */
public final class JallaTixAdSplash extends JallaTixAdView {
	
	/**
	 * 开屏广告请求状态：还没有成功加载，也没有失败或者超时
	 */
	private static final int STATE_NONE = 0;
	
	/**
	 * 开屏广告请求状态：广告加载失败（后台没有广告，请求失败）或者超时
	 */
	private static final int STATE_ERROR = 1;
	
	/**
	 * 开屏广告请求状态：广告加载成功，并且没有超时
	 */
	private static final int STATE_OK = 2;
	
	/**
	 * 开屏广告请求状态：广告关闭
	 */
	private static final int STATE_CLOSED = 3;
	
	/**
	 * Message codes the internal listener posts to mHandler.
	 */
	public static final int MSG_SHOW 	= 0;
	public static final int MSG_ERROR 	= 1;
	public static final int MSG_CLICK 	= 2;
	public static final int MSG_CLOSE 	= 3;
	
	/**
	 * 开屏页默认的content类型
	 * (1<<1)+(1<<2)+(1<<5)+(1<<6)+(1<<8) = 358
	 */
	private static final long CONTENT_TYPE = 358;
	/**
	 * 开屏页广告默认的actiontype类型，同时用作掩码 1+2+4+8 = 15
	 */
	private static final int ACTION_TYPE = 15;
	
	private Activity mActivity;
	
	private View mLayoutView;
	
	/**
	 * Guards changes to mSplashRequestState so that only the first of success, error or timeout
	 * takes effect.
	 */
	private Object mLockObject = new Object();

	/**
	 * Moves from NONE to OK or ERROR, and from OK to CLOSED; once OK, a later timeout or error is
	 * ignored, and once ERROR, a late success is discarded.
	 */
	private int mSplashRequestState = STATE_NONE;
	
	/**
	 * Saved by initActivity before the splash forces an orientation and put back by
	 * restoreActivity; it stays -1 (unspecified) if an error arrives before any show.
	 */
	private int mRequestedOrientation = -1;
	
	JallaTixAdSplashListener mDevListener;
	
	IJallaTixAdViewListener mMyListener;
	
	private ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor;
	
	 /**
	  * A Handler built with no Looper argument binds to the constructing thread, so view changes
	  * and developer callbacks run there.
	  */
	 private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
	            switch(msg.what){
	            case MSG_SHOW:
	            {
	            	initActivity();
	            	// Searches from the root of the layout view's hierarchy for
	            	// android.R.id.content, so the ad covers whatever the Activity shows;
	            	// mLayoutView must already be attached.
	            	ViewGroup contentView = (ViewGroup) mLayoutView.getRootView().findViewById(android.R.id.content);
	            	View adView = (View)msg.obj;
	            	contentView.addView(adView);
	            	if(mDevListener != null){
	            		mDevListener.onJallaTixSplashShow();
	        		}
	            	break;
	            }
	            case MSG_ERROR:
	            	if(mDevListener != null){
	            		mDevListener.onJallaTixSplashError();
	        		}
	            	
	            	// Only the orientation needs undoing, since no view was added on this path.
	            	restoreActivity();
	            	break;
	            case MSG_CLOSE:
	            	if(mDevListener != null){
	            		mDevListener.onJallaTixSplashClose();
	        		}
	            	restoreActivity();
	            	break;
	            }
            }
        }
    };
    
    @Override
    int getRealWidth(){
    	return getWidth();
    }
    
    @Override
    int getRealHeight(){
    	return getHeight();
    }
    
	private void restoreActivity() {
		mActivity.setRequestedOrientation(mRequestedOrientation);
	}

	@Override
	protected String replaceSDKParam(String url) {
		// Bar heights come off the edge that runs vertically on screen, the width in landscape (2)
		// and the height otherwise; e.g. portrait 1080x1920 with a 63 status bar and no title bar
		// reports 1080x1857.
		int statusBarHeight = getStatusBarHeight();
		int titleBarHeight = getTitleBarHeight();
		
		int screenWidth = JallaTixDeviceInfo.screenWidth;
		int screenHeight = JallaTixDeviceInfo.screenHeight;
		// mScreenOrientation 为 2 表示横屏
		if(mScreenOrientation == 2){
			screenWidth = screenWidth-statusBarHeight-titleBarHeight;
		}else{
			screenHeight = screenHeight-statusBarHeight-titleBarHeight;
		}
		
		// The close-button flag is inverted: "0" when mShowCloseBtn is true, "1" when false.
		url = JallaTixAdModuleHelper.replaceSDKParam(url,
				getCustomData(), JallaTixAppInfo.publisherID,
				String.valueOf(mDisplayType), String.valueOf(mSdkRequestTime),
				String.valueOf(mImpressionTimeout), String
						.valueOf(mScreenOrientation), mShowCloseBtn ? "0" : "1",
				String.valueOf(screenWidth), String
						.valueOf(screenHeight));
		return url;
	}
	
	private int getStatusBarHeight(){
		// A full-screen window has no status bar, so 0 is returned without measuring.
		boolean ret = (mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	    if(ret){
	    	return 0;
	    }
		Rect rect = new Rect();
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The visible display frame starts below the status bar, so its top equals that bar's
		// height.
		return rect.top;
	}
	
	private int getTitleBarHeight(){
		int statusBarHeight = getStatusBarHeight();
		int contentTop = mActivity.getWindow().findViewById(android.R.id.content).getTop();
		// The content view's top minus the status bar leaves whatever sits between them; e.g.
		// content top 63 with a 63 status bar gives 0.
		int titleBarHeight = contentTop - statusBarHeight;
		return titleBarHeight;
	}
	
	
	private void initActivity() {
		// Read before overriding so that error and close can restore it.
		mRequestedOrientation = mActivity.getRequestedOrientation();
		
		// mScreenOrientation 为 2 表示横屏，其他按竖屏处理
		switch(mScreenOrientation){
		case 2:
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		default:
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}
	}
	
	/**
	 * Throws ClassCastException if context is not an Activity. The manager is set up before
	 * initJallaTixAdView, which sends the request.
	 */
	private JallaTixAdSplash(Context context, View layoutView, byte sreenOrientation, 
			int affiliateId, int affiliateSourceType) {
		super(context, affiliateId, affiliateSourceType, sreenOrientation);
		mActivity = (Activity)context;
		mLayoutView = layoutView;
		
		JallaTixManager.getInstance().initJallaTixManager(context);
		initJallaTixAdView(context);
	}
	
	public JallaTixAdSplash(Context context, View layoutView, byte sreenOrientation) {
		// Both affiliate values default to 1.
		this(context, layoutView, sreenOrientation, 1, 1);
	}
	
	@Override
	protected void requestADFinish(JallaTixAction action){
		// Races with the timer and the error callback; whichever leaves STATE_NONE first decides
		// the outcome.
		synchronized(mLockObject){
			if(mSplashRequestState == STATE_NONE){
				mSplashRequestState = STATE_OK;
			}
		}
		// If a timeout or error came first, the success is dropped and this view releases its
		// references instead.
		if(mSplashRequestState == STATE_OK){
			super.requestADFinish(action);
		} else {
			//如果超时或失败了，那么该MobiSageAdSplash要被回收掉，回收前，解除外界的引用
			super.setJallaTixAdViewListener(null);
			onDestroy();
		}
	}
	
	@Override
	protected void initJallaTixAdView(Context context) {
		JallaTixManager.getInstance().initJallaTixManager(context);
		JSONObject splashObj = (JSONObject)JallaTixConfigureModule.getInstance().getConfigureData("splash");
		// A configured actiontype is ANDed with 15, keeping only its low four bits; e.g. 31 gives
		// 15, 6 gives 6, and no config keeps 15.
		int actionType = ACTION_TYPE;
		if(splashObj != null && splashObj.has("actiontype")){
    		actionType = splashObj.optInt("actiontype", actionType);
    	}
		
		mDisplayType = 2;
		mContentType = CONTENT_TYPE;
		mActionType = ACTION_TYPE&actionType;

		// Translates base-view events into handler messages, each gated on the current state.
		mMyListener = new IJallaTixAdViewListener() {
			@Override
			public void onJallaTixAdViewShow(JallaTixAdView adView) {
				if(mSplashRequestState == STATE_OK){
					Message msg = mHandler.obtainMessage(MSG_SHOW, adView);
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onJallaTixAdViewHide(JallaTixAdView adView) {
				// A hide counts as an error, so it only has effect before success.
				onJallaTixAdViewError(adView);
			}

			@Override
			public void onJallaTixAdViewError(JallaTixAdView adView) {
				synchronized(mLockObject){
					// Only the first failure before success posts MSG_ERROR.
					if(mSplashRequestState == STATE_NONE){
						mSplashRequestState = STATE_ERROR;
						mHandler.sendEmptyMessage(MSG_ERROR);
					}
				}
			}

			@Override
			public void onJallaTixAdViewClose(JallaTixAdView adView) {
				synchronized(mLockObject){
					// Close only counts after success, and only once.
					if(mSplashRequestState == STATE_OK){
						mSplashRequestState = STATE_CLOSED;
						mHandler.sendEmptyMessage(MSG_CLOSE);
					}
				}
			}

			@Override
			public void onJallaTixAdViewClick(JallaTixAdView adView) {
				if(mSplashRequestState == STATE_OK){
					mHandler.sendEmptyMessage(MSG_CLICK);
				}
			}

			@Override
			public void onJallaTixAdViewPopupWindow(JallaTixAdView adView) {
			}

			@Override
			public void onJallaTixAdViewHideWindow(JallaTixAdView adView) {
			}
		};

		super.setJallaTixAdViewListener(mMyListener);
		
		// Started before the request is sent, so the timeout counts from here.
		initTimer();
		
		// Requested and real sizes are the full screen; replaceSDKParam reports a size reduced by
		// the bars.
		mAdWidth = JallaTixDeviceInfo.screenWidth;
		mAdHeight = JallaTixDeviceInfo.screenHeight;
		mRealWidth = JallaTixDeviceInfo.screenWidth;
		mRealHeight = JallaTixDeviceInfo.screenHeight;
		
		super.initJallaTixAdView(context);

		super.sendADRequest();
	}
	
	private void initTimer(){
		JSONObject splashObj = (JSONObject)JallaTixConfigureModule.getInstance().getConfigureData("splash");
    	// Seconds; 3 unless the splash config supplies "requesttimeout".
    	long requestTimeout = 3;
    	if(splashObj != null && splashObj.has("requesttimeout")){
    		requestTimeout = splashObj.optLong("requesttimeout", requestTimeout);
    	}

    	mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
    	mScheduledThreadPoolExecutor.schedule(new Runnable(){
			@Override
			public void run() {
				// Firing with no success recorded goes through the error callback, so the usual
				// NONE-to-ERROR rule applies and an already failed or closed splash posts nothing.
				if(mSplashRequestState != STATE_OK){
					if(mListener != null){
						mListener.onJallaTixAdViewError(JallaTixAdSplash.this);
					}
				}
			}
    		
    	}, requestTimeout, TimeUnit.SECONDS);
    }
    
    /**
     * Closes through mListener before it is cleared, then hands queued actions to JallaTixAdModule
     * with code 1007. Exceptions are printed, never thrown.
     */
    @Override
    void onDestroy(){
    	try{
	    	if(mListener != null){
				mListener.onJallaTixAdViewClose(this);
			}
			
			lpgActionCallback = null;
			actionCallback = null;
			
			if (actionQueue != null) {
				// Each pending action goes to the module before the queue is dropped.
				while (actionQueue.size() != 0) {
					JallaTixAction action = actionQueue.poll();
					JallaTixAdModule.getInstance().pushJallaTixAction(1007, action);
				}
				actionQueue.clear();
				actionQueue = null;
			}
			
			mListener = null;
			webClient = null;
			
			// Stops new tasks; mListener is already null, so a timeout firing later has nothing to
			// call.
			mScheduledThreadPoolExecutor.shutdown();
			
			if(viewSwitcher != null){
				viewSwitcher.clearAnimation();
				viewSwitcher = null;
			}
			
			frontWebView = null;
			backWebView = null;
			context = null;
	    	
			System.gc();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    @Override
    public void destoryAdView() {
    }
    
    /**
     * Gets show, error and close on mHandler's thread.
     */
    public void setJallaTixAdSplashListener(JallaTixAdSplashListener listener){
    	mDevListener = listener;
    }
}
