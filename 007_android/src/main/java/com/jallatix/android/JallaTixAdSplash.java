/*
 * Shows a full-screen splash ad over an Activity and reports when it is shown, fails or closes to
 * a JallaTixAdSplashListener. Construction reads the "splash" configuration, installs an internal
 * AdActionListener, starts a one-shot timeout timer and sends the ad request at once. The int
 * state field goes from 0 (pending) to 1 on error, or to 2 when the request finishes, and from 2
 * to 3 on close. Callbacks check state, so late or repeated events are dropped. The callbacks post
 * messages to handler, which sets the orientation, attaches the ad view and notifies the listener.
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

public final class JallaTixAdSplash extends BaseAdView {

	public static final int MSG_SHOW = 0;
	public static final int MSG_ERROR = 1;
	public static final int MSG_CLICK = 2;
	public static final int MSG_CLOSE = 3;

	private Object lock = new Object();

	int state = 0;

	/** 显示开机界面的activity */
	private Activity activity;

	/** 广告布局 */
	private View layoutView;

	private ScheduledThreadPoolExecutor timeoutExecutor;

	private AdActionListener adEventListener;

	/**
	 * Stays -1 until MSG_SHOW stores the activity's requested orientation, which error and close
	 * then restore.
	 */
	private int savedOrientation = -1;

	@Override
	final int getRealWidth() {
		return getWidth();
	}

	@Override
	final int getRealHeight() {
		return getHeight();
	}

	@Override
	protected final String replaceSDKParam(String template) {
		// Subtracts the status bar and any gap above the content view from the width in landscape
		// (2) or from the height otherwise. For example, portrait 1080x1920 with a 72-pixel bar
		// and content top 72 gives margin 0 and height 1848.
		int statusBarHeight = resolveAdState();
		int margin = activity.getWindow().findViewById
				(android.R.id.content).getTop() - resolveAdState();
		
		int screenWidth = JallaTixDeviceInfo.screenWidth;
		int screenHeight = JallaTixDeviceInfo.screenHeight;
		
		if(mScreenOrientation == 2){
			screenWidth =screenWidth -statusBarHeight - margin;
		}else{
			screenHeight =screenHeight -statusBarHeight - margin;
		}
		
		// The close-button flag is passed inverted: true becomes "0" and false becomes "1".
		template = HtmlTemplate.replaceParams(template, getCustomData(),
				JallaTixAppInfo.publisherID, String.valueOf(mDisplayType),
				String.valueOf(mSdkRequestTime), String.valueOf(mImpressionTimeout),
				String.valueOf(mScreenOrientation), mShowCloseBtn ? "0" : "1", String.valueOf(screenWidth), String.valueOf(screenHeight));

		return template;
	}

	/**
	 * Top of the visible display frame, or 0 when the window is full screen.
	 */
	private int resolveAdState() {
		int state;
		int flag = activity.getWindow().getAttributes().flags;

		boolean fullscreen = (flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;

		if (fullscreen) {
			state = 0;
		} else {
			Rect rect = new Rect();

			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(
					rect);

			state = rect.top;
		}
		return state;
	}

	/**
	 * 构造开机画面对象的通用方法
	 * 
	 * @param context
	 *            传入Activity的Context
	 * 
	 */
	private JallaTixAdSplash(Context context, View customLayout, byte screenOrientation,
			int width, int height) {
		super(context, 1, 1, screenOrientation);

		// The cast requires an Activity context; any other Context throws ClassCastException here.
		activity = (Activity) context;
		layoutView = customLayout;

		JallaTixManager.getInstance().initJallaTixManager(context);

		// Sends the ad request before the constructor returns, and handler reads listener only
		// when each message is delivered.
		initJallaTixAdView(context);
	}

	/**
	 * 构造开机画面对象
	 * 
	 * @param context
	 *            传入Activity的Context
	 */
	public JallaTixAdSplash(Context context, View customLayout,byte screenOrientation) {
		this(context, customLayout, screenOrientation, 1, 1);
	}

	JallaTixAdSplashListener listener;

	/**
	 * 设置开机画面监听器
	 * 
	 * @param listener
	 *            JallaTixAdSplashListener
	 */
	public void setJallaTixAdSplashListener(JallaTixAdSplashListener listener) {
		this.listener = listener;
	}

	@Override
	final void release() {
		try {
			if (mListener != null) {
				mListener.onAdClose(this);
			}

			lpgActionCallback = null;
			actionCallback = null;

			// Queued actions are handed to ActionDispatcher with code 1007 before the queue is
			// dropped.
			if (actionQueue != null) {
				while (actionQueue.size() != 0) {
					JallaTixAction action = actionQueue.poll();
					ActionDispatcher.getInstance().pushJallaTixAction(1007, action);
				}

				actionQueue.clear();
				actionQueue = null;
			}

			mListener = null;

			webClient = null;

			// Stops the executor from accepting new tasks; by default ScheduledThreadPoolExecutor
			// still runs a delayed task that is already scheduled.
			timeoutExecutor.shutdown();

			if (viewSwitcher != null) {
				viewSwitcher.clearAnimation();
				viewSwitcher = null;
			}

			frontWebView = null;

			backWebView = null;

			context = null;

			System.gc();
		} catch (Exception localException) {
			// An exception here is printed and swallowed, so the fields after the failing step
			// stay set.
			localException.printStackTrace();
		}
	}

	@Override
	protected final void initJallaTixAdView(Context context) {
		JallaTixManager.getInstance().initJallaTixManager(context);
		int actiontype = 15;
		JSONObject data = (JSONObject) JallaTixConfigureModule.getInstance()
				.getConfigureData("splash");
		if (data != null) {
			if (data.has("actiontype")) {
				actiontype = data.optInt("actiontype", 15);
			}
		}

		mDisplayType = 2;
		mContentType = 358L;
		// Keeps only the low four bits, so the default 15 stays 15 and a configured 31 also
		// becomes 15.
		mActionType = actiontype & 0x0F;

		adEventListener = new AdActionListener() {

			@Override
			public void onAdShow(BaseAdView adView) {
				// Shows only after requestADFinish has set state 2; the message moves the view
				// work onto handler's thread.
				if (state == 2) {
					Message msg = handler.obtainMessage(MSG_SHOW, adView);
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onAdPrepared(BaseAdView adView) {

			}

			@Override
			public void onAdFailed(BaseAdView adView) {
				onAdError(adView);
			}

			@Override
			public void onAdError(BaseAdView adView) {
				// Only the first error while pending moves to state 1 and posts MSG_ERROR; repeats
				// and errors after loading post nothing.
				synchronized (lock) {
					if (state == 0) {
						state = 1;
						handler.sendEmptyMessage(MSG_ERROR);
					}
				}
			}

			@Override
			public void onAdDestroyed(BaseAdView adView) {

			}

			@Override
			public void onAdClose(BaseAdView adView) {
				synchronized (lock) {
					// Close is reported once, and only after a successful load.
					if (state == 2) {
						state = 3;
						handler.sendEmptyMessage(MSG_CLOSE);
					}
				}
			}

			@Override
			public void onAdClick(BaseAdView adView) {
				if (state == 2) {
					handler.sendEmptyMessage(MSG_CLICK);
				}
			}
		};

		super.setAdViewListener(adEventListener);
		
		// In seconds; the default is 3 unless "requesttimeout" is set in the splash configuration.
		long timeout =3 ;
		JSONObject configData= (JSONObject) JallaTixConfigureModule.getInstance().getConfigureData("splash");
		if(configData != null && configData.has("requesttimeout")){
			timeout =configData.optLong("requesttimeout",3);
		}

		// report an error if the request has not finished within the timeout
		timeoutExecutor = new ScheduledThreadPoolExecutor(1);
		timeoutExecutor.schedule(new Runnable() {
			
			@Override
			public void run() {
				// Runs on the executor's thread; if the request has not finished (state not 2), it
				// reports an error through mListener when one is set.
				if (state != 2) {
					if(mListener != null){
						mListener.onAdError(JallaTixAdSplash.this);
					}
				}
			}
		}, timeout, TimeUnit.SECONDS);

		// Both the ad size and the real size take the full device screen.
		mAdWidth = JallaTixDeviceInfo.screenWidth;
		mAdHeight = JallaTixDeviceInfo.screenHeight;
		mRealWidth = JallaTixDeviceInfo.screenWidth;
		mRealHeight = JallaTixDeviceInfo.screenHeight;

		super.initJallaTixAdView(context);

		super.sendADRequest();
	}

	@Override
	protected final void requestADFinish(JallaTixAction action) {
		// The lock lets only one of this method and onAdError move state away from 0, so the first
		// of them decides the outcome.
		synchronized (lock) {
			if (state == 0) {
				state = 2;
			}
		}

		if(state == 2){
			super.requestADFinish(action);
		}else{
			// A response that arrives after an error or timeout is discarded: the listener is
			// detached and the view is released.
			super.setAdViewListener(null);
			
			release();
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public final void handleMessage(Message msg) {

			if(msg == null){
				return;
			}

			switch (msg.what) {
			case MSG_SHOW:
				// Saved before forcing the orientation; orientation 2 means landscape and any
				// other value portrait. The view in msg.obj is then added to the content frame
				// found from customLayout's root.
				savedOrientation = activity.getRequestedOrientation();
				switch (mScreenOrientation) {
				case 2:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				default:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				}
				
				((ViewGroup) layoutView.getRootView().findViewById(
						android.R.id.content)).addView((View) msg.obj);
				if(listener !=null){
					listener.onJallaTixSplashShow();
				}
				break;
			case MSG_ERROR:
				if(listener !=null){
					listener.onJallaTixSplashError();
				}
				// If no ad was shown this is still -1, which Android treats as unspecified
				// orientation.
				activity.setRequestedOrientation(savedOrientation);
				break;
			case MSG_CLICK:
				break;
			case MSG_CLOSE:
				if(listener !=null){
					listener.onJallaTixSplashClose();
				}
				activity.setRequestedOrientation(savedOrientation);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public final void destoryAdView() {

	}
}
