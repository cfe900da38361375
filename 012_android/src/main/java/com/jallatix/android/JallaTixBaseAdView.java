/*
 * Hosts ad HTML inside this FrameLayout, using a ViewSwitcher that holds two web views (front and
 * back), so a new ad can load out of sight while the current one stays on screen. Construction
 * normalises the publisher id and sets up a Handler on the main looper. It also sizes the switcher
 * and checks the configuration; when a check fails, it posts an error page as if it were a
 * finished ad and sets configError. Ad and landing-page cache requests go to the shared action
 * dispatcher as actions. Their callbacks post codes 1000–1003 to mainHandler, so results are
 * handled on the UI thread, and code 1004 drives refresh. pendingActions records the actions still
 * in flight, so a refresh or destoryAdView can cancel them with code 1007.
 */
package com.jallatix.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

abstract class JallaTixBaseAdView extends FrameLayout {
	
	private String publisherId;
	private String customData;
	private String keyword;
	protected int width;
	protected int height;
	protected String fontSize;
	protected String fontColor;
	protected String backgroundColor;

	/**
	 * Display mode: 0 picks a default banner size and 1 a poster size when adSize is -1. It is
	 * also sent as the "Display" request parameter and passed to buildAdHtml as a string.
	 */
	protected int mDisplayType = 0;
	/**
	 * Colour string with a leading '#'; the default is fully transparent ARGB.
	 */
	protected String mWindowColor = "#00000000";
	/**
	 * Set only when initJallaTixAdView built an error page; sendADRequest returns at once while it
	 * is true.
	 */
	protected boolean configError = false;
	
	protected Context context;
	protected JallaTixAdWebView frontWebView;
	protected JallaTixAdWebView backWebView;
	protected ViewSwitcher viewSwitcher;
	protected JallaTixAdWebViewClient webClient;
	protected int adSize;
	/**
	 * 0 means idle and 1 means a request is in flight. sendADRequest sets 1, and an error (1001)
	 * or switchAdView resets it to 0. requestADFromDE refuses to run while the value is 1 or -1.
	 */
	protected int adViewState;
	/**
	 * Always this view until destoryAdView nulls it; the main-thread handler reaches the view
	 * through this field.
	 */
	protected JallaTixBaseAdView adViewRef;
	private RequestActionCallback requestCallback;
	private RefreshActionCallback refreshCallback;
	protected Handler mainHandler;
	/**
	 * Actions handed to the dispatcher that have not finished yet. destoryAdView sets this to
	 * null, so later uses depend on the view not being destroyed.
	 */
	private LinkedBlockingQueue<JallaTixAction> pendingActions;
	
	protected IJallaTixAdViewListener listener;
	
	/**
	 * Expects the colour without '#', e.g. "80FF0000" becomes "#80FF0000". Anything
	 * Color.parseColor rejects falls back to transparent, and the colour is applied to the root
	 * view rather than to this view.
	 */
	public void setWindowColor(String color){
		mWindowColor = "#" + color;
		try {
			Color.parseColor(mWindowColor);
		} catch (Exception e) {
			mWindowColor = "#00000000";
		}
		
		View rootView = getRootView();
		rootView.setBackgroundColor(Color.parseColor(mWindowColor));
	}

