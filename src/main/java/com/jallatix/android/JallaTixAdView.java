/*
 * Abstract ad view that requests ad HTML through a shared module, loads it into one of two web
 * views and flips between them in a view switcher. sendADRequest queues an action carrying the
 * view's size, orientation, display type and keyword, and pushes it with code 1005. The module
 * reports back through action callbacks that post codes 1000 to 1003 to mainHandler, so
 * requestADFinish and requestADError run on the main looper. requestADFinish fills template
 * placeholders and loads the page, first into the front view and later into the back view; the web
 * client's load-finished callback then adds the page to the switcher and swaps front and back.
 * actionQueue holds the in-flight actions so cancelOldAction and onDestroy can push code 1007 for
 * each; after onDestroy nulls the context, checkAdViewValid reports the view invalid.
 */
package com.jallatix.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * <ul>
 * <li>
 * ClassName: JallaTixAdView.java</li>
 * <li>
 * ClassDescription: banner adview接口</li>
 */
abstract class JallaTixAdView extends FrameLayout {

	/**
	 * <p>方向变量</p>
	 */
	static final byte ORIENTATION_NONE = 0;
	/**
	 * Stored in mScreenOrientation, sent as the ScreenOrientation request parameter and passed as
	 * text to replaceSDKParam; the attribute constructor and the three-argument constructor both
	 * use ORIENTATION_NONE.
	 */
	public static final byte ORIENTATION_PORTRAIT = 1;
	public static final byte ORIENTATION_LANDSCAPE = 2;

	/**
	 * AffiliateId默认为1
	 */
	static final int AFFILIATE_ID_DEFAULT = 1;

	/**
	 * AffiliateSourceType默认为1
	 */
	static final int AFFILIATE_SOURCE_TYPE_DEFAULT = 1;

	/**
	 * Only DISPLAY_TYPE_FLOT_WINDOW and DISPLAY_TYPE_SPLASH_SCREEN change behaviour here: they
	 * make the switcher fill its parent and skip the child, lifecycle and visibility checks in
	 * checkAdViewValid. The value is also sent as DisplayType.
	 */
	static final int DISPLAY_TYPE_BANNER = 0;
	static final int DISPLAY_TYPE_FLOT_WINDOW = 1;
	static final int DISPLAY_TYPE_SPLASH_SCREEN = 2;
	static final int DISPLAY_TYPE_NOTIFICATION = 3;
	static final int DISPLAY_TYPE_POPUP = 4;

	/**
	 * Results of checkAdViewValid; requestADFromDE destroys the view, skips the request or sends
	 * it depending on which one comes back.
	 */
	static final int AdView_Invalid = -1;
	static final int AdView_Hiden = 0;
	static final int AdView_Visable = 1;

	/**
	 * Request-phase values that share adViewState with the visibility constants, so Default_State
	 * and AdView_Hiden are both 0. While adViewState is Request_State or Stop_State,
	 * requestADFromDE sends nothing.
	 */
	static final int Stop_State = -1;
	static final int Default_State = 0;
	static final int Request_State = 1;

	/**
	 * Passed to the template as "0" when true and "1" when false; every constructor sets it to
	 * true.
	 */
	protected boolean mShowCloseBtn;
	/**
	 * mRequestStartTime is stamped in sendADRequest, and requestADFinish stores the elapsed
	 * milliseconds in mSdkRequestTime so the page receives them.
	 */
	protected long mRequestStartTime;
	protected long mSdkRequestTime;
	/**
	 * Holds milliseconds after requestADFinish: seconds from the splash config's
	 * impressiontimeout, default 6, times 1000.
	 */
	protected long mImpressionTimeout;
	protected long mContentType;
	protected int mActionType;
	/**
	 * Stays 1 unless the three- or four-argument constructor supplies another value; sent as
	 * AffiliateId and AffiliateSourceType.
	 */
	protected int mAffiliateId = AFFILIATE_ID_DEFAULT;
	protected int mAffiliateSourceType = AFFILIATE_SOURCE_TYPE_DEFAULT;
	protected byte mScreenOrientation = ORIENTATION_NONE;
	/**
	 * -1 until assigned; sent unchanged as AdWidth and AdHeight in each request.
	 */
	protected int mAdWidth = -1;
	protected int mAdHeight = -1;
	/**
	 * Used as the switcher's layout size in initJallaTixAdView; -1 is the value of MATCH_PARENT,
	 * so by default the switcher fills this view.
	 */
	protected int mRealWidth = -1;
	protected int mRealHeight = -1;
	/**
	 * Holds both request-phase and visibility constants; switchAdView and requestADError set it
	 * back to AdView_Hiden so the next refresh can send again.
	 */
	protected int adViewState;
	protected int mDisplayType;
	/**
	 * <p>AdView上下文</p>
	 */
	protected Context context;

