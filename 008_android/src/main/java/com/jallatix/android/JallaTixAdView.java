/*
 * Base ad-slot view that fetches ad HTML through queued request actions and shows it in two web
 * views that take turns inside a ViewSwitcher. requestADFromDE checks adViewState and
 * checkAdViewValid, then sendADRequest queues a JallaTixAction. The action's callbacks post
 * messages 1000 to 1003 to mainHandler, and MessageCallback routes them on the main looper to the
 * finish, error and landing-page handlers. requestADFinish fills the HTML template and loads it
 * into frontWebView the first time and into backWebView after that. When the page reports ready,
 * onLoadAdFinish shows it and switchAdView swaps the two references. initJallaTixAdView must run
 * before any request, because it creates the queue, the handler, the callbacks and the switcher.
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * 广告视图基类
 */
abstract class JallaTixAdView extends FrameLayout {

	/**
	 * 广告位横竖屏设置常量
	 */
	static final byte ORIENTATION_NONE = 0;
	/**
	 * Sent as the "ScreenOrientation" byte of each request and written into the ad template;
	 * ORIENTATION_NONE is the default.
	 */
	public static final byte ORIENTATION_PORTRAIT = 1;
	public static final byte ORIENTATION_LANDSCAPE = 2;
	
	static final int AFFILIATE_ID_DEFAULT = 1;
	
	static final int AFFILIATE_SOURCE_TYPE_DEFAULT = 1;
	
	/**
	 * Float-window and splash-screen types get a -1 (MATCH_PARENT) switcher size and skip the
	 * on-screen checks in checkAdViewValid.
	 */
	static final int DISPLAY_TYPE_BANNER = 0;
	static final int DISPLAY_TYPE_FLOT_WINDOW = 1;
	static final int DISPLAY_TYPE_SPLASH_SCREEN = 2;
	static final int DISPLAY_TYPE_NOTIFICATION = 3;
	static final int DISPLAY_TYPE_POPUP = 4;

	/**
	 * Results of checkAdViewValid, which requestADFromDE maps to destroy, skip or send.
	 */
	static final int AdView_Invalid = -1;
	static final int AdView_Hiden = 0;
	static final int AdView_Visable = 1;
	
	/**
	 * Values of adViewState; requestADFromDE starts nothing while the state is Request_State or
	 * Stop_State.
	 */
	static final int Stop_State = -1;
	static final int Default_State = 0;
	static final int Request_State = 1;
	
	/**
	 * 广告位请求附加参数
	 */
	protected int mDisplayType;

	/**
	 * Milliseconds between sendADRequest and requestADFinish, passed to the template as the
	 * request time.
	 */
	protected long mSdkRequestTime;
	
	protected long mRequestStartTime;
	
	/**
	 * Held in milliseconds once requestADFinish has run: 6 seconds by default, or the splash
	 * config value, times 1000.
	 */
	protected long mImpressionTimeout;
	
	protected long mContentType;
	
	protected int mActionType;
	
	protected int mAffiliateId = AFFILIATE_ID_DEFAULT;
	
	protected int mAffiliateSourceType = AFFILIATE_SOURCE_TYPE_DEFAULT;
	
	protected byte mScreenOrientation = ORIENTATION_NONE;
	
	/**
	 * Requested ad size sent in the action params; -1 means not set.
	 */
	protected int mAdWidth = -1;
	
	protected int mAdHeight = -1;

	/**
	 * Used through getViewWidth and getViewHeight as the switcher's layout size, where -1 equals
	 * MATCH_PARENT.
	 */
	protected int mRealWidth = -1;
	
	protected int mRealHeight = -1;
	
	/**
	 * 广告位上下文环境和常量
	 */
	protected Context context;
	
	private String mKeyword;
	
	private String mCustomData;
	
	/**
	 * frontWebView holds the ad being shown and backWebView loads the next one; switchAdView swaps
	 * the two after each load.
	 */
	protected JallaTixWebView frontWebView;
	
