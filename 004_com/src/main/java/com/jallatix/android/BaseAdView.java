/*
 * Hosts an ad inside a FrameLayout. It checks the publisher id and manifest setup once at
 * construction, sends ad-request actions through ActionDispatcher, and shows the returned HTML in
 * one of two AdWebViews held by a ViewSwitcher. Action results come back through
 * MainActionCallback or CacheActionCallback, which repost them to mainHandler so that
 * AdMessageHandler deals with them on the context's main looper. adViewState and pendingActions
 * are shared across these paths: a request sets the state to 1 and queues its action, and
 * finishing, failing or cancelling removes it. A view loaded by requestADFinish only appears once
 * onLoadAdFinish adds or shows it and swaps front and back.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

abstract class BaseAdView extends FrameLayout{

	public static final byte ORIENTATION_PORTRAIT = 1;
	public static final byte ORIENTATION_LANDSCAPE = 2;
	
	/**
	 * Codes 1000 and 1001 are main-request finish and error, 1002 and 1003 are cache-action finish
	 * and error (these only drop the action from pendingActions), and 1004 triggers a refresh. An
	 * error resets adViewState to 0 so that requestADFromDE can try again.
	 */
	final class AdMessageHandler implements Handler.Callback{

		private BaseAdView adView;
		
		private AdMessageHandler() {
			adView = BaseAdView.this;
		}

		public final boolean handleMessage(Message msg) {
			try {
				JallaTixAction action = null;
				switch (msg.what) {
				case 1000:
					action = (JallaTixAction) msg.obj;
					if (action != null) {
						adView.selfView.requestADFinish(action);
					}
					break;
				case 1001:
					action = (JallaTixAction) msg.obj;
					if (action != null) {
						BaseAdView adv = adView.selfView;
						adv.pendingActions.remove(action);
						adv.adViewState = 0;
						if (adv.listener != null) {
							adv.listener.onJallaTixAdViewError(adv);
						}
					}
					break;
				case 1002:
					action = (JallaTixAction) msg.obj;
					if (action != null) {
						adView.selfView.pendingActions.remove(action);
					}
					break;
				case 1003:
					action = (JallaTixAction) msg.obj;
					if (action != null) {
						adView.selfView.pendingActions.remove(action);
					}
					break;
				case 1004:
					if (adView.selfView != null)
						adView.selfView.onRefreshTaskTrigger();
					break;
				default:
					// Returning false lets the Handler fall back to its own handleMessage for
					// codes this callback does not know.
					return false;
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An exception thrown while handling is logged and the message still counts as
			// handled.
			return true;
		}
	}
	
	/**
	 * Reposts the main ad action's result to mainHandler as 1000 or 1001, so that requestADFinish
	 * and the listener run on the main looper and not on whichever thread completed the action.
	 */
	final class MainActionCallback implements IJallaTixActionCallback {
		
		private BaseAdView adView;
		
		private MainActionCallback() {
			adView = BaseAdView.this;
		}

		public final void onJallaTixActionFinish(JallaTixAction msg) {
			Message message = adView.mainHandler.obtainMessage(1000);
			message.obj = msg;
			message.sendToTarget();
		}

		public final void onJallaTixActionError(JallaTixAction msg) {
			Message message = adView.mainHandler.obtainMessage(1001);
			message.obj = msg;
			message.sendToTarget();
		}
	}
	
	/**
	 * Does the same for landing-page cache actions, using codes 1002 and 1003, which only clear
	 * pendingActions.
	 */
	final class CacheActionCallback implements IJallaTixActionCallback {
		private BaseAdView adView;

		private CacheActionCallback() {
			adView = BaseAdView.this;
		}

		
		public final void onJallaTixActionFinish(JallaTixAction msg) {
			Message message = adView.mainHandler.obtainMessage(1002);
			message.obj = msg;
			message.sendToTarget();
		}

		public final void onJallaTixActionError(JallaTixAction msg) {
			Message message = adView.mainHandler.obtainMessage(1003);
			message.obj = msg;
			message.sendToTarget();
		}
	}
	
	
	protected byte mScreenOrientation = ORIENTATION_PORTRAIT;
	
	protected int mAffiliateId = 1;
	protected int mAffiliateSourceType = 1;
	
	protected Context context;
	
	protected AdWebViewClient webClient;

	protected IJallaTixAdViewListener listener;
	
	/**
	 * 0 when idle (after init, an error or a shown ad) and 1 while a request is outstanding;
	 * requestADFromDE also refuses to start when it is -1.
	 */
	protected int adViewState;
	private long requestStartTime;
	protected Handler mainHandler;
	private CacheActionCallback cacheCallback;
	private MainActionCallback mainCallback;
	/**
	 * Actions sent but not yet finished. requestADFromDE and releaseResources drain it, pushing
	 * each action with code 1007.
	 */
	private LinkedBlockingQueue<JallaTixAction> pendingActions;

	private String publisherId;
	protected int adSize;
	
	protected String mWindowColor = "#00000000";
	
	protected int mDisplayType;
	protected long mContentType;
	protected int mActionType;

	protected ViewSwitcher viewSwitcher;
	protected AdWebView frontWebView,backWebView;

	/**
	 * Reached by AdMessageHandler; releaseResources sets it to null, and only case 1004 checks for
	 * that.
	 */
	BaseAdView selfView;

	private String keyword;
	private String customData;

	protected String fontSize;
	protected String fontColor;
	protected String backgroundColor;
	
	protected int width;
	protected int height;
	
	
	
	/**
	 * A "#" is prefixed, so "FF0000" becomes "#FF0000". Input that Color.parseColor rejects falls
	 * back to fully transparent before the colour is applied to the root view.
	 */
	public void setWindowColor(String windowColor) {
		mWindowColor = "#" + windowColor;
		try {
			Color.parseColor(mWindowColor);
		} catch (Exception e) {
			mWindowColor = "#00000000";
		}
		getRootView().setBackgroundColor(Color.parseColor(mWindowColor));
	}
	
	protected boolean configError = false;
	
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
	 * Parses the URL's query into a map and hands it to jsHandler with what 0, so that the lookup
	 * and the loadUrl calls run on jsHandler's looper.
	 */
	public void runJavascript(String url) {
		HashMap<String, String> out = JallaTixURIUtility.parserURIQuery(url);
		Message msg = new Message();
		msg.what = 0;
		msg.obj = out;
		jsHandler.sendMessage(msg);
	}
	
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds the view.
	 * The reply is evaluated in both web views as javascript:callback('result'); for example,
	 * callback "cb" with result "1" gives javascript:cb('1').
	 */
	private Handler jsHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				@SuppressWarnings("unchecked")
				HashMap<String, String> out = (HashMap<String, String>) msg.obj;
				String result = JallaTixHtmlUtility.queryAppUrl(context, out.get("appurl"));
				if (frontWebView != null) 
					frontWebView.loadUrl("javascript:" + out.get("callback") + "('" + result + "')");
				if (backWebView != null) 
					backWebView.loadUrl("javascript:" + out.get("callback") + "('" + result + "')");
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Fills the parent when mDisplayType is 2 or adSize is 3, 5, 6 or 10; otherwise it keeps the
	 * given size. fitWidth applies the same rule.
	 */
	private int fitHeight(int sizeHeight) {
		if (mDisplayType == 2)
			return ViewGroup.LayoutParams.FILL_PARENT;
		if (adSize == 3 || adSize == 5 || adSize == 6 || adSize == 10)
			return ViewGroup.LayoutParams.FILL_PARENT;
		return sizeHeight;
	}
	
	private int fitWidth(int sizeWidth) {
		if (mDisplayType == 2)
			return ViewGroup.LayoutParams.FILL_PARENT;
		if (adSize == 3 || adSize == 5 || adSize == 6 || adSize == 10)
			return ViewGroup.LayoutParams.FILL_PARENT;
		return sizeWidth;
	}
	
	/**
	 * The order matters here: mainHandler must exist before validation, because a config error
	 * posts to it, and an adSize of -1 must be resolved before the sizes are looked up.
	 */
	protected void initJallaTixAdView(Context context) {
		this.setBackgroundColor(0x00000000);
		this.setAnimationCacheEnabled(true);
		JallaTixManager.getInstance().initJallaTixManager(context);
		webClient = new AdWebViewClient();
		webClient.infoCache = new AdInfoCache(this);
		// Spaces are stripped and the id is lowercased, so " AB cd" becomes "abcd". The global
		// publisherID is only set when it still equals the empty string.
		if (publisherId != null) {
			publisherId = publisherId.replace(" ", "").toLowerCase();
			if (JallaTixAppInfo.publisherID.equals(""))
				JallaTixAppInfo.publisherID = publisherId;
		}
		adViewState = 0;
		pendingActions = new LinkedBlockingQueue<JallaTixAction>();
		mainCallback = new MainActionCallback();
		cacheCallback = new CacheActionCallback();
		mainHandler = new Handler(context.getMainLooper(), new AdMessageHandler());
		// Only display types 0 and 1 replace an adSize of -1 with a default; other types keep -1.
		switch (mDisplayType) {
		case 0:
			if (adSize == -1)
				adSize = JallaTixAdSize.getFixAdBanner();
			break;
		case 1:
			if (adSize == -1)
				adSize = JallaTixAdSize.filterPosterSize();
			break;
		default:
			break;
		}
		
		viewSwitcher = new ViewSwitcher(context);
		FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(
				fitWidth(JallaTixAdSize.getSizeWidth(mDisplayType, adSize)), fitHeight(JallaTixAdSize.getSizeHeight(mDisplayType, adSize)), 153);
		viewSwitcher.setLayoutParams(viewParams);
		this.addView(viewSwitcher);
		String message = null;
		try {
			String tPublisherId = publisherId;
			// A valid id is exactly 32 lowercase letters or digits; a null id is treated as
			// invalid.
			boolean placeJudge = tPublisherId == null ? false : tPublisherId.matches("[a-z0-9]{32}");
			if (!placeJudge) {
				message = "您的MobiSage's Publish_ID格式不合法，请检查!";
				Log.e("JallaTix SDK", message);
				message = JallaTixHtmlUtility.buildMessageHtml(fitWidth(JallaTixAdSize.getSizeWidth(mDisplayType, adSize)), fitHeight(JallaTixAdSize.getSizeHeight(mDisplayType, adSize)), message);
				Log.e("JallaTix SDK", JallaTixAdSize.getSizeWidth(mDisplayType, adSize) + " " + JallaTixAdSize.getSizeHeight(mDisplayType, adSize));
			} else {
				// The message is set when these JallaTixAppInfo checks return false. A later
				// failing check overwrites an earlier message.
				if (false == JallaTixAppInfo.jallaTixActivityNotFound(context)) {
					message = "请在AndroidManifest注册com.jallatix.android.JallaTixActivity!";
					Log.e("JallaTix SDK", message);
					message = JallaTixHtmlUtility.buildMessageHtml(fitWidth(JallaTixAdSize.getSizeWidth(mDisplayType, adSize)), fitHeight(JallaTixAdSize.getSizeHeight(mDisplayType, adSize)), message);
				} else if(false == JallaTixAppInfo.jallaTixServiceNotFound(context)){
					message = "请在AndroidManifest注册com.jallatix.android.JallaTixApkService!";
					Log.e("JallaTix SDK", message);
					message = JallaTixHtmlUtility.buildMessageHtml(fitWidth(JallaTixAdSize.getSizeWidth(mDisplayType, adSize)), fitHeight(JallaTixAdSize.getSizeHeight(mDisplayType, adSize)), message);
				}
				// Sizes 5 and 10 additionally need the poster activity.
				if (adSize == 5 || adSize == 10) {
					if (false == JallaTixAppInfo.jallaTixPosterActivityNotFound(context)) {
						message = "请在AndroidManifest注册com.jallatix.android.JallaTixAdPosterActivity!";
						Log.e("JallaTix SDK", message);
						message = JallaTixHtmlUtility.buildMessageHtml(fitWidth(JallaTixAdSize.getSizeWidth(mDisplayType, adSize)), fitHeight(JallaTixAdSize.getSizeHeight(mDisplayType, adSize)), message);
					}
				}
			}
			Log.i("JallaTix SDK", "SDK Version 5.4.0");
			Log.i("JallaTix SDK", "Your JallaTix's Publish_ID is " + publisherId);
			// On a config error, a synthetic action holding the message HTML is posted as code
			// 1000, so it is rendered through requestADFinish like an ad, while configError stops
			// every later sendADRequest.
			if (message != null) {
				configError = true;
				JallaTixAction msg = new JallaTixAction();
				msg.result.putString("BannerHTML", message);
				Message mmsg = mainHandler.obtainMessage(1000);
				mmsg.obj = msg;
				mmsg.sendToTarget();
				return;
			}
		} catch (Exception e) {
		}

	}
	
	
	/**
	 * 以下构造函数为自定义标签生成的AdView时所使用
	 * @param context
	 * @param attrs
	 */
	protected BaseAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		adSize = -1;
		// Attributes are read from the app's own package namespace; a missing adsize gives -1.
		adSize = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/"+context.getPackageName(), "adsize", -1);
		publisherId = attrs.getAttributeValue("http://schemas.android.com/apk/res/"+context.getPackageName(), "publisherID");
		customData = attrs.getAttributeValue("http://schemas.android.com/apk/res/"+context.getPackageName(), "customdata");
		keyword =  attrs.getAttributeValue("http://schemas.android.com/apk/res/"+context.getPackageName(), "keyword");
		mAffiliateId = 1;
		mAffiliateSourceType = 1; 
		// The XML path uses orientation 0, not ORIENTATION_PORTRAIT.
		mScreenOrientation = 0;
		selfView = this;
		initJallaTixAdView(context);
	}
	
	protected BaseAdView(Context context, String publisherId) {
		this(context, publisherId, 1, 1,ORIENTATION_PORTRAIT);
	}

	protected BaseAdView(Context context, int adSize, String publisherId) {
		this(context, adSize, publisherId, 1, 1,ORIENTATION_PORTRAIT);
	}

	protected BaseAdView(Context context, String publisherId, int affiliateID, int affiliateSource) {
		// Unlike the two- and three-argument constructors, which pass ORIENTATION_PORTRAIT, these
		// pass orientation 0.
		this(context, publisherId, affiliateID, affiliateSource, (byte) 0);
	}

	protected BaseAdView(Context context, int adSize, String publisherId, int affiliateID, int affiliateSource) {
		this(context, adSize, publisherId, affiliateID, affiliateSource, (byte) 0);
	}
	
	protected BaseAdView(Context context, int adSize, String publisherId, int affiliateID, int affiliateSource,
			byte screenOrientation) {
		super(context);

		this.context = context;
		this.publisherId = publisherId;
		this.adSize = adSize;
		mAffiliateId = affiliateID;
		mAffiliateSourceType = affiliateSource;
		mScreenOrientation = screenOrientation;
		selfView = this;
		
		initJallaTixAdView(context);
	}

	protected BaseAdView(Context context, String publisherId, int affiliateID, int affiliateSource,byte screenOrientation) {
		super(context);
		this.context = context;
		this.publisherId = publisherId;
		adSize = -1;
		mAffiliateId = affiliateID;
		mAffiliateSourceType = affiliateSource;
		mScreenOrientation = screenOrientation;
		selfView = this;
		initJallaTixAdView(context);
	}
	
	/**
	 * 配置请求参数并将请求放到请求队列
	 */
	protected void sendADRequest() {
		// Nothing is sent after a config error. When the adswitch config is off, the listener is
		// told to hide and no request is made.
		if (configError)
			return;
		if (false == (Boolean) JallaTixConfigureModule.getInstance().getConfigureData("adswitch")) {
			if (listener != null) listener.onJallaTixAdViewHide(this);
			return;
		}
		// State 1 blocks overlapping requests in requestADFromDE, and requestStartTime feeds the
		// elapsed time that requestADFinish passes into the page.
		adViewState = 1;
		requestStartTime = System.currentTimeMillis();
		
		JallaTixAction msg = new JallaTixAction();
		msg.callback = mainCallback;
		msg.params.putInt("AdSize", adSize);
		msg.params.putString("PublisherID", publisherId);
		msg.params.putInt("AffiliateId", mAffiliateId);
		msg.params.putInt("AffiliateSourceType", mAffiliateSourceType);
		msg.params.putByte("ScreenOrientation", mScreenOrientation);
		msg.params.putString("ScreenDensity",String.valueOf(getResources().getDisplayMetrics().density));
		msg.params.putInt("DisplayType", mDisplayType);
		msg.params.putLong("ContentType", mContentType);
		msg.params.putInt("ActionType", mActionType);
		// A null keyword is sent as an empty string.
		String keyword = this.keyword == null ? "" : this.keyword;
		msg.params.putString("Keyword", keyword);
		msg.params.putInt("NetworkState", JallaTixDeviceInfo.getNetworkState(context));
		pendingActions.add(msg);
		// The action is queued in pendingActions before dispatch with code 1005, so it can be
		// cancelled until mainHandler removes it.
		ActionDispatcher.getInstance().pushJallaTixAction(1005, msg);
	}
	
	
	/**
	 * Returns false while a request is in flight or when the state is -1. Otherwise it cancels
	 * stale actions and lets resolveAdState decide: -1 releases the view, 0 skips this round but
	 * returns true, and 1 sends a request.
	 */
	protected boolean requestADFromDE() {
		if (adViewState == 1) {
			return false;
		} else if (adViewState == -1) {
			return false;
		}

		// cancel the pending actions
		if (pendingActions != null) {
			while (pendingActions.size() != 0) {
				JallaTixAction msg = pendingActions.poll();
				// The cancelled action no longer holds mainCallback before it is pushed with code
				// 1007.
				msg.callback = null;
				ActionDispatcher.getInstance().pushJallaTixAction(1007, msg);
			}
		}
		switch (resolveAdState()) {
		case -1:
			releaseResources();
			return false;
		case 0:
			return true;
		case 1:
			sendADRequest();
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * The listener is told of the close first, while it is still set. Pending actions are pushed
	 * with 1007, and the web views are destroyed. Setting context to null makes every later
	 * resolveAdState return -1.
	 */
	void releaseResources() {
		try {
			if (listener != null) {
				listener.onJallaTixAdViewClose(this);
			}
			cacheCallback = null;
			mainCallback = null;

			if (pendingActions != null) {
				while (pendingActions.size() != 0) {
					JallaTixAction msg = pendingActions.poll();
					ActionDispatcher.getInstance().pushJallaTixAction(1007, msg);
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
			selfView = null;
			context = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void destoryAdView() {
		releaseResources();
	}
	
	/**
	 * Full-screen sizes 3, 5, 6 and 10 always proceed. Other sizes proceed only when the view
	 * still has children, the Activity is resumed and not destroyed, the screen is on, the
	 * adswitch is on and the view is visible.
	 */
	private int resolveAdState() {
		if(context == null)
			return -1;
		if (adSize == 5 || adSize == 10 || adSize == 3 || adSize == 6) {
			return 1;
		}
		
		int childCount = this.getChildCount();
		if (childCount == 0)	return -1;
		
		boolean isResumed = false;
		boolean isDestroyed = false;
		try {
			Class<?> clazz = context.getClass();
			// The loop walks up the context's class chain to android.app.Activity. A context that
			// is not an Activity is treated as resumed.
			while (false == clazz.getName().equals("android.app.Activity")) {
				clazz = clazz.getSuperclass();
				if (clazz == null) {
					break;
				}
			}
			if (clazz == null) {
				isResumed = true;
			} else {
				// The private mResumed and mDestroyed fields are read by reflection. If either
				// lookup fails, both flags keep the value false, so the result is 0 (wait).
				Field idResumed = clazz.getDeclaredField("mResumed");
				idResumed.setAccessible(true);
				isResumed = idResumed.getBoolean(context);
				Field isDestroyedField = clazz.getDeclaredField("mDestroyed");
				isDestroyedField.setAccessible(true);
				isDestroyed = isDestroyedField.getBoolean(context);
			}
		} catch (Exception e) {
		}
		
		if (isDestroyed) return -1;
		else if (false == isResumed) return 0;

		
		if (false == ((PowerManager) (context.getSystemService(Context.POWER_SERVICE))).isScreenOn()) return 0;

		// With the adswitch off, the web views are torn down and the listener is told to hide, but
		// only when both a listener and a front view exist.
		if (false == (Boolean) JallaTixConfigureModule.getInstance()
				.getConfigureData("adswitch")) {
			if (listener != null && frontWebView != null) {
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
			return 0;
		}
		
		// A hidden view skips this round; its web views are only torn down when the listener, the
		// switcher and both views are all present.
		if (getVisibility() == View.GONE || getVisibility() == View.INVISIBLE) {
			if (listener != null && frontWebView != null && viewSwitcher != null &&backWebView != null) {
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
			return 0;
		}
		
		return 1;
	}
	
	protected void onRefreshTaskTrigger() {
		requestADFromDE();
	}
	
	
	/**
	 * Fills style placeholders, wraps the HTML with request metadata, and loads it into
	 * frontWebView if there is none yet, otherwise into backWebView (created on first use). The
	 * view is not added to the switcher here; onLoadAdFinish does that.
	 */
	protected void requestADFinish(JallaTixAction action) {
		String html = action.result.getString("BannerHTML");
		
		// Only exact placeholders such as "size": "{#fontsize#}" are replaced, and only when the
		// value is non-empty.
		if (fontSize != null && (!"".equals(fontSize) && fontSize != ""))  //size
			html = replace(html, "\"size\": \"{#fontsize#}\"", "\"size\": \""+fontSize+"\"");
		if (fontColor != null && (!"".equals(fontColor) && fontColor != ""))   //color
			html = replace(html, "\"color\": \"{#fontcolor#}\"", "\"color\": \""+fontColor+"\"");
		if (backgroundColor != null && (!"".equals(backgroundColor) && backgroundColor != ""))  //backgroundcolor
			html = replace(html, "\"backgroundcolor\": \"{#backgroundcolor#}\"", "\"backgroundcolor\": \""+backgroundColor+"\"");
		
		long htmlGenerate = System.currentTimeMillis() - requestStartTime;
		long timeout = 6L * 1000L;
		JSONObject config = (JSONObject) JallaTixConfigureModule.getInstance().getConfigureData("splash");
		if (config != null) {
			if (config.has("impressiontimeout")) {
				// impressiontimeout is in seconds, so 10 gives 10000 ms. Without a splash config
				// or that key, the timeout stays 6000 ms.
				timeout = config.optLong("impressiontimeout", 6L) * 1000L;
			}
		}
		html = AdInfoCache.buildHtml(html, getCustomData(), publisherId, String.valueOf(mDisplayType), String.valueOf(htmlGenerate), String.valueOf(timeout),String.valueOf(mScreenOrientation));
	
		pendingActions.remove(action);
		
		try {
			if (frontWebView == null) {
				frontWebView = new AdWebView(context, this, listener);
				frontWebView.getSettings().setSupportZoom(false);
				frontWebView.setBackgroundColor(0x00000000);
				frontWebView.setPublisherId(publisherId);
				frontWebView.setCustomData(customData);
				frontWebView.setWebViewClient(webClient);
				frontWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
			} else {
				if (backWebView == null) {
					backWebView = new AdWebView(context, this, listener);
					backWebView.setBackgroundColor(0x00000000);
					backWebView.setPublisherId(publisherId);
					backWebView.getSettings().setSupportZoom(false);
				}
				backWebView.setCustomData(customData);
				backWebView.setWebViewClient(webClient);
				backWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Landing-page URLs in LpgCache start a separate cache action with code 1006, tracked in
		// pendingActions and reported through cacheCallback.
		if (action.result.containsKey("LpgCache")) {
			JallaTixAction msg = new JallaTixAction();
			msg.callback = cacheCallback;
			msg.params.putStringArrayList("LpgCache", action.result.getStringArrayList("LpgCache"));
			pendingActions.add(msg);
			ActionDispatcher.getInstance().pushJallaTixAction(1006, msg);
		}
	}
	
	/**
	 * Replaces every occurrence of strFrom. For example, ("aXbXc", "X", "Y"): the first match at 1
	 * appends "a" and "Y", the next at 3 appends "b" and "Y", and the tail "c" gives "aYbYc". A
	 * source without a match is returned as is, and null gives null.
	 */
	protected static String replace(String strSource, String strFrom,
			String strTo) {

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
			// Searching resumes after each match, so matches never overlap.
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
	
	protected void onLoadAdFinish() {
		try {
			// With no children, the front view is added. With one child, the newly loaded back
			// view is added and shown. With two, the back view is simply shown. Detaching the
			// client from the old front view stops its callbacks.
			switch (viewSwitcher.getChildCount()) {
			case 0:
				viewSwitcher.addView(frontWebView);
				break;
			case 1:
				if (frontWebView != null && backWebView != null
						&& viewSwitcher != null) {
					frontWebView.setWebViewClient(null);
					viewSwitcher.addView(backWebView);
					viewSwitcher.setDisplayedChild(viewSwitcher
							.indexOfChild(backWebView));
				}
				break;
			default:
				if (frontWebView != null && backWebView != null
						&& viewSwitcher != null) {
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
	 * Resetting the state to 0 allows the next request. The swap makes the view now displayed the
	 * front view, and the old front is cleared to be reused for the next load.
	 */
	protected void switchAdView() {
		adViewState = 0;
		if (backWebView != null) {
			AdWebView tmpView = frontWebView;
			frontWebView = backWebView;
			backWebView = tmpView;
			backWebView.clearCache(true);
			backWebView.destroyDrawingCache();
			backWebView.clearView();
		}
	}
	
	
}
