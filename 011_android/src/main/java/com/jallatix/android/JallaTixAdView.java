/*
 * An abstract ad container that shows ads in two web views inside a ViewSwitcher and refreshes
 * them through queued actions handed to JallaTixAdModule. The constructors store the publisher ID,
 * keyword and custom data, then initJallaTixAdView normalizes the ID, resolves the ad size, builds
 * the switcher and posts an error page if configuration checks fail. A refresh goes from
 * requestADFromDE through checkAdViewValid to sendADRequest, which queues an action and pushes it
 * to the module. The module's callbacks post messages to mainHandler, so requestADFinish and
 * requestADError run on the main looper. A finished ad's HTML loads into the front or back web
 * view, and once the web client reports the load, onLoadAdFinish shows it and switchAdView swaps
 * the two views. adViewState and actionQueue are shared by all these steps.
 */
package com.jallatix.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

abstract class JallaTixAdView extends FrameLayout {

	/**
	 * Results of checkAdViewValid: invalid makes requestADFromDE destroy the view, hidden skips
	 * the request but still returns true, and visible sends a request.
	 */
	static final int AdView_Invalid     = -1;
	static final int AdView_Hiden       = 0;	
	static final int AdView_Visable     = 1; 

	
	/**
	 * Values of adViewState; requestADFromDE refuses to start a request while the state is
	 * Request_State or Stop_State.
	 */
	static final int Stop_State    = -1;	
	static final int Default_State = 0;	
	static final int Request_State = 1;

	
	protected ViewSwitcher viewSwitcher;
	/**
	 * The front view holds the ad on display, and the back view receives the next ad; switchAdView
	 * swaps them after each load.
	 */
	protected JallaTixAdWebView frontWebView;
	protected JallaTixAdWebView backWebView;
	protected JallaTixAdWebClient webClient;
	protected IJallaTixAdViewListener listener;

	
	/**
	 * -1 means no size was given; initJallaTixAdView replaces it with the default banner size.
	 */
	protected int adSize;
	private String publisherID;
	private String keyword;
	private String customData;

	
	protected String fontSize;
	protected String fontColor;
	protected String backgroundColor;

	
	protected Handler mainHandler;
	protected Context context;
	protected int adViewState;
	private ADViewActionCallback actionCallback;
	private ADViewLPGActionCallback lpgActionCallback;
	/**
	 * Actions pushed to the module that have not been answered yet; finish and error handlers
	 * remove them, and cancelOldAction and destoryAdView withdraw the rest with code 1007.
	 */
	private LinkedBlockingQueue <JallaTixAction> actionQueue;

	
	protected int width;
	protected int height;

	/**
	 * Self-reference used by the inner callbacks; destoryAdView clears it, after which the refresh
	 * message 1004 is ignored.
	 */
	private JallaTixAdView my;

