/*
 * Base ad container that requests HTML ads through AdActionDispatcher and shows them in two web
 * views inside a ViewSwitcher, loading each new ad into the hidden one before flipping to it.
 * initJallaTixAdView must run first: it builds the queue, callbacks, main-looper handler and
 * switcher, and checks the configuration. sendADRequest queues an action, and dispatcher results
 * come back through ActionCallback or LpgActionCallback as messages to mainHandler, whose
 * MessageHandlerCallback calls requestADFinish to fill in and load the HTML. onLoadAdFinish then
 * shows the loaded view, and switchAdView swaps the front and back references.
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
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

abstract class BaseAdView extends FrameLayout {
	public static final byte ORIENTATION_PORTRAIT = 0x01;
	public static final byte ORIENTATION_LANDSCAPE = 0x02;
	
	protected Context context;
	protected ActionCallback actionCallback;
	protected LpgActionCallback lpgActionCallback;
	protected Handler mainHandler;
	protected ViewSwitcher viewSwitcher;
	/**
	 * Actions sent to the dispatcher that have no result yet; requestADFromDE and release drain
	 * it, and each result or error handler removes its own action.
	 */
	protected LinkedBlockingQueue<JallaTixAction> actionQueue;
	/**
	 * frontWebView holds the shown ad (or the first one loaded); backWebView receives the next ad,
	 * and switchAdView swaps the two once it is displayed.
	 */
	protected AdWebView frontWebView;
	protected AdWebView backWebView;
	protected AdWebViewClient webClient;
	/**
	 * Set to 1 by sendADRequest and back to 0 when the ad is shown or the request fails;
	 * requestADFromDE starts nothing while it is 1 or -1.
	 */
	protected int adViewState;
	
	protected long mSdkRequestTime;
	protected long mImpressionTimeout;
	
	protected AdActionListener mListener;
	protected int width;
	protected int height;
	protected int mActionType;
	protected int mAffiliateId = 1;
	protected int mAffiliateSourceType = 1;
	protected byte mScreenOrientation = 0;
	protected int mAdWidth = -1;
	protected int mAdHeight = -1;
	protected int mDisplayType;
	protected long mContentType;
	protected long mRequestStartTime;
	protected String mWindowColor = "#00000000";
	protected boolean mShowCloseBtn;

	/**
	 * -1 equals LayoutParams.MATCH_PARENT, so unless a subclass sets a size the switcher fills
	 * this view.
	 */
	protected int mRealWidth = -1;
	protected int mRealHeight = -1;
	protected String fontSize;
	protected String fontColor;
	protected String backgroundColor;
	
	private String customData;
	private String keyword;

	protected boolean configError = false;
	
	protected BaseAdView(Context context, int affiliateId, int affiliateSourceType) {
		this(context, affiliateId, affiliateSourceType, (byte)0);
	}
	
	protected BaseAdView(Context context, int affiliateId, int affiliateSourceType, byte screenOrientation) {
		super(context);
		
		this.context = context;
		this.mAffiliateId = affiliateId;
		this.mAffiliateSourceType = affiliateSourceType;
		this.mScreenOrientation = screenOrientation;
		this.mShowCloseBtn = true;
	}
	
	protected BaseAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		// customdata and keyword come from XML attributes in the app's own resource namespace,
		// built from the package name.
		this.customData = attrs.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "customdata");
		this.keyword = attrs.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "keyword");

		this.mAffiliateId = 1;
		this.mAffiliateSourceType = 1;
		this.mScreenOrientation = 0;
		this.mShowCloseBtn = true;
	}
	
	/**
	 * 请设置成16进制值，（如FF0000）,请不要加上"#"号
	 */
	public void setWindowColor(String color) {
		// The colour goes on the root view, not this view. If parsing fails, c stays 0, a fully
		// transparent colour, so a bad value clears the background instead of throwing.
		this.mWindowColor = "#" + color;
		
		int c = 0;
		try {
			c = Color.parseColor(this.mWindowColor);
		} catch (Exception e) {
		}
		this.getRootView().setBackgroundColor(c);
	}

	public String getKeyword() {
		return keyword;
	}

	final void setAdViewListener(AdActionListener listener) {
		this.mListener = listener;
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getCustomData() {
		return customData;
	}
	
	int getRealWidth() {
		return this.mRealWidth;
	}
	
	int getRealHeight() {
		return this.mRealHeight;
	}

	public void setCustomData(String customData) {
		this.customData = customData;
	}

	/**
	 * Parses the URI query into a map, which must hold a JavaScript function name under 'callback'
	 * and a value under 'appurl', and posts it to jsCallbackHandler.
	 */
	public void runJavascript(String uri) {
		HashMap hashMap = JallaTixURIUtility.parserURIQuery(uri);
		Message msg = new Message();
		msg.what = 0;
		msg.obj = hashMap;
		jsCallbackHandler.sendMessage(msg);
	}
	
	/**
	 * Built without a looper, so it runs on the looper of the thread that creates the view.
	 * Message 0 resolves appurl and calls the named function in both web views with the result as
	 * a quoted argument, e.g. callback foo and resolved url x give javascript:foo('x').
	 */
	private Handler jsCallbackHandler = new Handler() {
		@Override
		public final void handleMessage(android.os.Message message) {
			super.handleMessage(message);
			if (message.what == 0) {
				HashMap hashMap = (HashMap)message.obj;
				final String appurl = JallaTixHtmlUtility.resolveAppUrl(context, (String)hashMap.get("appurl"));
				
				if (frontWebView != null) {
					frontWebView.loadUrl("javascript:" + (String)hashMap.get("callback") + "('" + appurl + "')");
				}

				if (backWebView != null) {
					backWebView.loadUrl("javascript:" + (String)hashMap.get("callback") + "('" + appurl + "')");
				}
			}
	    }
	};

	protected void initJallaTixAdView(Context context) {
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setAnimationCacheEnabled(true);
		
		// An empty shared publisher ID is filled from the 'pid' entry of the 'JallaTix'
		// preferences; if that is absent too it stays empty and fails the check below.
		if (TextUtils.isEmpty(JallaTixAppInfo.publisherID)) {
			SharedPreferences sPrefs = context.getSharedPreferences("JallaTix", Context.MODE_PRIVATE);
			JallaTixAppInfo.publisherID = sPrefs.getString("pid", "");
		}
		
		this.webClient = new AdWebViewClient();
		this.webClient.pageListener = new HtmlTemplate(this, (byte)0);
		this.adViewState = 0;
		this.actionQueue = new LinkedBlockingQueue<JallaTixAction>();
		this.actionCallback = new ActionCallback();
		this.lpgActionCallback = new LpgActionCallback();
		// Dispatcher results are routed here, so requestADFinish and every queue change run on the
		// main looper.
		this.mainHandler = new Handler(context.getMainLooper(), new MessageHandlerCallback());

		this.viewSwitcher = new ViewSwitcher(context);
		FrameLayout.LayoutParams switcherParams = new FrameLayout.LayoutParams(getViewWidth(mRealWidth), getViewHeight(mRealHeight), 153);
		this.viewSwitcher.setLayoutParams(switcherParams);
		this.addView(this.viewSwitcher);
		
		// Checks run after the switcher is attached, so a failure leaves an empty view; each
		// failure calls showConfigError, whose configError flag makes every later sendADRequest
		// return at once.
		boolean pid_check = true;
		try {
			if(TextUtils.isEmpty(JallaTixAppInfo.publisherID)){
				pid_check = false;
			} else {
				// The ID must be exactly 32 lowercase letters or digits.
				pid_check = JallaTixAppInfo.publisherID.matches("[a-z0-9]{32}");
			}
			if(!pid_check){
				showConfigError("您的MobiSage's Publish_ID格式不合法，请检查!");
				return;
			}
			
			if(!JallaTixAppInfo.jallaTixActivityNotFound(context)){
				showConfigError("请在AndroidManifest注册com.jallatix.android.JallaTixActivity!");
				return;
			}
			if(!JallaTixAppInfo.jallaTixServiceNotFound(context)){
				showConfigError("请在AndroidManifest注册com.jallatix.android.JallaTixApkService!");
				return;
			}
			
			Log.i("JallaTix SDK", "SDK Version 5.5.502f08292a5f3e74ac9039c1b9c0280befb7ec0fa");
			Log.i("JallaTix SDK", "Your JallaTix's Publish_ID is " + JallaTixAppInfo.publisherID);
		} catch (Exception e) {
		}
	}

	protected int getViewWidth(int width) {
		if (mDisplayType == 1 || mDisplayType == 2) {
			return FrameLayout.LayoutParams.FILL_PARENT;
		}
		return width;
	}
	
	protected int getViewHeight(int height) {
		if (mDisplayType == 1 || mDisplayType == 2) {
			return FrameLayout.LayoutParams.FILL_PARENT;
		}		
		return height;
	}
	
	private void showConfigError(String msg) {
		configError = true;
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		Log.e("JallaTix SDK", msg);
	}
	
	/**
	 * Returns at once after a configuration error. With the 'adswitch' config value false, it
	 * tells the listener the ad is removed and leaves adViewState unchanged.
	 */
	protected void sendADRequest() {
		if (this.configError){
			return;
        }
		
		final boolean ad_switch = (Boolean) JallaTixConfigureModule.getInstance().getConfigureData("adswitch");
		if (!ad_switch) {
			if (this.mListener != null) {
				this.mListener.onAdRemoved(this);
			}
			return;
		}
		
	    // 更新状态
	    this.adViewState = 1;
	    
	    // 发送请求
	    this.mRequestStartTime = System.currentTimeMillis();
		JallaTixAction action = new JallaTixAction();
		action.callback = this.actionCallback;
	    
	    // 设置请求参数
		action.params.putInt("AdWidth", this.mAdWidth);
		action.params.putInt("AdHeight", this.mAdHeight);
		
		action.params.putString("PublisherID", JallaTixAppInfo.publisherID);
		
	    action.params.putInt("AffiliateId", this.mAffiliateId);
	    action.params.putInt("AffiliateSourceType", this.mAffiliateSourceType);
	    
	    action.params.putByte("ScreenOrientation", this.mScreenOrientation);
	    
	    final float ScreenDensity = getResources().getDisplayMetrics().density;
	    action.params.putString("ScreenDensity", String.valueOf(ScreenDensity));
	    
	    action.params.putInt("DisplayType", this.mDisplayType);
	    
	    action.params.putLong("ContentType", this.mContentType);
	    
	    action.params.putInt("ActionType", this.mActionType);
	    
	    action.params.putString("Keyword", this.keyword == null ? "" : this.keyword);
	    
	    action.params.putInt("NetworkState", JallaTixDeviceInfo.getNetworkState(context));
	    
	    // 发起请求
	    this.actionQueue.add(action);
	    // Queued before dispatch so the result handler can remove it and requestADFromDE or
	    // release can cancel it.
	    AdActionDispatcher.getInstance().pushJallaTixAction(1005, action);
	}

	/**
	 * Actions still queued here never produced a result: their callbacks are cleared and each goes
	 * back to the dispatcher under code 1007. resolveAdState then decides: 0 keeps the current ad
	 * and returns true, 1 sends a new request, -1 releases the view and returns false.
	 */
	protected boolean requestADFromDE() {
		if (this.adViewState == 1 ||
				this.adViewState == -1) {
			return false;
		}
		
		//本次广告视图未收到广告结果
		if (this.actionQueue != null) {
			while (this.actionQueue.size() != 0) {
				JallaTixAction action = this.actionQueue.poll();
				action.callback = null;
				AdActionDispatcher.getInstance().pushJallaTixAction(1007, action);
			}
		}
		
		switch (resolveAdState()) {
		case 0:
			return true;
		case 1:
			this.sendADRequest();
			return true;
		case -1:
			this.release();
			return false;
		default:
			return false;
		}
	}
	
	/**
	 * The listener is told first, while the view is intact; then pending actions go back under
	 * code 1007, both web views are destroyed and the view leaves its parent. A null context makes
	 * any later resolveAdState return -1. An exception is printed and ends the teardown at that
	 * step.
	 */
	void release() {
		try {
			if (this.mListener != null) {
				this.mListener.onAdViewDestroyed(this);
			}
			
			this.lpgActionCallback = null;
			this.actionCallback = null;
			if (this.actionQueue != null) {
				while (this.actionQueue.size() != 0) {
					JallaTixAction action = this.actionQueue.poll();
					AdActionDispatcher.getInstance().pushJallaTixAction(1007, action);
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
			
			this.removeAllViews();
			
			if (this.getParent() != null) {
				ViewGroup viewGroup = (ViewGroup)getParent();
				viewGroup.removeView(this);
			}
			this.viewSwitcher = null;
			this.context = null;
			
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void destoryAdView() {
		this.release();
	}

	/**
	 * Returns -1 when the view can no longer show ads, 0 to keep waiting and 1 to request a new
	 * ad; display types 1 and 2 skip every check below.
	 */
	private int resolveAdState() {
		if (this.context == null) {
			return -1; //SDK内部错误
		}
		
		if (this.mDisplayType == 1 || this.mDisplayType == 2) {
		    return 1;
		}
		
		int count = this.getChildCount();
		if (count == 0) {
			return -1; //SDK内部错误
		}
		
		boolean mResumed = false;
		boolean mDestroyed = false;
		try {
			// Walks up to android.app.Activity and reads its private mResumed and mDestroyed flags
			// by reflection. If the context is no Activity or a field cannot be read, the
			// exception is swallowed and both flags stay false, so the result is 0 and no request
			// goes out.
			Class<?> cla = context.getClass();
			while (!cla.getName().equals("android.app.Activity") &&
					(cla = cla.getSuperclass()) != null) { };
			
			Field field;
			field = cla.getDeclaredField("mResumed");
			field.setAccessible(true);
			mResumed = field.getBoolean(this.context);
			
			field = cla.getDeclaredField("mDestroyed");
			field.setAccessible(true);
			mDestroyed = field.getBoolean(this.context);
		} catch (Exception e) {}
		
		if (mDestroyed) {
			/*
			 * Activity彻底销毁
			 */
			return -1;
		} else if (!mResumed) {
			/*
			 * Activity未处于resumed状态
			 */
			return 0;
		}
		
		PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
		if (!pm.isScreenOn()) {
			/**
			 * 后台屏保状态
			 */
			return 0;
		}

		// With the ad switch off no request is made; shown ads are destroyed and the listener told
		// only when a listener and a front view exist.
		final boolean ad_switch = (Boolean) JallaTixConfigureModule.getInstance().getConfigureData("adswitch");
		if (!ad_switch) {
			if (this.mListener != null && this.frontWebView != null) {
				this.viewSwitcher.removeView(this.frontWebView);
				this.frontWebView.destroy();
				this.frontWebView = null;

				if (this.backWebView != null) {
					this.viewSwitcher.removeView(this.backWebView);
					this.backWebView.destroy();
					this.backWebView = null;
				}
	
				this.mListener.onAdRemoved(this);
			}
			
			return 0;
		}
		
		// A hidden view defers the request; its web views are removed only when front, back and
		// the switcher all exist, so a view with just one loaded ad keeps it.
		if (this.getVisibility() == View.INVISIBLE ||
				this.getVisibility() == View.GONE) {
			/**
			 * 广告不可见
			 */
			
			if (this.mListener != null && 
					this.frontWebView != null && this.viewSwitcher != null && this.backWebView != null) {
				this.viewSwitcher.removeView(this.frontWebView);
				this.frontWebView.destroy();
				this.frontWebView = null;

				if (this.backWebView != null) {
					this.viewSwitcher.removeView(this.backWebView);
					this.backWebView.destroy();
					this.backWebView = null;
				}
	
				this.mListener.onAdRemoved(this);
			}
			return 0;
		} else {
			/**
			 * 广告可见
			 */
			return 1;
		}
	}

	// 刷新广告
	protected void onRefreshTaskTrigger() {
		this.requestADFromDE();
	}

	/**
	 * sc is "0" when the close button is shown and "1" when hidden; vw and vh are the device
	 * screen size, not this view's size.
	 */
	protected String replaceSDKParam(String html) {
		final String cd = this.getCustomData();
		final String pid = JallaTixAppInfo.publisherID;
		final String dtp = String.valueOf(this.mDisplayType);
		final String srt = String.valueOf(this.mSdkRequestTime);
		final String it = String.valueOf(this.mImpressionTimeout);
		final String sow = String.valueOf((int) this.mScreenOrientation);
		final String sc = this.mShowCloseBtn ? "0" : "1";
		final String vw = String.valueOf(JallaTixDeviceInfo.screenWidth);
		final String vh = String.valueOf(JallaTixDeviceInfo.screenHeight);
		return HtmlTemplate.fillTemplate(html, cd, pid, dtp, srt, it, sow, sc, vw, vh);
	}
	
	protected void requestADFinish(JallaTixAction action) {
		String htmlContent = action.result.getString("BannerHTML");
		// Each non-empty style value replaces its placeholder, e.g. fontSize 14 turns "size":
		// "{#fontsize#}" into "size": "14".
		if (this.fontSize != null && !"".equals(this.fontSize) &&this.fontSize!= "") {
			htmlContent = BaseAdView.replace(htmlContent, "\"size\": \"{#fontsize#}\"", "\"size\": \""+this.fontSize+"\"");
		}
		if (this.fontColor != null && !"".equals(this.fontColor) &&this.fontColor!= "") {
			htmlContent = BaseAdView.replace(htmlContent, "\"color\": \"{#fontcolor#}\"", "\"color\": \""+this.fontColor+"\"");
		}
		if (this.backgroundColor != null && !"".equals(this.backgroundColor) &&this.backgroundColor!= "") {
			htmlContent = BaseAdView.replace(htmlContent, "\"backgroundcolor\": \"{#backgroundcolor#}\"", "\"backgroundcolor\": \""+this.backgroundColor+"\"");
		}
		
		this.mSdkRequestTime = System.currentTimeMillis() - this.mRequestStartTime;
		
		// Defaults to 6, or the splash config's impressiontimeout, then becomes milliseconds: 6
		// gives 6000.
		this.mImpressionTimeout = 6;
		JSONObject splashJSONObject = null;
		splashJSONObject = (JSONObject) JallaTixConfigureModule.getInstance().getConfigureData("splash");
		
		if (splashJSONObject != null) {
			if (splashJSONObject.has("impressiontimeout")) {
				this.mImpressionTimeout = splashJSONObject.optLong("impressiontimeout", this.mImpressionTimeout);
			}
		}
		this.mImpressionTimeout *= 1000L;
		
		// Must follow the timing lines, since mSdkRequestTime and mImpressionTimeout are written
		// into the HTML.
		htmlContent = this.replaceSDKParam(htmlContent);

		this.actionQueue.remove(action);
		
		try {
			// The first ad loads into frontWebView; each later one loads into the reused
			// backWebView, so the shown ad stays until onLoadAdFinish flips.
			if (this.frontWebView == null) {
				this.frontWebView = new AdWebView(context, this, this.mListener);
				this.frontWebView.getSettings().setSupportZoom(false);
				this.frontWebView.setBackgroundColor(Color.TRANSPARENT);
				this.frontWebView.setPublisherID(JallaTixAppInfo.publisherID);
				this.frontWebView.setCustomData(this.customData);
				this.frontWebView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
			} else {
				if (this.backWebView == null) {
					this.backWebView = new AdWebView(context, this, this.mListener);
					this.backWebView.setBackgroundColor(Color.TRANSPARENT);
					this.backWebView.setPublisherID(JallaTixAppInfo.publisherID);
					this.backWebView.getSettings().setSupportZoom(false);
				}
				this.backWebView.setCustomData(this.customData);
				this.backWebView.setWebViewClient(this.webClient);
				this.backWebView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
			}
			this.frontWebView.setWebViewClient(this.webClient);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// An LpgCache list in the result is sent on as a second action under code 1006; its result
		// or error only removes it from the queue.
		if (action.result.containsKey("LpgCache")) {
			JallaTixAction action1 = new JallaTixAction();
			action1.callback = this.lpgActionCallback;
			ArrayList<String> cache = action.result.getStringArrayList("LpgCache");
			action1.params.putStringArrayList("LpgCache", cache);
			this.actionQueue.add(action1);
			AdActionDispatcher.getInstance().pushJallaTixAction(1006, action1);
		}
	}

	/**
	 * Replaces every occurrence without regular expressions. E.g. a{x}b{x}, {x} to 1: match at 1
	 * appends a and 1, i=4; match at 5 appends b and 1, i=8; no more matches, the empty tail is
	 * appended, giving a1b1. No match returns the source.
	 */
	protected static String replace(String strSource, String strFrom, String strTo){
		if(strSource == null)
			return null;
		int i = 0;
		if((i = strSource.indexOf(strFrom, i)) >= 0){
			char ac[] = strSource.toCharArray();
			char ac1[] = strTo.toCharArray();
			int j = strFrom.length();
			StringBuffer stringbuffer = new StringBuffer(ac.length);
			stringbuffer.append(ac, 0, i).append(ac1);
			i += j;
			int k = i;
			while((i = strSource.indexOf(strFrom, i)) > 0){
				stringbuffer.append(ac, k, i - k).append(ac1);
				i += j;
				k = i;
			}
			stringbuffer.append(ac, k, ac.length - k);
			return stringbuffer.toString(); 
		}
		return strSource;
	}

	/**
	 * No children: the front view is added. One child: the back view is added and shown. Two: the
	 * back view is shown. The outgoing view loses its client so its page events no longer reach
	 * the template; switchAdView runs even after an exception.
	 */
	protected void onLoadAdFinish() {
		try {
			switch (this.viewSwitcher.getChildCount()) {
			case 0:
				this.viewSwitcher.addView(this.frontWebView);
				break;
			case 1:
				if (this.frontWebView != null && this.backWebView != null && this.viewSwitcher != null) {
					this.frontWebView.setWebViewClient(null);
					this.viewSwitcher.addView(this.backWebView);
					this.viewSwitcher.setDisplayedChild(this.viewSwitcher.indexOfChild(this.backWebView));
				}
				break;
			default:
				if (this.frontWebView != null && this.backWebView != null && this.viewSwitcher != null) {
					this.frontWebView.setWebViewClient(null);
					this.viewSwitcher.setDisplayedChild(this.viewSwitcher.indexOfChild(this.backWebView));
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.switchAdView();
	}
	
	/**
	 * Resets the state to idle and, once a back view exists, swaps references so the displayed
	 * view becomes front and the old one, cleared, receives the next ad.
	 */
	protected void switchAdView() {
		this.adViewState = 0;
		
		if (this.backWebView != null) {
			AdWebView temp = this.frontWebView;
			this.frontWebView = this.backWebView;
			this.backWebView = temp;
			this.backWebView.clearCache(true);
			this.backWebView.destroyDrawingCache();
			this.backWebView.clearView();
		}
	}
	
	/**
	 * Turns dispatcher results into messages 1000 and 1001 on mainHandler; LpgActionCallback does
	 * the same with 1002 and 1003.
	 */
	final class ActionCallback implements IJallaTixActionCallback {
		public final void onJallaTixActionFinish(JallaTixAction action) {
			Message msg = mainHandler.obtainMessage(1000);
			msg.obj = action;
			msg.sendToTarget();
		}

		public final void onJallaTixActionError(JallaTixAction action) {
			Message msg = mainHandler.obtainMessage(1001);
			msg.obj = action;
			msg.sendToTarget();
		}
	}
	
	final class LpgActionCallback implements IJallaTixActionCallback {
		public final void onJallaTixActionFinish(JallaTixAction action) {
			Message msg = mainHandler.obtainMessage(1002);
			msg.obj = action;
			msg.sendToTarget();
		}

		public final void onJallaTixActionError(JallaTixAction action) {
			Message msg = mainHandler.obtainMessage(1003);
			msg.obj = action;
			msg.sendToTarget();
		}
	}
	
	/**
	 * 1001 drops the action and resets adViewState so the next refresh can request again; 1002 and
	 * 1003 only drop the action. Unknown codes return false; an exception is printed and the
	 * message still counts as handled.
	 */
	final class MessageHandlerCallback implements Handler.Callback {
		public final boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1000:
					JallaTixAction action = (JallaTixAction) msg.obj;
					if (action != null) {
						requestADFinish(action);
					}
					return true;
				case 1001:
					JallaTixAction action1 = (JallaTixAction) msg.obj;
					if (action1 != null) {
						actionQueue.remove(action1);
						adViewState = 0;
						
						if (mListener != null) {
							mListener.onAdRequestError(BaseAdView.this);
						}
					}
					return true;
				case 1002:
					JallaTixAction action2 = (JallaTixAction) msg.obj;
					if (action2 != null) {
						actionQueue.remove(action2);
					}
					return true;
				case 1003:
					JallaTixAction action3 = (JallaTixAction) msg.obj;
					if (action3 != null) {
						actionQueue.remove(action3);
					}
					return true;
				case 1004:
					onRefreshTaskTrigger();
					return true;
				default:
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}
}