	protected JallaTixWebView backWebView;
	
	protected PageFinishClient webClient;
	
	protected IJallaTixAdViewListener mListener;
	
	protected Handler mainHandler;
	
	protected int adViewState;

	/**
	 * Holds every action still in flight so cancelOldAction and onDestroy can cancel it; it is
	 * null after onDestroy.
	 */
	protected LinkedBlockingQueue<JallaTixAction> actionQueue;

	protected ActionFinishCallback actionCallback;
	
	protected LpgActionCallback lpgActionCallback;
	
	protected ViewSwitcher viewSwitcher;
	
	/**
	 * When non-empty, these replace the font size, font color and background color placeholders in
	 * requestADFinish.
	 */
	protected String fontSize;
	
	protected String fontColor;
	
	protected String backgroundColor;
	
	protected int width;
	protected int height;

	
	protected JallaTixAdView(Context context, int affiliateId, int affiliateSourceType) {
		this(context, affiliateId, affiliateSourceType, ORIENTATION_NONE);
	}
	
	/**
	 * initPid runs before the context field is set, so it uses the argument directly.
	 */
	protected JallaTixAdView(Context context, int affiliateId, int affiliateSourceType, byte screenOrientation) {
		super(context);
		initPid(context);
		this.context = context;
		mAffiliateId = affiliateId;
		mAffiliateSourceType = affiliateSourceType;
		mScreenOrientation = screenOrientation;
		mShowCloseBtn = true;
	}
	