	/**
	 * <p>广告视图主线程Handler</p>
	 */
	protected Handler mainHandler;

	/**
	 * <p>广告视图容器对象</p>
	 */
	protected ViewSwitcher viewSwitcher;

	/**
	 * <p>广告视图事件监听器</p>
	 */
	protected ADViewActionCallback actionCallback;

	/**
	 * <p>广告视图事件监听器</p>
	 */
	protected ADViewLPGActionCallback lpgActionCallback;
	/**
	 * <p>服务请求事件队列</p>
	 */
	protected LinkedBlockingQueue<JallaTixAction> actionQueue;
	/**
	 * <p>广告视图对象</p>
	 */
	protected JallaTixAdWebView frontWebView;
	/**
	 * <p>广告视图对象</p>
	 */
	protected JallaTixAdWebView backWebView;
	/**
	 * <p>广告视图客户端</p>
	 */
	protected JallaTixAdWebClient webClient;

	/**
	 * Receives show, hide, error and close events; onDestroy reports close before clearing it.
	 */
	protected IJallaTixAdViewListener mListener;

	/**
	 * Both can come from the customdata and keyword XML attributes in the app's own res namespace;
	 * Keyword is sent as an empty string when null.
	 */
	private String mKeyword;
	private String mCustomData;

	// 模板定制
	/**
	 * 广告字体大小
	 */
	protected String fontSize;
	/**
	 * 广告字体颜色
	 */
	protected String fontColor;
	/**
	 * 广告背景颜色
	 */
	protected String backgroundColor;

	protected int width;
	protected int height;

	protected JallaTixAdView(Context context, int affiliateId, int affiliateSourceType) {
		this(context, affiliateId, affiliateSourceType, ORIENTATION_NONE);
	}

	/**
	 * Only stores settings; initJallaTixAdView must still run before any request, since it creates
	 * the queue, handlers and switcher.
	 */
	protected JallaTixAdView(Context context, int affiliateId, int affiliateSourceType, byte orientation) {
		super(context);
		this.context = context;
		this.mAffiliateId = affiliateId;
		this.mAffiliateSourceType = affiliateSourceType;
		this.mScreenOrientation = orientation;
		mShowCloseBtn = true;
	}