	/**
	 * An adSize of -1 lets initJallaTixAdView choose the size from mDisplayType.
	 */
	public JallaTixBaseAdView(Context context, String publisherid, String p_keyword, String p_customData) {
		super(context);
		this.context = context;
		this.publisherId = publisherid;
		this.keyword = p_keyword;
		this.customData = p_customData;
		this.adSize = -1;
		this.adViewRef = this;
		this.initJallaTixAdView(context);
	}
	
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param type 广告尺寸种类 
	 * @param publisherid 您的MobiSage网站发布ID
	 * @param keyword 搜索关键字
	 * @param customdata 其他自定义数据
	 */
	public JallaTixBaseAdView(Context context, int type, String publisherid, String keyword, String customdata) {
		super(context);
		this.context = context;
		this.publisherId = publisherid;
		this.keyword = keyword;
		this.customData = customdata;
		this.adSize = type;
		this.adViewRef = this;
		this.initJallaTixAdView(context);
	}
	
	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 */
	public JallaTixBaseAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.adSize = -1;
		// Attributes are read from the app's own package namespace; a missing adsize stays -1, so
		// the default size is chosen.
		this.adSize = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "adsize", -1);
		this.publisherId = attrs.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "publisherID");
		this.customData = attrs.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "customdata");
		this.keyword = attrs.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "keyword");
		this.adViewRef = this;
		this.initJallaTixAdView(context);
	}
	
	/**
	 * Runs destoryAdView during garbage collection, which also sends the close callback if a
	 * listener is still set.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.destoryAdView();
	}
	
	/**
	 * 注册回调函数
	 * @param listener 回调函数
	 */
	public void setJallaTixAdViewListener(IJallaTixAdViewListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 获取搜索关键字
	 * @return 返回搜索关键字
	 */
	public String getKeyword() {
		return keyword;
	}

	/**
	 * 设置搜索关键字
	 * @param keyword 关键字
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * 获取自定义数据
	 * @return 返回自定义数据
	 */
	public String getCustomData() {
		return customData;
	}

	/**
	 * 设置自定义数据
	 * @param customData 自定义数据
	 */
	public void setCustomData(String customData) {
		this.customData = customData;
	}
	
	@SuppressWarnings("unchecked")
	private Handler messageHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 0: {
				// The parsed query supplies "appurl" and "callback". With callback=cb, the
				// resolved URL is passed as a quoted string, giving "javascript:cb('<url>')", and
				// this runs in both web views if they exist.
				HashMap<String, String> params = (HashMap<String, String>) msg.obj;
				String appurl = JallaTixHtmlUtility.resolveAppUrl(context, params.get("appurl"));
				if (frontWebView != null) frontWebView.loadUrl("javascript:" + params.get("callback") + "('" + appurl + "')");
				if (backWebView != null) backWebView.loadUrl("javascript:" + params.get("callback") + "('" + appurl + "')");
				break;
			}
			}
			
		}

	};
	
	/**
	 * Posts a message instead of calling loadUrl directly, so the web views are touched from the
	 * handler's thread rather than the caller's.
	 */
	public void runJavascript(String uri) {
		HashMap<String, String> params = JallaTixURIUtility.parserURIQuery(uri);
		Message message = new Message();
		message.what = 0;
		message.obj = params;
		messageHandler.sendMessage(message);
	}
	
	@SuppressWarnings("deprecation")
	protected void initJallaTixAdView(Context context) {
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setAnimationCacheEnabled(true);
		// The manager is initialised before the web client and any request are set up.
		JallaTixManager.getInstance().initJallaTixManager(context);
		webClient = new JallaTixAdWebViewClient();
		webClient.bridge = new AdWebBridge(this);
		
		if (publisherId != null) {
			// Spaces are removed and the id is lowercased, so "AB 12" becomes "ab12". The first id
			// seen is also stored globally, but only while the global id is still empty.
			publisherId = this.publisherId.replace(" ", "").toLowerCase();
			if (JallaTixAppInfo.publisherID.equals(""))	JallaTixAppInfo.publisherID = publisherId;
		}
		
		adViewState = 0;
		pendingActions = new LinkedBlockingQueue<JallaTixAction>();
		requestCallback = new RequestActionCallback();
		refreshCallback = new RefreshActionCallback();
		// Bound to the main looper whatever thread builds the view, so dispatcher callbacks always
		// reach the UI thread.
		mainHandler = new Handler(context.getMainLooper(), new AdViewMessageHandler());
		
		// Only fills in adSize when it is still -1; an explicit size from a constructor or
		// attribute is kept.
		switch (mDisplayType) {
		case 0:
			if (adSize == -1) adSize = JallaTixAdSize.getFixAdBanner();
			break;
		case 1:
			if (adSize == -1) adSize = JallaTixAdSize.filterPosterSize();
			break;
		default:
			break;
		}
		
		viewSwitcher = new ViewSwitcher(context);
		// Sizes 3, 5, 6 and 10 fill the parent, and other sizes use their fixed width and height,
		// centred and clipped.
		FrameLayout.LayoutParams viewSwitcherLayoutParams = new FrameLayout.LayoutParams(adjustWidth(JallaTixAdSize.getAdWidth(adSize)), adjustHeight(JallaTixAdSize.getAdHeight(adSize)), Gravity.CENTER | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL);
		viewSwitcher.setLayoutParams(viewSwitcherLayoutParams);
		this.addView(viewSwitcher);
		
		try {
			String baseHtml = null;
			
			boolean pIDvalid = false;
			// A null id fails; otherwise it must be exactly 32 characters from a–z and 0–9.
			if (publisherId != null) pIDvalid = publisherId.matches("[a-z0-9]{32}");
			if (pIDvalid == false) {
				String str = "您的MobiSage's Publish_ID格式不合法，请检查!";
				Log.e("JallaTix SDK", str);
				baseHtml = JallaTixHtmlUtility.buildMessageHtml(adjustWidth(JallaTixAdSize.getAdWidth(adSize)), adjustHeight(JallaTixAdSize.getAdHeight(adSize)), str);
				Log.e("JallaTix SDK", JallaTixAdSize.getAdWidth(adSize) + " " + JallaTixAdSize.getAdHeight(adSize));
			}else{
				// The error page is built when the helper returns false. If this check passes, the
				// service check runs next.
				if (!JallaTixAppInfo.jallaTixActivityNotFound(context)){
					String str = "请在AndroidManifest注册com.jallatix.android.JallaTixActivity!";
					Log.e("JallaTix SDK", str);
					baseHtml = JallaTixHtmlUtility.buildMessageHtml(adjustWidth(JallaTixAdSize.getAdWidth(adSize)), adjustHeight(JallaTixAdSize.getAdHeight(adSize)), str);
				}else if (!JallaTixAppInfo.jallaTixServiceNotFound(context)){
					String str = "请在AndroidManifest注册com.jallatix.android.JallaTixApkService!";
					Log.e("JallaTix SDK", str);
					baseHtml = JallaTixHtmlUtility.buildMessageHtml(adjustWidth(JallaTixAdSize.getAdWidth(adSize)), adjustHeight(JallaTixAdSize.getAdHeight(adSize)), str);
				}
				// Sizes 5 and 10 also need the poster activity, and this message replaces any
				// earlier one.
				if ((adSize == 5 || adSize == 10) && !JallaTixAppInfo.jallaTixPosterActivityNotFound(context)){
					String str = "请在AndroidManifest注册com.jallatix.android.JallaTixAdPosterActivity!";
					Log.e("JallaTix SDK", str);
					baseHtml = JallaTixHtmlUtility.buildMessageHtml(adjustWidth(JallaTixAdSize.getAdWidth(adSize)), adjustHeight(JallaTixAdSize.getAdHeight(adSize)), str);
				}
			}
			
			Log.i("JallaTix SDK", "SDK Version 5.3.3(75886)");
			Log.i("JallaTix SDK", "Your JallaTix's Publish_ID is " + this.publisherId);
			
			// The error page goes through the same 1000 path as a real ad, so it is rendered in
			// the front web view, while configError blocks real requests.
			if (baseHtml != null){
				configError = true;

				JallaTixAction result = new JallaTixAction();
				result.result.putString("BannerHTML", baseHtml);
				
				Message message = mainHandler.obtainMessage(1000);
				message.obj = result;
				message.sendToTarget();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Full-screen sizes 3, 5, 6 and 10 fill the parent; adjustHeight applies the same rule to
	 * height.
	 */
	private int adjustWidth(int size) {
		if (adSize == 3 || adSize == 5 || adSize == 6 || adSize == 10) return ViewGroup.LayoutParams.FILL_PARENT;
		else return size;
	}
	
	private int adjustHeight(int size) {
		if (adSize == 3 || adSize == 5 || adSize == 6 || adSize == 10) return ViewGroup.LayoutParams.FILL_PARENT;
		else return size;
	}

	/**
	 * Turns dispatcher results for ad requests into main-thread messages: finish becomes 1000 and
	 * error becomes 1001.
	 */
	class RequestActionCallback implements IJallaTixActionCallback {
		private JallaTixBaseAdView owner;
		
		private RequestActionCallback() {
			owner = JallaTixBaseAdView.this;
		}
		
		@Override
		public void onJallaTixActionFinish(JallaTixAction action) {
			Message message = owner.mainHandler.obtainMessage(1000);
			message.obj = action;
			message.sendToTarget();
		}

		@Override
		public void onJallaTixActionError(JallaTixAction action) {
			Message message = owner.mainHandler.obtainMessage(1001);
			message.obj = action;
			message.sendToTarget();
		}
		
	}
	
	/**
	 * Callback for landing-page cache actions: finish becomes 1002 and error becomes 1003. Both
	 * only drop the action from pendingActions.
	 */
	class RefreshActionCallback implements IJallaTixActionCallback {
		private JallaTixBaseAdView owner;
		
		private RefreshActionCallback() {
			owner = JallaTixBaseAdView.this;
		}
		
		@Override
		public void onJallaTixActionFinish(JallaTixAction action) {
			Message message = owner.mainHandler.obtainMessage(1002);
			message.obj = action;
			message.sendToTarget();
		}

		@Override
		public void onJallaTixActionError(JallaTixAction action) {
			Message message = owner.mainHandler.obtainMessage(1003);
			message.obj = action;
			message.sendToTarget();
		}
		
	}

	class AdViewMessageHandler implements Handler.Callback {
		private JallaTixBaseAdView owner;
		
		private AdViewMessageHandler() {
			owner = JallaTixBaseAdView.this;
		}

		/**
		 * Returns false only for unknown codes, so the Handler's own handleMessage can process
		 * them. Exceptions are printed and the message still counts as handled.
		 */
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// ad request finished
				case 1000: {
					JallaTixAction result = (JallaTixAction) msg.obj;
					if (result != null) {
						owner.adViewRef.requestADFinish(result);
					}

					break;
				}
				// ad request failed
				case 1001: {
					JallaTixAction result = (JallaTixAction) msg.obj;
					if (result != null) {
						owner.adViewRef.pendingActions.remove(result);
						// Resetting to idle lets the next refresh send a new request after a
						// failure.
						owner.adViewRef.adViewState = 0;
						if (owner.adViewRef.listener != null) owner.adViewRef.listener.onJallaTixAdViewError(owner.adViewRef);
					}
					break;
				}
				// landing page cache finished
				case 1002: {
					JallaTixAction result = (JallaTixAction) msg.obj;
					if (result != null) {
						owner.adViewRef.pendingActions.remove(result);
					}
					break;
				}
				// landing page cache failed
				case 1003: {
					JallaTixAction result = (JallaTixAction) msg.obj;
					if (result != null) {
						owner.adViewRef.pendingActions.remove(result);
					}
					break;
				}
				// refresh timer fired
				case 1004: {
					if (owner.adViewRef != null) {
						owner.adViewRef.onRefreshTaskTrigger();
					}
					break;
				}
				default:
					return false;
				}
				
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}

	}
	
	/**
	 * 发送广告请求
	 */
	protected void sendADRequest() {
		if (configError) return;
		
		// When the "adswitch" setting is off, the listener is told to hide and adViewState stays
		// unchanged.
		if (false == (Boolean)JallaTixConfigureModule.getInstance().getConfigureData("adswitch")) {
			if (listener != null) listener.onJallaTixAdViewHide(this);
			return;
		}
		
		// Marks the request as in flight, so requestADFromDE refuses until code 1000 or 1001
		// arrives.
		adViewState = 1;

		JallaTixAction action = new JallaTixAction();
		action.callback = requestCallback;
		action.params.putInt("AdSize", adSize);
		action.params.putString("PublisherID", publisherId);
		action.params.putInt("Display", mDisplayType);
		if (keyword != null)
			action.params.putString("Keyword", keyword);
		else
			action.params.putString("Keyword", "");
		action.params.putInt("NetworkState", JallaTixDeviceInfo.getNetworkState(context));
		pendingActions.add(action);
		// Code 1005 asks the dispatcher to fetch an ad; the result comes back through
		// requestCallback.
		JallaTixActionDispatcher.getInstance().pushJallaTixAction(1005, action);
	}
	
	/**
	 * Returns true when a request was sent or the refresh was skipped, and false when the view is
	 * busy or has been discarded.
	 */
	protected boolean requestADFromDE() {
		if (adViewState == 1) return false;
		if (adViewState == -1) return false;
		
        if (pendingActions != null) {
            while (pendingActions.size() != 0) {
                JallaTixAction action = pendingActions.poll();
                // The callback is detached before cancelling with code 1007, so a leftover action
                // such as a cache job can no longer post results.
                action.callback = null;
                JallaTixActionDispatcher.getInstance().pushJallaTixAction(1007, action);
            }
        }

		switch (evaluateAdState()) {
		case -1: {
			destoryAdView();
			return false;
		}
		case 1: {
			sendADRequest();
			return true;
		}
		case 0: {
			return true;
		}
		default:
			break;
		}

		return false;
	}
	
	/**
	 * 释放广告视图
	 */
	public void destoryAdView() {
		try {
			if (listener != null) listener.onJallaTixAdViewClose(this);

			refreshCallback = null;
			requestCallback = null;

			if (pendingActions != null) {
				while (pendingActions.size() != 0) {
					JallaTixAction action = pendingActions.poll();
					JallaTixActionDispatcher.getInstance().pushJallaTixAction(1007, action);
				}
				pendingActions.clear();
				pendingActions = null;
			}
			
			listener = null;
			webClient = null;
			
			if (viewSwitcher != null) {
				viewSwitcher.clearAnimation();
				viewSwitcher.removeAllViews();
			}
			
			if (frontWebView != null) {
				frontWebView.destroy();
				frontWebView = null;
			}

			if (backWebView != null) {
				backWebView.destroy();
				backWebView = null;
			}

			this.removeAllViews();
			viewSwitcher = null;
			adViewRef = null;
			context = null;
			
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// -1: discard the view, 0: skip this refresh, 1: request a new ad
	private int evaluateAdState() {
		if (context == null) return -1;
		
		if (adSize == 5 || adSize == 10 || adSize == 3 || adSize == 6) return 1;
		
		int count = getChildCount();
		if (count == 0) return -1;
		
		int nResumedFlag = 0;
		boolean isDestroyed = false;
		PowerManager pm = null;
		
		try {
			// Walks up the class chain to android.app.Activity and reads its mResumed and
			// mDestroyed fields by reflection. If the context is not an Activity, clazz becomes
			// null and the lookup throws. The flags then stay 0 and false, so the method returns 0
			// and the refresh is skipped.
			String className = context.getClass().getName();
			Class<?> clazz = context.getClass();
			while (true) {
				if (className.equals("android.app.Activity")) break;
				clazz = clazz.getSuperclass();
				if (clazz == null) break;
				className = clazz.getName();
			}
			Field mResumed = clazz.getDeclaredField("mResumed");
			mResumed.setAccessible(true);
			boolean resumed = mResumed.getBoolean(context);
			nResumedFlag = resumed ? 1 : 0;

			Field mDestroyed = clazz.getDeclaredField("mDestroyed");
			mDestroyed.setAccessible(true);
			isDestroyed = mDestroyed.getBoolean(context);
		} catch (Exception ex) {
		}
		
		if (isDestroyed) return -1;
		
		if (nResumedFlag == 0) return 0;
		
		pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// With the screen off, the refresh is skipped rather than the view discarded.
		if (false == pm.isScreenOn()) return 0;
		
		// With ads switched off, both web views are removed and destroyed and hide is reported,
		// but only when a listener and a front view exist. The method returns 0 either way.
		if (false == (Boolean)JallaTixConfigureModule.getInstance().getConfigureData("adswitch")) {
			if (listener != null) {
				if (frontWebView != null) {
					viewSwitcher.removeView(frontWebView);
					frontWebView.destroy();
					frontWebView = null;
					
					if (backWebView != null) {
						viewSwitcher.removeView(backWebView);
						backWebView.destroy();
						backWebView = null;
					}
					
					listener.onJallaTixAdViewHide(this);
				}
			}
			return 0;
		}
		
		if (getVisibility() == VISIBLE) return 1;
		
		// When the view is not visible, the web views are torn down only if both front and back
		// exist.
		if (listener != null) {
			if (frontWebView != null) {
				if (viewSwitcher != null) {
					if (backWebView != null) {
						viewSwitcher.removeView(frontWebView);
						frontWebView.destroy();
						frontWebView = null;
						
						if (backWebView != null) {
							viewSwitcher.removeView(backWebView);
							backWebView.destroy();
							backWebView = null;
						}

						listener.onJallaTixAdViewHide(this);
					}
				}
			}
		}

		return 0;
	}
	
    protected void onRefreshTaskTrigger() {
    	requestADFromDE();
    }
	
	/**
	 * Fills the style placeholders in the layout. For example, with fontSize "12", "\"size\":
	 * \"{#fontsize#}\"" becomes "\"size\": \"12\"".
	 */
	protected void requestADFinish(JallaTixAction result) {
		String layout = result.result.getString("BannerHTML");
		
		if (fontSize != null && fontSize != "" && fontSize.equals("") == false) {
			layout = replace(layout, "\"size\": \"{#fontsize#}\"", "\"size\": " + "\"" + fontSize + "\"");
		}
		if (fontColor != null && fontColor != "" && fontColor.equals("") == false) {
			layout = replace(layout, "\"color\": \"{#fontcolor#}\"", "\"color\": " + "\"" + fontColor + "\"");
		}
		if (backgroundColor != null && backgroundColor != "" && backgroundColor.equals("") == false) {
			layout = replace(layout, "\"backgroundcolor\": \"{#backgroundcolor#}\"", "\"backgroundcolor\": " + "\"" + backgroundColor + "\"");
		}
		
		String baseHtml = AdWebBridge.buildAdHtml(layout, getCustomData(), this.publisherId, String.valueOf(mDisplayType));
		// The request is complete here, so it leaves the pending queue before the HTML loads.
		pendingActions.remove(result);
		try {
			// The first ad loads into the front view. Later ads load into the back view, which is
			// created once and reused, so the shown ad stays visible until onLoadAdFinish swaps
			// them.
			if (frontWebView == null) {
				frontWebView = new JallaTixAdWebView(context, this, listener);
				frontWebView.getSettings().setSupportZoom(false);
				frontWebView.setBackgroundColor(Color.TRANSPARENT);
				frontWebView.setPublisherId(this.publisherId);
				frontWebView.setCustomData(customData);
				frontWebView.setWebViewClient(webClient);
				frontWebView.loadDataWithBaseURL("", baseHtml, "text/html", "UTF-8", "");
			}else{
				if (backWebView == null){
					backWebView = new JallaTixAdWebView(context, this, listener);
					backWebView.setBackgroundColor(Color.TRANSPARENT);
					backWebView.setPublisherId(this.publisherId);
					backWebView.getSettings().setSupportZoom(false);
				}
				backWebView.setCustomData(customData);
				backWebView.setWebViewClient(webClient);
				backWebView.loadDataWithBaseURL("", baseHtml, "text/html", "UTF-8", "");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// If the result lists landing pages to cache, a 1006 action is sent and tracked until
		// refresh callback code 1002 or 1003 removes it.
		if (result.result.containsKey("LpgCache")) {
			JallaTixAction action = new JallaTixAction();
			action.callback = refreshCallback;
			action.params.putStringArrayList("LpgCache", result.result.getStringArrayList("LpgCache"));
			pendingActions.add(action);
			JallaTixActionDispatcher.getInstance().pushJallaTixAction(1006, action);
		}
	}
	
	/**
	 * Replaces every literal occurrence, with no regex; a null source returns null and no match
	 * returns the source itself. Trace for ("a-b-c","-","+"): the first match at 1 gives "a+", the
	 * next at 3 appends "b+", and the tail "c" gives "a+b+c".
	 */
	protected static String replace(String strSource, String strFrom, String strTo) {
		if (strSource == null)
			return null;
		int nFromStart = 0;
		int i = nFromStart;
		if ((i = strSource.indexOf(strFrom, i)) >= 0) {
		    char[] cSrc = strSource.toCharArray();
		    char[] cTo = strTo.toCharArray();
		    int len = strFrom.length();
		    StringBuffer buf = new StringBuffer(cSrc.length);
		    buf.append(cSrc, nFromStart, i - nFromStart).append(cTo);
		    i += len;
		    nFromStart = i;
		    while ((i = strSource.indexOf(strFrom, i)) > 0) {
		        buf.append(cSrc, nFromStart, i - nFromStart).append(cTo);
		        i += len;
		        nFromStart = i;
		    }
		    buf.append(cSrc, nFromStart, cSrc.length - nFromStart);
		    return buf.toString();
		}
		return strSource;
	}

	/**
	 * With 0 children, the front view is added as the first ad. With 1, the back view is added and
	 * shown. With 2, the back view is already a child and is just shown. The outgoing front view
	 * loses its web client first, so it stops reporting page events.
	 */
	protected void onLoadAdFinish() {
		try {
			switch (viewSwitcher.getChildCount()) {
			case 0:
				viewSwitcher.addView(frontWebView);
				break;
			case 1:
				if (frontWebView != null && backWebView != null && viewSwitcher != null) {
					frontWebView.setWebViewClient(null);
					viewSwitcher.addView(backWebView);
					viewSwitcher.setDisplayedChild(viewSwitcher.indexOfChild(backWebView));
				}
				break;
			default:
				if (frontWebView != null && backWebView != null && viewSwitcher != null) {
					frontWebView.setWebViewClient(null);
					viewSwitcher.setDisplayedChild(viewSwitcher.indexOfChild(backWebView));
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		switchAdView();
	}
	
	/**
	 * Swaps the references so the view now on screen becomes front and the old one becomes back.
	 * The old view is cleared for reuse by the next requestADFinish, and the state returns to
	 * idle.
	 */
	protected void switchAdView() {
		adViewState = 0;
		if (backWebView != null) {
			JallaTixAdWebView temp = frontWebView;
			frontWebView = backWebView;
			backWebView = temp;
			
			backWebView.clearCache(true);
			backWebView.destroyDrawingCache();
			backWebView.clearView();
		}
	}

}