	/**
	 * Reads "customdata" and "keyword" from the app's own resource namespace, so attrs must not be
	 * null.
	 */
	protected JallaTixAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPid(context);
		String nameSpace = "http://schemas.android.com/apk/res/" + context.getPackageName();
		mCustomData = attrs.getAttributeValue(nameSpace, "customdata");
		mKeyword = attrs.getAttributeValue(nameSpace, "keyword");
		mAffiliateId = AFFILIATE_ID_DEFAULT;
		mAffiliateSourceType = AFFILIATE_SOURCE_TYPE_DEFAULT;
		mScreenOrientation = ORIENTATION_NONE;
		mShowCloseBtn = true;
	}
	
	protected String mWindowColor = "#00000000";
	
	/**
	 * Takes a color without the '#', so "FF0000" becomes "#FF0000". A value that Color.parseColor
	 * rejects falls back to fully transparent, and the result is applied to whichever web views
	 * exist.
	 */
	public void setWindowColor(String color){
		mWindowColor = "#" + color;
		try {
			Color.parseColor(mWindowColor);
		} catch (Exception e) {
			mWindowColor = "#00000000";
		}
		if(frontWebView != null){
			frontWebView.setBackgroundColor(Color.parseColor(mWindowColor));
		}
		if(backWebView != null){
			backWebView.setBackgroundColor(Color.parseColor(mWindowColor));
		}
				
	}
	
 
	
	protected boolean configError = false;
	

	public String getKeyword() {
		return mKeyword;
	}

	void setJallaTixAdViewListener(IJallaTixAdViewListener listener) {
		this.mListener = listener;
	}

	public void setKeyword(String keyword) {
		mKeyword = keyword;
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
	public void setCustomData(String mCustomData) {
		this.mCustomData = mCustomData;
	}

	/**
	 * Parses the query string into a map and hands it to sendHandler, so the web views are driven
	 * on that handler's thread.
	 */
	public void runJavascript(String params) {
		HashMap<String, Object> param = JallaTixURIUtility.parserURIQuery(params);
		Message msg = new Message();
		msg.what = 0;
		msg.obj = param;
		sendHandler.sendMessage(msg);

	}
	
	/**
	 * Created with no Looper, so it runs on the looper of the thread that built this view. It
	 * resolves "appurl" and passes the result to the named JavaScript function in both web views.
	 */
	Handler sendHandler =  new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				HashMap<String, Object> param = (HashMap<String, Object>) msg.obj;				
				String resultApp= JallaTixHtmlUtility.resolveAppUrl(context, (String)param.get("appurl"));
				String callback = (String)param.get("callback");
				// Only dotted identifiers are accepted. "app.onResult" passes, while "f()" or an
				// empty string makes the message do nothing.
				if (callback == null || !callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
					return;
				}
				// String.valueOf turns a null result into the text "null" before escaping.
				String script = "javascript:" + callback + "('" + escapeJsString(String.valueOf(resultApp)) + "')";
				if(frontWebView != null){
					frontWebView.loadUrl(script);
				}
				if(backWebView != null){
					backWebView.loadUrl(script);
				}
			}
		}
	};

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 初始化广告视图
	 * @param context
	 */
	protected void initJallaTixAdView(Context context) { 

		// Transparent so only the ad pixels show over the host layout.
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setAnimationCacheEnabled(true);

		// The page-finish client reports to PageLoadCallback, which leads to onLoadAdFinish once
		// an ad page is ready.
		webClient = new PageFinishClient();
		webClient.listener = new PageLoadCallback();
		adViewState = Default_State;
		actionQueue = new LinkedBlockingQueue<JallaTixAction>();
		actionCallback = new ActionFinishCallback();
		lpgActionCallback = new LpgActionCallback();
		// Bound to the main looper, so every action callback ends up on the UI thread.
		mainHandler = new Handler(context.getMainLooper(), new MessageCallback());
		viewSwitcher = new ViewSwitcher(context);
		
 
		// For float-window and splash types both sizes become -1, so the switcher fills this view.
		FrameLayout.LayoutParams viewLP = new FrameLayout.LayoutParams(getViewWidth(mRealWidth), getViewHeight(mRealHeight), Gravity.CENTER | Gravity.CLIP_VERTICAL
				| Gravity.CLIP_HORIZONTAL);
		viewSwitcher.setLayoutParams(viewLP);

		addView(viewSwitcher);
 
		try {
			
			// The publisher ID must be exactly 32 characters of lowercase letters or digits.
			// Failure sets configError, which makes every later sendADRequest return at once.
			boolean publisherIDMatch = false;
			if (!TextUtils.isEmpty(JallaTixAppInfo.publisherID))
				publisherIDMatch = JallaTixAppInfo.publisherID.matches("[a-z0-9]{32}");
			if (!publisherIDMatch) {
				showErrorForDev("您的MobiSage's Publish_ID格式不合法，请检查!");
				return;
			}

			// The error is shown and setup stops when jallaTixActivityNotFound returns false.
			if (!JallaTixAppInfo.jallaTixActivityNotFound(context)) {
				showErrorForDev("请在AndroidManifest注册com.jallatix.android.JallaTixActivity!");
				return;
			}
			Log.i("JallaTix SDK", "SDK Version 5.6.3");
			Log.i("JallaTix SDK", "Your JallaTix's Publish_ID is " + JallaTixAppInfo.publisherID);
			
 
		} catch (Exception e) {

		}

	}

	/**
	 * -1 is MATCH_PARENT for float-window and splash types; otherwise the given size passes
	 * through.
	 */
	protected int getViewWidth(int width2) {
		if (mDisplayType == DISPLAY_TYPE_FLOT_WINDOW || mDisplayType == DISPLAY_TYPE_SPLASH_SCREEN ) {
			return -1;
		}
		return width2;
	}
	protected int getViewHeight(int height2) {
		if (mDisplayType == DISPLAY_TYPE_FLOT_WINDOW || mDisplayType == DISPLAY_TYPE_SPLASH_SCREEN ) {
			return -1;
		}
		return height2;
	}
	private void showErrorForDev(String msg) {
		// configError is never cleared in this class, so a bad setup blocks requests for the life
		// of the view.
		configError = true;// 标记配置不正常 （开发人员没有配置好）
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		Log.e("JallaTix SDK", msg);
	}

	/**
	 * 发送广告请求
	 */
	protected void sendADRequest() {
		// The "adswitch" value is unboxed, so the configuration must hold a Boolean under that
		// key.
		if(configError){
			return;
		}
		boolean adswitch = (Boolean)JallaTixConfigureModule.getInstance().getConfigureData("adswitch");
		
		if(false == adswitch){ 
			if (mListener != null) {
				mListener.onAdViewHidden(this);
			}
			return;
		}
		
		// Set before queuing so requestADFromDE refuses overlapping requests until switchAdView or
		// requestADError resets the state to Default_State.
		adViewState = Request_State;
		
		mRequestStartTime = System.currentTimeMillis();

		// 添加广告请求action
		JallaTixAction action;
		action = new JallaTixAction();
		action.callback = actionCallback;
		action.params.putInt("AdWidth", mAdWidth);
		action.params.putInt("AdHeight", mAdHeight);
		action.params.putString("PublisherID", JallaTixAppInfo.publisherID);
		action.params.putInt("AffiliateId", mAffiliateId);
		action.params.putInt("AffiliateSourceType", mAffiliateSourceType);
		action.params.putByte("ScreenOrientation", mScreenOrientation);
		action.params.putFloat("ScreenDensity", getResources().getDisplayMetrics().density);
		action.params.putInt("DisplayType", mDisplayType);
		action.params.putLong("ContentType", mContentType);
		action.params.putInt("ActionType", mActionType);
		action.params.putString("Keyword", mKeyword == null ? "" : mKeyword);
		action.params.putInt("NetworkState", JallaTixDeviceInfo.getNetworkState(context));

		// Kept locally as well as pushed with code 1005, so the action can be cancelled later by
		// cancelOldAction or onDestroy.
		actionQueue.add(action);
		SlotModule.getInstance().pushJallaTixAction(1005, action);

	}

	/**
	 * (封装)发送广告请求方法
	 * @return
	 */
	protected boolean requestADFromDE() {

		// Returns false when busy, destroyed or unknown. It returns true both when a request is
		// sent and when the view is only hidden, since a hidden view sends nothing.
		if (adViewState == Request_State || adViewState == Stop_State) {
			return false;
		}

		// Leftover actions are cancelled before the validity check, so even a hidden view drops
		// stale requests.
		cancelOldAction();

		int valid = checkAdViewValid();
		switch (valid) {
		case AdView_Invalid:
			onDestroy();
			return false;
		case AdView_Hiden:
			return true;
		case AdView_Visable:
			sendADRequest();
			return true;
		default:
			return false;
		}
	}

	/**
	 * 释放广告资源
	 */
	void onDestroy() {
		try {
			// The listener is told first, while it is still set; it is nulled further down.
			if (mListener != null) {
				mListener.onAdViewDestroyed();
			}
			
			// With the callbacks gone, no new action can deliver results to this view.
			lpgActionCallback = null;
			actionCallback = null;

			// 取消队列中未完成的请求
			while (actionQueue != null && actionQueue.size()!=0) {
				JallaTixAction action = actionQueue.poll();
				SlotModule.getInstance().pushJallaTixAction(1007, action);
			}
			
			if (actionQueue != null) {
				actionQueue.clear();
				actionQueue = null;
			}
			mListener = null;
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
			if (this.getParent() != null) {
				((ViewGroup) this.getParent()).removeView(this);
			}
			viewSwitcher = null;
			// A null context makes a later checkAdViewValid return AdView_Invalid, which stops
			// requestADFromDE.
			this.context = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void destroyAdView(){
		onDestroy();
	}
	
	/**
	 * 检测广告显示的环境
	 * @return 广告位有效/无效/隐藏
	 */
	private int checkAdViewValid() {
		// Checks run in order: destroyed, full-screen types, child count, activity state, screen
		// power, ad switch, then visibility.
		if (this.context == null) {// 已经销毁了
			return AdView_Invalid;
		}

		if (mDisplayType == DISPLAY_TYPE_FLOT_WINDOW || mDisplayType == DISPLAY_TYPE_SPLASH_SCREEN) {// 该广告位不需要被包含
			return AdView_Visable;
		}

		// No children means the switcher was removed, as onDestroy does through removeAllViews.
		int childNum = this.getChildCount();

		if (childNum == 0)// 没有孩子了
			return AdView_Invalid;

		boolean resumed = false;
		boolean destroyed = false;
		// Walks up to android.app.Activity and reads its private flags. If the context is not an
		// Activity, cls becomes null and the exception is swallowed, leaving resumed false, so the
		// view counts as hidden.
		try {
			// 是否已经销毁了
			Class<?> cls = context.getClass();
			while (!cls.getName().equals("android.app.Activity")) {
				cls = cls.getSuperclass();
				if (cls == null)
					break;
			}
			Field mField = cls.getDeclaredField("mResumed");
			mField.setAccessible(true);
			resumed = mField.getBoolean(context);

			mField = cls.getDeclaredField("mDestroyed");
			mField.setAccessible(true);
			destroyed = mField.getBoolean(context);

		} catch (Exception e) {
		}

		if (destroyed)
			return AdView_Invalid;// 已经被设置为关闭了

		if (!resumed)// 不在屏幕中不可见的也不能显示广告
			return AdView_Hiden;

		// 检查屏幕有没有关闭
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (false == powerManager.isScreenOn()) {
			return AdView_Hiden;
		}
		
		boolean adswitch = (Boolean)JallaTixConfigureModule.getInstance().getConfigureData("adswitch");
		if(false == adswitch){  
			
			// With ads switched off, the web views are dropped and the listener told, but only
			// while a front view exists, so this happens once.
			if(mListener != null && frontWebView != null){
				viewSwitcher.removeView(frontWebView);
				frontWebView.destroy();
				frontWebView = null;
				if(backWebView != null){
					viewSwitcher.removeView(backWebView);
					backWebView.destroy();
					backWebView = null;
				}
				
				mListener.onAdViewHidden(this);
			}
			
			return AdView_Hiden;
		}

		if(getVisibility() == View.INVISIBLE || getVisibility() == View.GONE){
			// Unlike the ad-switch case, this teardown needs both web views to exist.
			if(mListener != null && frontWebView!= null && viewSwitcher != null && backWebView != null){
				
				viewSwitcher.removeView(frontWebView);
				frontWebView.destroy();
				frontWebView = null;
				if(backWebView != null){
					viewSwitcher.removeView(backWebView);
					backWebView.destroy();
					backWebView = null;
				}
				
				mListener.onAdViewHidden(this);
			}
			return AdView_Hiden;
		}
		
		return AdView_Visable;
	}

	/**
	 * 取消所有广告请求任务
	 */
	private void cancelOldAction() {
 
		// The callback is cleared before the push with 1007, so a late result never reaches this
		// view.
		if (actionQueue != null) {
			while (actionQueue.size()!=0) {
				JallaTixAction action = actionQueue.poll();
				action.callback = null;
				SlotModule.getInstance().pushJallaTixAction(1007, action);
			}
		}

	}

	protected boolean mShowCloseBtn;

	/**
	 * 刷新广告倒计时触发时间
	 */
	protected void onRefreshTaskTrigger() { 
		// Runs on the main looper when message 1004 arrives.
		requestADFromDE();
	}

	/**
	 * 替换广告HTML中定义好的参数
	 * @param adHtml 待替换广告HTML
	 * @return 替换好的广告HTML
	 */
	protected String replaceSDKParam(String adHtml) {
		String customData = getCustomData();
		String publisherId = JallaTixAppInfo.publisherID;
		String displayType = String.valueOf(mDisplayType);

		String sdkRequestTime = String.valueOf(mSdkRequestTime);
		String impressionTimeout = String.valueOf(mImpressionTimeout);
		String screenOrientation = String.valueOf(mScreenOrientation);
		// The flag is inverted: "0" when the close button is shown and "1" when it is hidden.
		String closeButton = mShowCloseBtn==true?"0":"1";
		
		// Screen width and height come from JallaTixDeviceInfo rather than from this view's size.
		adHtml = AdInfoStore.fillAdTemplate(adHtml, customData, publisherId, displayType, sdkRequestTime, impressionTimeout, screenOrientation, closeButton, 
				String.valueOf(JallaTixDeviceInfo.screenWidth), String.valueOf(JallaTixDeviceInfo.screenHeight));
		return adHtml;
	}


	/**
	 * 广告请求成功回调
	 * @param action 广告request action
	 */
	protected void requestADFinish(JallaTixAction action) {
		String adhtml = action.result.getString("BannerHTML");
		
		// For example, fontSize "14" turns "size": "{#fontsize#}" into "size": "14"; an empty or
		// null value leaves the placeholder in place.
		if(fontSize != null && !"".equals(fontSize) && fontSize != ""){
			adhtml = replace(adhtml,"\"size\": \"{#fontsize#}\"","\"size\": \"" + fontSize + "\"");
		}
		if(fontColor != null && !"".equals(fontColor) && fontColor != ""){
			adhtml = replace(adhtml,"\"color\": \"{#fontcolor#}\"","\"color\": \"" + fontColor + "\"");
		}
		if(backgroundColor != null && !"".equals(backgroundColor) && backgroundColor != ""){
			adhtml = replace(adhtml,"\"backgroundcolor\": \"{#backgroundcolor#}\"","\"backgroundcolor\": \"" + backgroundColor + "\"");
		}
		
		
		// Must run before replaceSDKParam, which writes both timing values into the HTML.
		mSdkRequestTime = System.currentTimeMillis() - mRequestStartTime;
		mImpressionTimeout = 6;
		
		JSONObject configureData = (JSONObject) JallaTixConfigureModule.getInstance().getConfigureData("splash");
		if(configureData != null && configureData.has("impressiontimeout")) {
			mImpressionTimeout = configureData.optLong("impressiontimeout", mImpressionTimeout);
		}
		// Seconds to milliseconds, so the default 6 becomes 6000.
		mImpressionTimeout*=1000;
		
		adhtml = replaceSDKParam(adhtml);

		actionQueue.remove(action);
		try{
			// The first ad loads straight into frontWebView; later ads load into backWebView while
			// the current ad stays on screen.
			if (frontWebView == null) {
				frontWebView = new JallaTixWebView(context, this, mListener);
				frontWebView.getSettings().setSupportZoom(false);
				frontWebView.setBackgroundColor(Color.TRANSPARENT);
				frontWebView.setAdId( JallaTixAppInfo.publisherID);
				frontWebView.setContentUrl(mCustomData);
				frontWebView.loadDataWithBaseURL("", adhtml, "text/html", "UTF-8", "");
				
			} else {
				if (backWebView == null) {
					backWebView = new JallaTixWebView(context, this, mListener);
					backWebView.setBackgroundColor(Color.TRANSPARENT);
					backWebView.setAdId(JallaTixAppInfo.publisherID);	
					backWebView.getSettings().setSupportZoom(false);
				}
				backWebView.setContentUrl(mCustomData);
				backWebView.setWebViewClient(webClient);
				backWebView.loadDataWithBaseURL("", adhtml, "text/html", "UTF-8", "");
			}
			// Both branches attach webClient to the front view, so page completion in either view
			// reaches PageLoadCallback.
			frontWebView.setWebViewClient(webClient); 
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		// 如果有落地页缓存列表，则提交落地页缓存请求
		if (action.result.containsKey("LpgCache")) {
			JallaTixAction lpgAction = new JallaTixAction();
			lpgAction.callback = lpgActionCallback;
			lpgAction.params.putStringArrayList("LpgCache", action.result.getStringArrayList("LpgCache"));
			actionQueue.add(lpgAction);
			SlotModule.getInstance().pushJallaTixAction(1006, lpgAction);
		}

	}
	
	/**
	 * Replaces every occurrence, and a null source returns null. For example, "a-b-c" with "-" to
	 * "+" copies "a+", then finds the next dash at 3, appends "b+", then appends the rest "c",
	 * giving "a+b+c".
	 */
	protected static String replace(  String strSource , String strFrom , String strTo ) 
	{ 
		// 源字符串为空时返回null
		if ( strSource == null )  
		{ 
			return null ; 
		} 
		int i = 0 ; 
		if ( ( i = strSource.indexOf( strFrom , i ) ) >= 0 )  
		{ 
			char [] cSrc = strSource.toCharArray() ; 
			char [] cTo = strTo.toCharArray() ; 
			int len = strFrom.length() ; 
			StringBuffer buf = new StringBuffer( cSrc.length ) ; 
			buf.append( cSrc , 0 , i ).append( cTo ) ; 

			int oldIndex = 0 ; 
			i += len ; 
			oldIndex = i ; 
			while ( ( i = strSource.indexOf( strFrom , i ) ) > 0 )  
			{ 
				buf.append( cSrc , oldIndex , i - oldIndex ) ; 
				buf.append( cTo ) ; 

				oldIndex = i + len ; 
				i += len ; 
			} 
			buf.append( cSrc , oldIndex , cSrc.length - oldIndex ) ; 
			return buf.toString() ; 
		} 
		return strSource ; 
	} 


	/**
	 * 广告请求失败回调
	 * @param action 广告request action
	 */
	private void requestADError(JallaTixAction action) {
		// Resetting the state lets the next refresh send a new request.
		actionQueue.remove(action);
		adViewState = Default_State;
		if (mListener != null) {
			mListener.onAdViewRequestError();
		}
	}

	/**
	 * 推广spider完成请求回调
	 * @param action
	 */
	private void requestLPGFinish(JallaTixAction action) {
		// Landing-page results only leave the queue; nothing else is done with them.
		actionQueue.remove(action);
	}

	/**
	 * 推广spider请求失败回调
	 * @param action
	 */
	private void requestLPGError(JallaTixAction action) {
		actionQueue.remove(action);
	}

	/**
	 * 广告请求回调actioncallback
	 */
	private final class ActionFinishCallback implements IJallaTixActionCallback {

		/**
		 * Posts results to mainHandler with codes 1000 and 1001, so requestADFinish and
		 * requestADError run on the main thread whatever thread reports them.
		 */
		@Override
		public final void onJallaTixActionFinish(JallaTixAction action) {
			Message msg = mainHandler.obtainMessage(1000);
			msg.obj = action;
			msg.sendToTarget();
		}

		@Override
		public final void onJallaTixActionError(JallaTixAction action) {
			Message msg = mainHandler.obtainMessage(1001);
			msg.obj = action;
			msg.sendToTarget();
		}

	}
	
	/**
	 * 落地页缓存请求callback
	 *
	 */
	private final class LpgActionCallback implements IJallaTixActionCallback {

		/**
		 * Codes 1002 and 1003 route landing-page results to requestLPGFinish and requestLPGError.
		 */
		@Override
		public final void onJallaTixActionFinish(JallaTixAction action) {
			Message msg = mainHandler.obtainMessage(1002);
			msg.obj = action;
			msg.sendToTarget();
		}

		@Override
		public final void onJallaTixActionError(JallaTixAction action) {
			Message msg = mainHandler.obtainMessage(1003);
			msg.obj = action;
			msg.sendToTarget();
		}

	}

	/**
	 * 广告加载完成后回调
	 */
	protected void onLoadAdFinish() {
		try{
			// With 0 children the freshly loaded front view is added. With 1 the back view is
			// added and shown. With 2 the back view is shown. The old front loses its client so it
			// cannot report ready again.
			switch (viewSwitcher.getChildCount()) {
			case 0:
				viewSwitcher.addView(frontWebView);
				break;
			case 1: {
				if(frontWebView != null  && backWebView != null && viewSwitcher != null){
					frontWebView.setWebViewClient(null);
					viewSwitcher.addView(backWebView);
					viewSwitcher.setDisplayedChild(viewSwitcher.indexOfChild(backWebView));
				}
				break;
			}
			default: {
				if(frontWebView != null && backWebView != null && viewSwitcher != null){
					frontWebView.setWebViewClient(null);
					viewSwitcher.setDisplayedChild(viewSwitcher.indexOfChild(backWebView));
				}
				break;
			}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// After the swap, the view just shown becomes frontWebView.
		switchAdView();
	}

	/**
	 * 切换广告视图
	 */
	protected void switchAdView() {

		// Ends the request cycle so requestADFromDE can run again.
		adViewState = Default_State;

		if (backWebView != null) {
			// The old front becomes the back view and is cleared, ready for the next
			// requestADFinish to load into it.
			JallaTixWebView tmp = frontWebView;
			frontWebView = backWebView;
			backWebView = tmp;				
			if(backWebView != null){
				backWebView.clearCache(true);
				backWebView.destroyDrawingCache();
				backWebView.clearView();
			}
		}
	}

	/**
	 * 广告网页加载完成监听
	 *
	 */
	private final class PageLoadCallback implements PageLoadListener {

		@Override
		public final void onWebViewReady(WebView wv) {
			// The client is detached so each load reports ready only once.
			wv.setWebViewClient(null);
			if (mListener != null) {
				mListener.onAdViewLoaded(JallaTixAdView.this);
			}
			onLoadAdFinish();
		}
	}

	/**
	 * 消息回调，主线程
	 *
	 */
	private final class MessageCallback implements Handler.Callback {

		@Override
		public final boolean handleMessage(Message msg) {
			try {
				JallaTixAction action = null;
				switch (msg.what) {
				case 1000:
					action = (JallaTixAction) msg.obj;
					if (action != null) {
						requestADFinish(action);
					}
					return true;
				case 1001:
					action = (JallaTixAction) msg.obj;
					if (action != null) {
						requestADError(action);
					}
					return true;
				case 1002:
					action = (JallaTixAction) msg.obj;
					if (action != null) {
						requestLPGFinish(action);
					}
					return true;
				case 1003:
					action = (JallaTixAction) msg.obj;
					if (action != null) {
						requestLPGError(action);
					}
					return true;

				case 1004:
					onRefreshTaskTrigger();
					return true;
				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
		}
	}

	/**
	 * Finds only a no-argument method declared on the object's own class and never calls
	 * setAccessible; each failure is only printed.
	 */
	protected void invodMethod(Object object, String methodName) {
		Method method;
		try {
			try {
				method = object.getClass().getDeclaredMethod(methodName, (Class<?>[]) null);
				method.invoke(object);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
	}
	private void initPid(Context context) {
		// The publisher ID is static, so it is read from the "JallaTix" preferences key "pid" only
		// while it is still empty.
		if (TextUtils.isEmpty(JallaTixAppInfo.publisherID)) {
			// An absent key leaves the ID empty, and the 32-character check in initJallaTixAdView
			// then reports a setup error.
			SharedPreferences prefs = context.getSharedPreferences("JallaTix", Context.MODE_PRIVATE);
			JallaTixAppInfo.publisherID = prefs.getString("pid", "");
		}
	}
}