	/**
	 * Attributes are read from the namespace made of the Android res prefix plus the app's package
	 * name, so layouts must declare them under that namespace.
	 */
	protected JallaTixAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.mCustomData = attrs.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(),
				"customdata");
		this.mKeyword = attrs.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(),
				"keyword");
		this.mAffiliateId = AFFILIATE_ID_DEFAULT;
		this.mAffiliateSourceType = AFFILIATE_SOURCE_TYPE_DEFAULT;
		this.mScreenOrientation = ORIENTATION_NONE;
		mShowCloseBtn = true;
	}

	protected String mWindowColor = "#00000000";

	/**
	 * Prepends '#', so callers pass hex digits only, for example "80000000". If parsing throws,
	 * bgColor stays 0, fully transparent; the colour is set on the root of the view hierarchy, not
	 * on this view.
	 */
	public void setWindowColor(String color) {
		mWindowColor = "#" + color;
		int bgColor=0;
		try{
			bgColor=Color.parseColor(mWindowColor);
		}catch(Exception e){}
		this.getRootView().setBackgroundColor(bgColor);
	}

	/**
	 * Set by showErrorForDev; once true, sendADRequest returns at once for the rest of this view's
	 * life.
	 */
	protected boolean configError = false;

	public String getKeyword() {
		return mKeyword;
	}

	void setJallaTixAdViewListener(IJallaTixAdViewListener listener) {
		this.mListener = listener;
	}

	public void setKeyword(String keyword) {
		this.mKeyword = keyword;
	}

	public String getCustomData() {
		return mCustomData;
	}

	int getRealWidth() {
		return mRealWidth;
	}

	int getRealHeight() {
		return mRealHeight;
	}

	public void setCustomData(String customData) {
		this.mCustomData = customData;
	}

	/**
	 * Parses data as a URI query, whose appurl and callback keys are read later, and hands the map
	 * to sendHandler so the lookup and the JavaScript call run on sendHandler's thread rather than
	 * the caller's.
	 */
	public void runJavascript(String data) {
		HashMap<String, String> params = JallaTixURIUtility.parserURIQuery(data);
		Message msg = new Message();
		msg.what = 0;
		msg.obj = params;
		sendHandler.sendMessage(msg);
	}

	/**
	 * <p>查询应用信息后回调页面中的js函数</p>
	 */
	Handler sendHandler = new Handler() {
		// Created with the default Handler constructor, so messages run on the looper of the
		// thread that built the view.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> params = (HashMap<String, String>) msg.obj;
				// Looks up app information for appurl and calls the page function named by
				// callback with it as a quoted string, in both web views so whichever is showing
				// receives it.
				String app = JallaTixHtmlUtility.getApp(JallaTixAdView.this.context, params.get("appurl"));
				if (JallaTixAdView.this.frontWebView != null) {
					JallaTixAdView.this.frontWebView.loadUrl("javascript:" + params.get("callback") + "('" + app + "')");
				}
				if (JallaTixAdView.this.backWebView != null) {
					JallaTixAdView.this.backWebView.loadUrl("javascript:" + params.get("callback") + "('" + app + "')");
				}
			}
		}
	};

	/**
	 * Order matters: initPid runs before the publisher ID check, the handler and queue exist
	 * before any request, and the switcher becomes this view's child, which checkAdViewValid needs
	 * since no children means invalid. A failed check returns early but leaves all fields set;
	 * configError then blocks requests.
	 */
	protected void initJallaTixAdView(Context context) {
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setAnimationCacheEnabled(true);
		initPid(context);
		this.webClient = new JallaTixAdWebClient();
		this.webClient.callback = new MobiSaegAdViewCallback();
		this.adViewState = AdView_Hiden;
		this.actionQueue = new LinkedBlockingQueue<JallaTixAction>();
		this.actionCallback = new ADViewActionCallback();
		this.lpgActionCallback = new ADViewLPGActionCallback();
		// mainHandler runs on the main looper, so results posted from the ad module reach
		// requestADFinish and the other handlers on the UI thread.
		this.mainHandler = new Handler(context.getMainLooper(),new ADViewHandlerCallback());
		this.viewSwitcher = new ViewSwitcher(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getViewWidth(mRealWidth), getViewHeight(mRealHeight), 153);
		viewSwitcher.setLayoutParams(params);
		addView(viewSwitcher);
		try {
			boolean isMatch = false;
			// The publisher ID must be exactly 32 lowercase letters or digits; an empty one fails
			// as well.
			if (TextUtils.isEmpty(JallaTixAppInfo.publisherID)) {
				isMatch = false;
			} else {
				isMatch = JallaTixAppInfo.publisherID.matches("[a-z0-9]{32}");
			}
			if (isMatch == false) {
				showErrorForDev("您的MobiSage's Publish_ID格式不合法，请检查!");
				return;
			}
			isMatch = (JallaTixAppInfo.jallaTixActivityNotFound(context) == false);
			if (isMatch) {
				showErrorForDev("请在AndroidManifest注册com.jallatix.android.JallaTixActivity!");
				return;
			}
			isMatch = (JallaTixAppInfo.jallaTixServiceNotFound(context) == false);
			if (isMatch) {
				showErrorForDev("请在AndroidManifest注册com.jallatix.android.JallaTixApkService!");
				return;
			}
			Log.i("JallaTix SDK", "SDK Version 5.5.5d5dc86586c75c24f82b119bb7c70ae1ada439448");
			Log.i("JallaTix SDK", "Your JallaTix's Publish_ID is " + JallaTixAppInfo.publisherID);
		} catch (Exception e) {
		}
	}

	protected int getViewWidth(int width) {
		if (this.mDisplayType == DISPLAY_TYPE_FLOT_WINDOW || this.mDisplayType == DISPLAY_TYPE_SPLASH_SCREEN) {
			return LayoutParams.FILL_PARENT;
		}
		return width;
	}

	protected int getViewHeight(int height) {
		if (this.mDisplayType == DISPLAY_TYPE_FLOT_WINDOW || this.mDisplayType == DISPLAY_TYPE_SPLASH_SCREEN) {
			return LayoutParams.FILL_PARENT;
		}
		return height;
	}

	/**
	 * Shows a long toast, logs the message as an error and sets configError, which stops all later
	 * requests from this view.
	 */
	private void showErrorForDev(String errorMsg) {
		configError = true;
		Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
		Log.e("JallaTix SDK", errorMsg);
	}

	/**
	 * adswitch from the config module is read as a Boolean; when it is false the listener is told
	 * to hide and no request is made. Otherwise the action is queued before being pushed with code
	 * 1005, so cancelOldAction and onDestroy can find it.
	 */
	protected void sendADRequest() {
		if (configError) {
			return ;
		}
		if (false == ((Boolean) JallaTixConfigureModule.getInstance().getConfigureData("adswitch")).booleanValue()) {
			if (this.mListener != null) {
				this.mListener.onJallaTixAdViewHide(this);
			}
			return;
		}
		this.adViewState = Request_State;
		this.mRequestStartTime = System.currentTimeMillis();
		JallaTixAction action = new JallaTixAction();
		action.callback = this.actionCallback;
		action.params.putInt("AdWidth", this.mAdWidth);
		action.params.putInt("AdHeight", this.mAdHeight);
		action.params.putString("PublisherID", JallaTixAppInfo.publisherID);
		action.params.putInt("AffiliateId", this.mAffiliateId);
		action.params.putInt("AffiliateSourceType", this.mAffiliateSourceType);
		action.params.putByte("ScreenOrientation", this.mScreenOrientation);
		// Density goes as text, for example 2.0f becomes "2.0".
		action.params.putString("ScreenDensity", String.valueOf(this.getResources().getDisplayMetrics().density));
		action.params.putInt("DisplayType", this.mDisplayType);
		action.params.putLong("ContentType", this.mContentType);
		action.params.putInt("ActionType", this.mActionType);
		action.params.putString("Keyword", this.mKeyword == null ? "" : this.mKeyword);
		action.params.putInt("NetworkState", JallaTixDeviceInfo.getNetWorkState(this.context));
		this.actionQueue.add(action);
		// 1005: 请求广告信息
		JallaTixAdModule.getInstance().pushJallaTixAction(1005, action);
	}

	/**
	 * Returns false while a request runs, when stopped, or when the view turned invalid, in which
	 * case it destroys itself; returns true both when hidden, without sending, and after sending.
	 * Queued actions are cancelled before the validity check even if no new request follows.
	 */
	protected boolean requestADFromDE() {
		if (this.adViewState == Request_State || this.adViewState == Stop_State) {
			return false;
		}
		cancelOldAction();
		switch (checkAdViewValid()) {
		case AdView_Invalid:
			this.onDestroy();
			return false;
		case AdView_Hiden:
			return true;
		case AdView_Visable:
			sendADRequest();
			return true;
		}
		return false;
	}

	/**
	 * Tears down in order: tells the listener, drops callbacks, pushes code 1007 for each queued
	 * action, destroys both web views, removes this view from its parent and nulls context. Each
	 * step checks for null, so a second call does little; an exception is printed and skips the
	 * remaining steps.
	 */
	void onDestroy() {
		try {
			if (this.mListener != null) {
				this.mListener.onJallaTixAdViewClose(this);
			}
			this.lpgActionCallback = null;
			this.actionCallback = null;
			if (this.actionQueue != null) {
				while (actionQueue.size() != 0) {
					JallaTixAction action = actionQueue.poll();
					// 1007: 取消请求
					JallaTixAdModule.getInstance().pushJallaTixAction(1007, action);
				}
				this.actionQueue.clear();
				this.actionQueue = null;
			}
			this.mListener = null;
			this.webClient = null;
			if (this.viewSwitcher != null) {
				this.viewSwitcher.clearAnimation();
				this.viewSwitcher.removeAllViews();
			}
			if (this.frontWebView != null) {
				this.frontWebView.destroy();
				this.frontWebView = null;
			}

			if (this.backWebView != null) {
				this.backWebView.destroy();
				this.backWebView = null;
			}
			removeAllViews();
			if (this.getParent() != null) {
				ViewGroup viewGroup = (ViewGroup) this.getParent();
				viewGroup.removeView((View) this);
			}
			viewSwitcher = null;
			context = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Public entry point that runs onDestroy.
	 */
	public void destoryAdView(){
		this.onDestroy();
	}

	/**
	 * Checks in order: no context gives invalid; floating-window and splash types are always
	 * visible; no children gives invalid; a destroyed activity gives invalid; not resumed or
	 * screen off gives hidden; adswitch off or the view INVISIBLE or GONE gives hidden, first
	 * discarding the web views and telling the listener; otherwise visible.
	 */
	private int checkAdViewValid() {
		if (this.context == null) {
			return AdView_Invalid;
		}
		if (this.mDisplayType == DISPLAY_TYPE_FLOT_WINDOW || this.mDisplayType == DISPLAY_TYPE_SPLASH_SCREEN) {
			return AdView_Visable;
		}
		int childCount = this.getChildCount();
		if (childCount == 0) {
			return AdView_Invalid;
		}
		boolean isResumed = true;
		boolean isDestroyed = false;
		try {
			// Walks the context's class chain up to android.app.Activity and reads its private
			// mResumed and mDestroyed fields by reflection. If the context is not an Activity or a
			// field cannot be read, the exception is swallowed and the defaults, resumed and not
			// destroyed, stand.
			Class<?> classInfo = context.getClass();
			while (!classInfo.getName().equals("android.app.Activity")) {
				classInfo = classInfo.getSuperclass();
				if (classInfo == null) {
					break;
				}
			}
			Field field = classInfo.getDeclaredField("mResumed");
			field.setAccessible(true);
			isResumed = field.getBoolean(context);
			field = classInfo.getDeclaredField("mDestroyed");
			field.setAccessible(true);
			isDestroyed = field.getBoolean(context);
		} catch (Exception e) {
		}
		if (isDestroyed) {
			return AdView_Invalid;
		}
		if (false == isResumed) {
			return AdView_Hiden;
		}
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A screen that is off counts as hidden, so no request is sent until it is on again.
		if (false == powerManager.isScreenOn()) {
			return AdView_Hiden;
		}
		// Discarding the front view means the next finished request builds a fresh front view in
		// requestADFinish.
		if (false == ((Boolean) JallaTixConfigureModule.getInstance().getConfigureData("adswitch")).booleanValue()) {
			if (this.mListener != null && this.frontWebView != null) {
				this.viewSwitcher.removeView(this.frontWebView);
				this.frontWebView.destroy();
				this.frontWebView = null;
				if (this.backWebView != null) {
					this.viewSwitcher.removeView(this.backWebView);
					this.backWebView.destroy();
					this.backWebView = null;
				}
				this.mListener.onJallaTixAdViewHide(this);
			}
			return AdView_Hiden;
		}
		if (this.getVisibility() == View.INVISIBLE || this.getVisibility() == View.GONE) {
			if (this.mListener != null && this.frontWebView != null
					&& this.viewSwitcher != null) {
					if (this.backWebView != null) {
						this.viewSwitcher.removeView(this.frontWebView);
						this.frontWebView.destroy();
						this.frontWebView = null;
						if (this.backWebView != null) {
							this.viewSwitcher.removeView(this.backWebView);
							this.backWebView.destroy();
							this.backWebView = null;
						}
						this.mListener.onJallaTixAdViewHide(this);
					}
			}
			return AdView_Hiden;
		}

		return AdView_Visable;
	}

	/**
	 * Empties actionQueue, clearing each action's callback before pushing it with code 1007, so
	 * the cancelled action no longer refers to this view's callback.
	 */
	private void cancelOldAction() {
		if (this.actionQueue != null) {
			while (actionQueue.size() != 0) {
				JallaTixAction action = actionQueue.poll();
				action.callback = null;
				JallaTixAdModule.getInstance().pushJallaTixAction(1007, action);
			}
		}
	}

	/**
	 * Runs for message 1004 on mainHandler and goes through the same checks as any other request.
	 */
	protected void onRefreshTaskTrigger() {
		this.requestADFromDE();
	}

	/**
	 * Called by requestADFinish after mSdkRequestTime and mImpressionTimeout are updated, so the
	 * page receives this request's timing; numeric values are passed as decimal strings.
	 */
	protected String replaceSDKParam(String html) {
		html = JallaTixAdModuleHelper.replaceSDKParam(html, getCustomData(), JallaTixAppInfo.publisherID, String
				.valueOf(this.mDisplayType), String.valueOf(this.mSdkRequestTime), String
				.valueOf(this.mImpressionTimeout), String.valueOf(mScreenOrientation), this.mShowCloseBtn == true ? "0"
				: "1");
		return html;
	}

	/**
	 * Runs on the main thread for message 1000. The first ad goes into a new front view; later ads
	 * go into the back view, created once and reused, so the front keeps showing until the back
	 * finishes loading. A LpgCache list in the result starts a separate action pushed with code
	 * 1006.
	 */
	protected void requestADFinish(JallaTixAction action) {
		String html = action.result.getString("BannerHTML");
		
		//模板定制
		//字体大小
		if(fontSize!=null && !"".equals(fontSize)&& fontSize!=""){
			String fontSizeOld="\"size\": \"{#fontsize#}\"";
			String fontSizeNew = "\"size\": \""+this.fontSize+"\"";
			html = replace(html,fontSizeOld,fontSizeNew);
		}
		//字体颜色
		if(fontColor!=null && !"".equals(fontColor)&& fontColor!=""){
			String fontColorOld="\"color\": \"{#fontcolor#}\"";
			String fontColorNew = "\"color\": \""+this.fontColor+"\"";
			html = replace(html,fontColorOld,fontColorNew);
		}
		//背景颜色
		if(backgroundColor!=null && !"".equals(backgroundColor)&& backgroundColor!=""){
			String bcColorOld="\"backgroundcolor\": \"{#backgroundcolor#}\"";
			String bcColorNew = "\"backgroundcolor\": \""+this.backgroundColor+"\"";
			html = replace(html,bcColorOld,bcColorNew);
		}
		// Example: a request that took 850 ms stores 850; a splash config with impressiontimeout 3
		// gives 3000, and without one the value is 6000.
		mSdkRequestTime = System.currentTimeMillis() - mRequestStartTime;
		mImpressionTimeout = 6;
		JSONObject splash = (JSONObject) JallaTixConfigureModule.getInstance().getConfigureData("splash");
		if (splash != null && splash.has("impressiontimeout")) {
			mImpressionTimeout = splash.optLong("impressiontimeout", mImpressionTimeout);
		}
		mImpressionTimeout *= 1000;
		html = this.replaceSDKParam(html);
		// Taken off the queue before loading, so cancelOldAction and onDestroy no longer push a
		// cancel for a request that has already answered.
		actionQueue.remove(action);
		try {
			if (this.frontWebView == null) {
				this.frontWebView = new JallaTixAdWebView(this.context, this, mListener);
				this.frontWebView.getSettings().setSupportZoom(false);
				this.frontWebView.setBackgroundColor(Color.TRANSPARENT);
				this.frontWebView.setPublisherID(JallaTixAppInfo.publisherID);
				this.frontWebView.setCustomData(this.mCustomData);
				frontWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
			} else {
				if (this.backWebView == null) {
					this.backWebView = new JallaTixAdWebView(this.context, this, mListener);
					this.backWebView.setBackgroundColor(Color.TRANSPARENT);
					this.backWebView.setPublisherID(JallaTixAppInfo.publisherID);
					this.backWebView.getSettings().setSupportZoom(false);
				}
				this.backWebView.setCustomData(this.mCustomData);
				this.backWebView.setWebViewClient(this.webClient);
				backWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
			}
			this.frontWebView.setWebViewClient(this.webClient);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (action.result.containsKey("LpgCache")) {
			JallaTixAction lpgAction = new JallaTixAction();
			lpgAction.callback = this.lpgActionCallback;
			lpgAction.params.putStringArrayList("LpgCache", action.result.getStringArrayList("LpgCache"));
			actionQueue.add(lpgAction);
			// 1006: 缓存落地页
			JallaTixAdModule.getInstance().pushJallaTixAction(1006, lpgAction);
		}
	}
	
	/**
	 * 字符串replace的补充函数，将strSource中的strFrom全部用strTo代替，不使用正则表达式
	 */
	protected static String replace(String strSource, String strFrom, String strTo) {
		// Literal, non-regex replace of every occurrence; returns strSource itself when strFrom is
		// absent and null for null input. Example: replace("a-b-c", "-", "+") copies "a", appends
		// "+", finds the next "-" at 3, appends "b+", then the tail "c", giving "a+b+c".
		if (strSource == null) {
			return null;
		}
		int i = 0;
		if ((i = strSource.indexOf(strFrom, i)) >= 0) {
			char[] cSrc = strSource.toCharArray();
			char[] cTo = strTo.toCharArray();
			int len = strFrom.length();
			StringBuffer buf = new StringBuffer(cSrc.length);
			buf.append(cSrc, 0, i).append(cTo);
			i += len;
			int j = i;
			while ((i = strSource.indexOf(strFrom, i)) > 0) {
				buf.append(cSrc, j, i - j).append(cTo);
				i += len;
				j = i;
			}
			buf.append(cSrc, j, cSrc.length - j);
			return buf.toString();
		}
		return strSource;
	}

	/**
	 * Resets adViewState so requestADFromDE accepts the next refresh, then reports the error to
	 * the listener.
	 */
	private void requestADError(JallaTixAction action) {
		this.actionQueue.remove(action);
		this.adViewState = AdView_Hiden;
		if (this.mListener != null) {
			this.mListener.onJallaTixAdViewError(this);
		}
	}

	/**
	 * Dispatches module results on the main looper: 1000 and 1001 for ad requests, 1002 and 1003
	 * for landing-page caching, 1004 to refresh. Unknown codes return false; an exception is
	 * printed and the message still counts as handled.
	 */
	private class ADViewHandlerCallback implements Handler.Callback {
		public boolean handleMessage(Message message) {
			try {
				switch (message.what) {
				case 1000: // 请求完成
					JallaTixAction actionFinish = (JallaTixAction) message.obj;
					if (actionFinish != null) {
						requestADFinish(actionFinish);
					}
					break;
				case 1001: // 请求失败
					JallaTixAction actionError = (JallaTixAction) message.obj;
					if (actionError != null) {
						requestADError(actionError);
					}
					break;
				case 1002: // 落地页缓存完成
					JallaTixAction actionRF = (JallaTixAction) message.obj;
					if (actionRF != null) {
						requestLPGFinish(actionRF);
					}
					break;
				case 1003: // 落地页缓存失败
					JallaTixAction actionRE = (JallaTixAction) message.obj;
					if (actionRE != null) {
						requestLPGError(actionRE);
					}
					break;
				case 1004: // 刷新广告
					onRefreshTaskTrigger();
					break;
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
	 * Posts finish and error as 1000 and 1001 to mainHandler, moving them onto the main thread
	 * from whatever thread the module calls.
	 */
	private class ADViewActionCallback implements IJallaTixActionCallback {
		public void onJallaTixActionFinish(JallaTixAction action) {
			Message msg = JallaTixAdView.this.mainHandler
					.obtainMessage(1000);
			msg.obj = action;
			msg.sendToTarget();
		}

		public void onJallaTixActionError(JallaTixAction action) {
			Message msg = JallaTixAdView.this.mainHandler
					.obtainMessage(1001);
			msg.obj = action;
			msg.sendToTarget();
		}
	}

	/**
	 * Same as ADViewActionCallback but with 1002 and 1003, whose handlers only take the action off
	 * actionQueue.
	 */
	private class ADViewLPGActionCallback implements IJallaTixActionCallback {
		public void onJallaTixActionFinish(JallaTixAction action) {
			Message msg = JallaTixAdView.this.mainHandler
					.obtainMessage(1002);
			msg.obj = action;
			msg.sendToTarget();
		}

		public void onJallaTixActionError(JallaTixAction action) {
			Message msg = JallaTixAdView.this.mainHandler
					.obtainMessage(1003);
			msg.obj = action;
			msg.sendToTarget();
		}
	}

	/**
	 * Called when a page finishes loading: it detaches the client from that web view, tells the
	 * listener the ad is shown and then puts the page into the switcher.
	 */
	private class MobiSaegAdViewCallback implements IJallaTixAdWebViewCallback {
		public void onWebViewLoadFinish(WebView webView) {
			webView.setWebViewClient(null);
			if (JallaTixAdView.this.mListener != null) {
				JallaTixAdView.this.mListener.onJallaTixAdViewShow(JallaTixAdView.this);
			}
			JallaTixAdView.this.onLoadAdFinish();
		}
	}

	/**
	 * With no children the first front view is added; with one, the back view is added and shown;
	 * with two, the back view is shown again. switchAdView then swaps the references, so the view
	 * just shown becomes frontWebView.
	 */
	protected void onLoadAdFinish() {
		try {
		switch (viewSwitcher.getChildCount()) {
		case 0:
			viewSwitcher.addView(frontWebView);
			break;
		case 1:
			if(frontWebView != null && backWebView != null && viewSwitcher != null){
			frontWebView.setWebViewClient(null);
			viewSwitcher.addView(backWebView);
			viewSwitcher.setDisplayedChild(viewSwitcher.indexOfChild(backWebView));
			}
			break;
		default:
			if(frontWebView != null && backWebView != null && viewSwitcher != null){
			frontWebView.setWebViewClient(null);
			viewSwitcher.setDisplayedChild(viewSwitcher.indexOfChild(backWebView));
			}
			break;
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		switchAdView();
	}

	/**
	 * Sets adViewState back to AdView_Hiden so the next refresh can send. When two views exist,
	 * the old front view is cleared, cache included, and reused as the back view by the next
	 * requestADFinish.
	 */
	protected void switchAdView() {
		adViewState = AdView_Hiden;
		if (backWebView != null) {
			JallaTixAdWebView temp = frontWebView;
			frontWebView = backWebView;
			backWebView = temp;
			backWebView.clearCache(true);
			backWebView.destroyDrawingCache();
			backWebView.clearView();
		}
	}

	/**
	 * Landing-page results only need removing from actionQueue; success and failure are handled
	 * the same way.
	 */
	private void requestLPGFinish(JallaTixAction action) {
		this.actionQueue.remove(action);
	}

	private void requestLPGError(JallaTixAction action) {
		this.actionQueue.remove(action);
	}
	
	/**
	 * <p>初始化pid</p>
	 */
	private void initPid(Context context){
		// Falls back to the pid value in the private JallaTix shared preferences when no publisher
		// ID is set; if none is stored it stays empty and the format check in initJallaTixAdView
		// rejects it.
		if(TextUtils.isEmpty(JallaTixAppInfo.publisherID)){
			SharedPreferences preferences = context.getSharedPreferences("JallaTix", Context.MODE_PRIVATE);
			JallaTixAppInfo.publisherID=preferences.getString("pid", "");			
		}
	}
}