	public JallaTixAdView(Context context, String publisherID,String keyword,String customData){
		super(context);
		this.context = context;	
		this.publisherID = publisherID;
		this.keyword     = keyword;
		this.customData  = customData;
		this.adSize      = -1;
		this.my = this;
		this.initJallaTixAdView(context);
	}
	public JallaTixAdView(Context context, int adSize, String publisherID,String keyword,String customData) {
		super(context);
		this.context     = context;
		this.publisherID = publisherID;
		this.keyword     = keyword;
		this.customData  = customData;
		this.adSize      = adSize;
		this.my = this;
		this.initJallaTixAdView(context);
	}
	public JallaTixAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;	

		
		this.adSize = -1;
		// Attributes are read from the app's own resource namespace; a missing adsize gives -1,
		// and missing string attributes give null.
		this.adSize = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "adsize", -1);
		this.publisherID = attrs.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "publisherID");
		this.customData = attrs.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "customdata");
		this.keyword = attrs.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "keyword");

		this.my = this;
		this.initJallaTixAdView(context);	
	}

	protected void finalize() throws Throwable{
		super.finalize();
		this.destoryAdView();
	}

	/**
	 * Set when the publisher ID or a manifest check fails; sendADRequest then returns without
	 * requesting.
	 */
	protected boolean  configError = false;
	public String getKeyword() {
		return keyword;
	}
	public void setJallaTixAdViewListener(IJallaTixAdViewListener listener) {
		this.listener = listener;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getCustomData() {
		return customData;
	}
	public void setCustomData(String customData) {
		this.customData = customData;
	}	

	/**
	 * The query in data is parsed and posted to sendHandler, so the web view calls run on the
	 * thread that constructed this view.
	 */
	public void runJavascript(String data){
		HashMap<String, String> params = JallaTixURIUtility.parserURIQuery(data);
		Message msg = new Message();
		msg.what = 0;
		msg.obj = params;
		sendHandler.sendMessage(msg);
	}
	Handler sendHandler= new Handler(){

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if(msg.what == 0){

				@SuppressWarnings("unchecked")
				HashMap<String, String> params = (HashMap<String, String>)msg.obj;		
				// The app info for "appurl" is passed to the page function named by "callback" in
				// both web views, so the page in either view gets it; for callback f the URL is
				// javascript:f('<app>').
				String app = JallaTixHtmlUtility.getApp(context, params.get("appurl") );
				if(frontWebView != null )
					frontWebView.loadUrl("javascript:"+params.get("callback")+"('"+app+"')");
				if(backWebView != null )
					backWebView.loadUrl("javascript:"+params.get("callback")+"('"+app+"')");
			}	
		}
	};

	protected void initJallaTixAdView(Context context) {

		this.setBackgroundColor(Color.TRANSPARENT);
		this.setAnimationCacheEnabled(true);

		JallaTixManager.getInstance().initJallaTixManager(context);

		webClient = new JallaTixAdWebClient();
		webClient.callback = new MobiSaegAdViewCallback();


		// Spaces are removed and letters lowercased, and the first ID seen becomes the shared
		// JallaTixAppInfo.publisherID while that is still empty.
		if (publisherID != null) {
			publisherID = publisherID.replace(" ", "");
			publisherID = publisherID.toLowerCase();
			if(JallaTixAppInfo.publisherID.equals("")){
				JallaTixAppInfo.publisherID = publisherID;
			}
		}

		adViewState = Default_State;
		actionQueue = new LinkedBlockingQueue<JallaTixAction>();
		actionCallback = new ADViewActionCallback();
		lpgActionCallback = new ADViewLPGActionCallback();
		// Bound to the main looper so results reported from other threads are handled on the UI
		// thread.
		mainHandler = new Handler(context.getMainLooper(),
				new ADViewHandlerCallback());

		// These sizes are doubled on screens of at least 640x960 and then passed through
		// filterPosterSize; for example, size 3 on a 720x1280 screen becomes 6 before filtering.
		if (adSize == 3 || adSize == 1
				|| adSize == 5 || adSize == 6 || adSize == 2 || adSize == 10) {
			if(JallaTixDeviceInfo.screenWidth >= 640&& JallaTixDeviceInfo.screenHeight >= 960){
				adSize = adSize * 2;				
			}
			adSize = JallaTixAdSize.filterPosterSize(adSize);

		}
		else if (adSize == -1) {
			adSize = JallaTixAdSize.getFixAdBanner();
		} 

		viewSwitcher = new ViewSwitcher(context);

		// The switcher is sized to the resolved ad size; the third argument is the gravity.
		LayoutParams params = new LayoutParams(JallaTixAdSize
				.getADWidth(adSize), JallaTixAdSize.getAdHeight(adSize),
				153);

		viewSwitcher.setLayoutParams(params);

		addView(viewSwitcher);

		// Any exception in the checks is swallowed, leaving the view without an error page.
		try {
			String errorHtml = null;
			boolean isMatch = false;
			// After normalization the ID must be exactly 32 lowercase letters or digits, so "AB
			// 12…" passes once its spaces are removed and 32 characters remain.
			if (publisherID == null)
				isMatch = false;
			else
				isMatch = publisherID.matches("[a-z0-9]{32}");
			if(!isMatch){
				String error = "您的MobiSage's Publish_ID格式不合法，请检查!"; 
				Log.e("JallaTix SDK", error);
				errorHtml = JallaTixHtmlUtility.replaceHTML(JallaTixAdSize.getADWidth(adSize),JallaTixAdSize.getAdHeight(adSize),error);		
				Log.e("JallaTix SDK",JallaTixAdSize.getADWidth(adSize)+" "+JallaTixAdSize.getAdHeight(adSize));
			}
			else {
				// An error page is produced when a check returns false; only one of the activity
				// or service errors is set, but the poster check for sizes 5 and 10 can overwrite
				// it.
				if (JallaTixAppInfo.jallaTixActivityNotFound(context) == false) {
					String error = "请在AndroidManifest注册com.jallatix.android.JallaTixActivity!"; 
					Log.e("JallaTix SDK", error);
					errorHtml = JallaTixHtmlUtility.replaceHTML(JallaTixAdSize.getADWidth(adSize),JallaTixAdSize.getAdHeight(adSize),error);				
				} else if (JallaTixAppInfo.jallaTixServiceNotFound(context) == false) {
					String error = "请在AndroidManifest注册com.jallatix.android.JallaTixApkService!"; 
					Log.e("JallaTix SDK", error);
					errorHtml = JallaTixHtmlUtility.replaceHTML(JallaTixAdSize.getADWidth(adSize),JallaTixAdSize.getAdHeight(adSize),error);
				} 
				if (adSize == 5 || adSize == 10) {
					if (JallaTixAppInfo.jallaTixPosterActivityNotFound(context) == false) {
						String error = "请在AndroidManifest注册com.jallatix.android.JallaTixAdPosterActivity!"; 
						Log.e("JallaTix SDK", error);
						errorHtml = JallaTixHtmlUtility.replaceHTML(JallaTixAdSize.getADWidth(adSize),JallaTixAdSize.getAdHeight(adSize),error);				 
					}
				}
			}
			Log.i("JallaTix SDK","SDK Version 5.3.1");
			Log.i("JallaTix SDK","Your JallaTix's Publish_ID is "+publisherID);
			// The error page is posted as a finished action (1000), so requestADFinish displays it
			// like an ad; removing it from actionQueue there finds nothing.
			if (errorHtml != null) {
				configError = true;
				JallaTixAction action = new JallaTixAction();
				action.result.putString("BannerHTML", errorHtml);
				Message msg = mainHandler
						.obtainMessage(1000);
				msg.obj = action;
				msg.sendToTarget();				
			}
		} catch (Exception e) {

		}	
	}

	/**
	 * Sends nothing on a configuration error; when the "adswitch" setting is off, the listener is
	 * told the view is hidden and adViewState stays unchanged.
	 */
	protected void sendADRequest() {
		if(this.configError)
			return;
		boolean ad_switch = (Boolean) JallaTixConfigureModule
				.getInstance().getConfigureData("adswitch");
		if (!ad_switch) {

			if (listener != null) {
				listener.onJallaTixAdViewHide(JallaTixAdView.this);
			}
			return;
		}

		// Blocks further requestADFromDE calls until the request errors or its ad finishes
		// loading.
		adViewState = Request_State;

		JallaTixAction action = new JallaTixAction();
		action.callback = actionCallback;
		action.params.putInt("AdSize", adSize);
		action.params.putString("PublisherID", publisherID);
		if(keyword != null){
			action.params.putString("Keyword", keyword);
		}
		else{
			// A null keyword is sent as an empty string.
			action.params.putString("Keyword", "");
		}

		action.params.putInt("NetworkState", JallaTixDeviceInfo
				.getNetWorkState(context));
		// Queued so that cancelOldAction or destoryAdView can withdraw it if no answer has
		// arrived.
		actionQueue.add(action);

		JallaTixAdModule.getInstance().pushJallaTixAction(
				1005,
				action);

	}

	/**
	 * Returns false when a request is already running, the view is stopped or invalid; returns
	 * true when a request was sent or deferred because the view is hidden.
	 */
	protected boolean requestADFromDE() {
		if (this.adViewState == Request_State || this.adViewState == Stop_State) {
			return false;
		}
		cancelOldAction();

		switch (checkAdViewValid()) {
		case AdView_Hiden:
			return true;
		case AdView_Invalid:
			destoryAdView();
			return false;
		case AdView_Visable:
			sendADRequest();
			return true;
		default:
			return false;
		}
	}
	/**
	 * Notifies the listener, withdraws queued actions, destroys both web views and drops
	 * references; a repeated call finds these fields null and skips those steps.
	 */
	public void  destoryAdView(){
		try{

			if (listener != null) {
				listener.onJallaTixAdViewClose(JallaTixAdView.this);
			}

			lpgActionCallback = null;
			actionCallback = null;

			if (actionQueue != null) {
				while (actionQueue.size() != 0) {
					JallaTixAction action = actionQueue.poll();
					JallaTixAdModule.getInstance().pushJallaTixAction(
							1007,
							action);
				}
				actionQueue.clear();
				actionQueue = null;
			}
			this.listener = null;
			this.webClient = null;

			if (viewSwitcher != null) {
				this.viewSwitcher.clearAnimation();
				this.viewSwitcher.removeAllViews();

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
			this.viewSwitcher = null;

			this.my = null;
			this.context = null;

			System.gc();	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Checks run in order: no context, the fixed sizes that are always visible, no children,
	 * Activity lifecycle, screen, the ad switch, and finally the view's own visibility.
	 */
	private int checkAdViewValid() {

		if (this.context == null){
			return AdView_Invalid;
		}
		if (adSize == 5
				|| adSize == 10
				|| adSize == 3 || adSize == 1
				|| adSize == 6 || adSize == 2) {
			return AdView_Visable;
		}
		// No children means destoryAdView has already removed the switcher.
		if (this.getChildCount() == 0){
			return AdView_Invalid;
		}
		
		Field field;
		boolean mIsResumed = true;
		boolean mIsDestoryed = false;
		
		// Reads the hosting Activity's private lifecycle flags via reflection
		try {
			Class<?> klass = context.getClass();
			// When the context is not an Activity, klass becomes null, getDeclaredField throws,
			// and the defaults (resumed, not destroyed) apply.
			while(!klass.getName().equals("android.app.Activity")){
				klass = klass.getSuperclass();
				if(klass == null)
					break;
			}
			field = klass.getDeclaredField("mResumed");
			field.setAccessible(true);
			mIsResumed = field.getBoolean(context);
			field = klass.getDeclaredField("mDestroyed");
			field.setAccessible(true);
			mIsDestoryed = field.getBoolean(context);
		} catch (Exception e) {

		}	
		if(mIsDestoryed == true){
			return AdView_Invalid;
		}
		if(mIsResumed == false){
			return AdView_Hiden;
		}
		
		PowerManager  powerManager = (PowerManager)(context.getSystemService(Context.POWER_SERVICE)); 
		if (powerManager.isScreenOn() == false){
			return AdView_Hiden;
		}
		
		boolean ad_Switch = (Boolean) JallaTixConfigureModule
		.getInstance().getConfigureData("adswitch");
		
		// With the switch off, both web views are torn down and the listener is told the view is
		// hidden, but only when a listener is set and an ad is showing.
		if (ad_Switch == false) {

			if (this.listener != null && this.frontWebView != null) {

				this.viewSwitcher.removeView(this.frontWebView);
				frontWebView.destroy();
				frontWebView = null;
				if (this.backWebView != null) {
					this.viewSwitcher.removeView(this.backWebView);
					this.backWebView.destroy();
					this.backWebView = null;
				}
				listener.onJallaTixAdViewHide(JallaTixAdView.this);
			}
			return AdView_Hiden;
		}

		if (this.getVisibility() == View.INVISIBLE
				|| this.getVisibility() == View.GONE) {

			// Here teardown needs all four references to be non-null; otherwise the views are kept
			// and only Hiden is returned.
			if (this.listener != null &&this.frontWebView != null &&this.viewSwitcher != null && backWebView != null) {

				this.viewSwitcher.removeView(this.frontWebView);
				frontWebView.destroy();
				frontWebView = null;
				if (this.backWebView != null) {
					this.viewSwitcher.removeView(this.backWebView);
					this.backWebView.destroy();
					this.backWebView = null;
				}
				listener.onJallaTixAdViewHide(JallaTixAdView.this);
			}
			return AdView_Hiden;
		}
		return AdView_Visable;

	}

	/**
	 * Each pending action loses its callback before it is withdrawn, so the module has no callback
	 * to report it to.
	 */
	private void cancelOldAction() {

		if (actionQueue != null) {
			while (actionQueue.size() != 0) {
				JallaTixAction action = actionQueue.poll();
				action.callback = null;
				JallaTixAdModule.getInstance().pushJallaTixAction(
						1007,
						action);
			}
		}
	}

	/**
	 * Finish and error are forwarded as messages 1000 and 1001 so they are handled on the main
	 * looper.
	 */
	private class ADViewActionCallback implements IJallaTixActionCallback {

		public void onJallaTixActionFinish(JallaTixAction action) {
			Message msg = mainHandler.obtainMessage(1000);
			msg.obj = action;
			msg.sendToTarget();
		}

		public void onJallaTixActionError(JallaTixAction action) {
			Message msg = mainHandler
					.obtainMessage(1001);
			msg.obj = action;
			msg.sendToTarget();
		}
	}

	/**
	 * Results for landing-page cache actions are forwarded as messages 1002 and 1003.
	 */
	private class ADViewLPGActionCallback implements IJallaTixActionCallback {

		public void onJallaTixActionFinish(JallaTixAction action) {
			Message msg = mainHandler.obtainMessage(1002);
			msg.obj = action;
			msg.sendToTarget();
		}

		public void onJallaTixActionError(JallaTixAction action) {
			Message msg = mainHandler.obtainMessage(1003);
			msg.obj = action;
			msg.sendToTarget();

		}
	}

	private class ADViewHandlerCallback implements Handler.Callback {

		/**
		 * Unknown codes return false so the Handler falls back to its own handling; exceptions are
		 * printed and the message still counts as handled.
		 */
		public boolean handleMessage(Message message) {
			try {
				switch (message.what) {
				case 1000: {

					JallaTixAction actionFinish = (JallaTixAction) message.obj;
					if (actionFinish != null) {
						my.requestADFinish(actionFinish);
					}
					break;
				}
				case 1001: {
					JallaTixAction actionError = (JallaTixAction) message.obj;
					if (actionError != null) {
						my.requestADError(actionError);
					}
					break;
				}
				case 1002: {
					JallaTixAction actionRF = (JallaTixAction) message.obj;
					if (actionRF != null) {
						my.requestLPGFinish(actionRF);
					}
					break;
				}
				case 1003: {
					JallaTixAction actionRE = (JallaTixAction) message.obj;
					if (actionRE!= null) {
						my.requestLPGError(actionRE);
					}
					break;
				}
				case 1004 : {
					if(my != null)
						my.onRefreshTaskTrigger();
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

	protected void onRefreshTaskTrigger() {
		requestADFromDE();
	}

	/**
	 * Fills style placeholders, for example fontSize "14" turns "size": "{#fontsize#}" into
	 * "size": "14". It then loads the HTML into the front view for the first ad and into the back
	 * view after that. The new ad shows only when onLoadAdFinish runs.
	 */
	protected void requestADFinish(JallaTixAction action) {

		String html = action.result.getString("BannerHTML");

		// Null or empty values leave the placeholder in place.
		if(this.fontSize != null && !"".equals(this.fontSize) && this.fontSize != ""){
			String oldFontStr = "\"size\": \"{#fontsize#}\"";
			String newFontStr = "\"size\": \""+fontSize+"\"";
			html = replace(html, oldFontStr, newFontStr);
		}
		if(this.fontColor != null && !"".equals(this.fontColor) && this.fontColor != ""){
			String oldFontStr = "\"color\": \"{#fontcolor#}\"";
			String newFontStr = "\"color\": \""+fontColor+"\"";
			html = replace(html, oldFontStr, newFontStr);
		}
		if(this.backgroundColor != null && !"".equals(this.backgroundColor) && this.backgroundColor != ""){
			String oldFontStr = "\"backgroundcolor\": \"{#backgroundcolor#}\"";
			String newFontStr = "\"backgroundcolor\": \""+backgroundColor+"\"";
			html = replace(html, oldFontStr, newFontStr);
		}
		
		html = JallaTixAdModuleHelper.replaceSDKParam(html,this.getCustomData(),this.publisherID);	
		
		actionQueue.remove(action);		
		
		try {

			if (frontWebView == null) {

				frontWebView = new JallaTixAdWebView(context, this, this.listener);
				frontWebView.getSettings().setSupportZoom(false);
				frontWebView.setBackgroundColor(Color.TRANSPARENT);
				frontWebView.setPublisherID(publisherID);
				frontWebView.setCustomData(this.customData);
				frontWebView.setWebViewClient(webClient);
				frontWebView.loadDataWithBaseURL("", html,
						"text/html", "UTF-8", "");
				if (listener != null) {
					listener.onJallaTixAdViewShow(JallaTixAdView.this);
				}

			} else {
				if (backWebView == null) {

					backWebView = new JallaTixAdWebView(context, this, this.listener);
					backWebView.setBackgroundColor(Color.TRANSPARENT);
					backWebView.setPublisherID(publisherID);
					backWebView.getSettings().setSupportZoom(false);
				}
				backWebView.setCustomData(this.customData);
				backWebView.setWebViewClient(webClient);
				backWebView.loadDataWithBaseURL("", html,
						"text/html", "UTF-8", "");
				if (listener != null) {
					listener.onJallaTixAdViewShow(JallaTixAdView.this);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A "LpgCache" list in the result starts a follow-up action, pushed with code 1006, using
		// the landing-page callback.
		if (action.result.containsKey("LpgCache")) {

			JallaTixAction lpgAction = new JallaTixAction();
			lpgAction.callback = lpgActionCallback;
			lpgAction.params.putStringArrayList("LpgCache", action.result
					.getStringArrayList("LpgCache"));
			this.actionQueue.add(lpgAction);

			JallaTixAdModule
					.getInstance()
					.pushJallaTixAction(
							1006,
							lpgAction);
		}
	}
	/**
	 * Replaces every occurrence of strFrom; for example, "a{x}b{x}" with "{x}"→"1" copies "a1",
	 * searches again from index 4, finds 5, appends "b1", and returns "a1b1". Null input gives
	 * null, and no match returns strSource itself.
	 */
	protected static String replace(String strSource, String strFrom, String strTo)
	{
		if (strSource == null)
			return null;
		int i = 0;
		if ((i = strSource.indexOf(strFrom, i)) >= 0)
		{
			char[] cSrc = strSource.toCharArray();
			char[] cTo = strTo.toCharArray();
			int len = strFrom.length();
			StringBuffer buf = new StringBuffer(cSrc.length);
			buf.append(cSrc, 0, i).append(cTo);
			i += len;
			int j = i;
			while ((i = strSource.indexOf(strFrom, i)) > 0)
			{
				buf.append(cSrc, j, i - j).append(cTo);
				i += len;
				j = i;
			}
			buf.append(cSrc, j, cSrc.length - j);
			return buf.toString();
		}
		return strSource;
	}

	private void requestADError(JallaTixAction action) {

		this.actionQueue.remove(action);
		// Resetting the state lets the next refresh send a new request.
		this.adViewState = Default_State;
		if (listener != null) {
			listener.onJallaTixAdViewError(JallaTixAdView.this);
		}
	}
	private void requestLPGFinish(JallaTixAction action) {
		this.actionQueue.remove(action);
	}

	private void requestLPGError(JallaTixAction action) {
		this.actionQueue.remove(action);
	}

	private class MobiSaegAdViewCallback implements IJallaTixAdWebViewCallback {

		/**
		 * Invoked through the web client's callback once a page load completes.
		 */
		public void onWebViewLoadFinish(WebView webView) {
			my.onLoadAdFinish();
		}
	}

	/**
	 * With no children, the first ad's front view is added and shown. With one child, the back
	 * view is added and displayed. With two, the display only flips to the back view. The front
	 * view's client is cleared so its later loads do not call back here.
	 */
	protected void onLoadAdFinish() {
		try {

			switch (this.viewSwitcher.getChildCount()) {
			case 0:

				viewSwitcher.addView(frontWebView);
				break;
			case 1:

				if (frontWebView != null && backWebView != null && viewSwitcher != null){
					frontWebView.setWebViewClient(null);
					viewSwitcher.addView(backWebView);
					viewSwitcher.setDisplayedChild(viewSwitcher
							.indexOfChild(backWebView));
				}
				break;
			default:

				if (frontWebView != null && backWebView != null && viewSwitcher != null){
					frontWebView.setWebViewClient(null);
					viewSwitcher.setDisplayedChild(viewSwitcher
							.indexOfChild(backWebView));
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		switchAdView();
	}

	/**
	 * Resets the state, then swaps the roles so the shown view becomes front, and clears the now
	 * hidden view, which will load the next ad; with no back view yet, nothing is swapped.
	 */
	protected void switchAdView() {

		this.adViewState = Default_State;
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
