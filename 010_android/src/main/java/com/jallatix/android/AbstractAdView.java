/*
 * Base banner view that fetches ad HTML through a shared action dispatcher and shows it in two web
 * views swapped inside a ViewSwitcher. Each constructor stores the publisher ID, keyword, custom
 * data and size, then calls initJallaTixAdView, which checks the setup and on failure queues an
 * error banner instead. Message 1004 runs onRefreshTaskTrigger; requestADFromDE then checks the
 * host activity and screen through checkAdState, and sendADRequest dispatches an action.
 * Dispatcher callbacks post messages to mainHandler, so results are handled on the main looper,
 * and pendingActions holds every unanswered action so teardown can hand it back.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;

abstract class AbstractAdView extends FrameLayout {
	protected Context context;
	/**
	 * 0 when idle and 1 while a request is in flight; requestADFromDE refuses to start another
	 * request while it is 1 or -1.
	 */
	protected int adViewState;
	/**
	 * Actions sent to the dispatcher and not yet answered; each reply message removes its action,
	 * and destoryAdView sets this to null.
	 */
	private LinkedBlockingQueue<JallaTixAction> pendingActions;
	private RequestCallback requestCallback;
	private RefreshCallback refreshCallback;
	/**
	 * Bound to the context's main looper, so callbacks from any thread become messages handled by
	 * MessageHandler on the UI thread.
	 */
	protected Handler mainHandler;
	/**
	 * -1 means no size was given; initJallaTixAdView then replaces it with
	 * JallaTixAdSize.getBestBannerSize().
	 */
	protected int adSize;
	protected int width;
	protected int height;
	private String publisherId;
	private String keyword;
	private String customData;
	
	protected ViewSwitcher viewSwitcher;
	/**
	 * frontWebView holds the ad being shown, backWebView loads the next one, and switchAdView
	 * swaps the two once it is displayed.
	 */
	protected JallaTixWebView frontWebView;
	protected JallaTixWebView backWebView;
	protected AdWebViewClient webClient;
	protected String fontSize;
	protected String fontColor;
	protected String backgroundColor;
	/**
	 * Set when setup validation fails; sendADRequest then returns at once, so only the error
	 * banner is ever shown.
	 */
	protected boolean configError = false;
	protected IJallaTixAdViewListener listener;
	/**
	 * Self reference read by MessageHandler; destoryAdView sets it to null.
	 */
	AbstractAdView adView;
	
	public AbstractAdView(Context context, String PublisherID, String Keyword, String CustomData) {
		super(context);
		this.context = context;
		this.publisherId = PublisherID;
		this.keyword = Keyword;
		this.customData = CustomData;
		this.adSize = -1;
        adView = this;

		initJallaTixAdView(context);
	}
	
	public AbstractAdView(Context context, int adsize, String PublisherID, String Keyword, String CustomData) {
		super(context);
		this.context = context;
		this.publisherId = PublisherID;
		this.keyword = Keyword;
		this.customData = CustomData;
		this.adSize = adsize;
        adView = this;

		initJallaTixAdView(context);
	}
	
	public AbstractAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.adSize = -1;
		// Custom attributes are read from the app's own resource namespace; a missing adsize
		// attribute yields -1.
		String packageName = "http://schemas.android.com/apk/res/" + context.getPackageName();
		adSize = attrs.getAttributeIntValue(packageName, "adsize", -1);
		publisherId = attrs.getAttributeValue(packageName, "publisherID");
		customData = attrs.getAttributeValue(packageName, "customdata");
		keyword = attrs.getAttributeValue(packageName, "keyword");
		
		adView = this;

		initJallaTixAdView(context);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Runs the same teardown when the view is garbage collected.
		destoryAdView();
	}
	public String getKeyword() {
		return keyword;
	}
	
	public void setJallaTixAdViewListener(IJallaTixAdViewListener listener) {
		this.listener = listener;
	}
	
	public void setKeyword(String keyword) {
		// Read by every sendADRequest, so a change applies to the next ad request.
		this.keyword = keyword;
	}
	
	public String getCustomData() {
		return customData;
	}
	
	public void setCustomData(String customData) {
		// Read when the next ad HTML is prepared and passed to the web view that shows it.
		this.customData = customData;
	}
	
	protected void initJallaTixAdView(Context context) {
		setAnimationCacheEnabled(true);

		JallaTixManager.getInstance().initJallaTixManager(context);
		
		webClient = new AdWebViewClient();
		// The helper is given this view; whenever a page finishes loading, the client calls its
		// notifyAdLoaded.
		webClient.pageListener =  new JallaTixAdHelper(this);

        if (this.publisherId != null )
        {
			// Spaces are stripped and letters lowered before validation, so "AB CD" becomes
			// "abcd"; the first view that sets an ID also makes it the app-wide one in
			// JallaTixAppInfo.
			this.publisherId = this.publisherId.replace(" ", "").toLowerCase();
			if(JallaTixAppInfo.publisherID.equals("")) {
				JallaTixAppInfo.publisherID = this.publisherId;
			}
		}
		adViewState = 0;
		pendingActions = new LinkedBlockingQueue<JallaTixAction>();
        
		requestCallback = new RequestCallback();
		refreshCallback = new RefreshCallback();
		// The handler must exist before the validation block below, which posts message 1000
		// through it.
		mainHandler = new Handler(context.getMainLooper(), new MessageHandler());
		
		if (adSize == -1) {
			adSize = JallaTixAdSize.getBestBannerSize();
		}
		viewSwitcher = new ViewSwitcher(context);
		// The switcher is sized exactly to the ad's pixel size and centered, and larger content is
		// clipped.
		LayoutParams lp = new LayoutParams(JallaTixAdSize.getAdWidth(adSize), JallaTixAdSize.getAdHeight(adSize),
				Gravity.CENTER | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL);
    	viewSwitcher.setLayoutParams(lp);
		this.addView(viewSwitcher);
		try {
			String html_code = null;
			//检查是否正确注册了publisher_id
			boolean flag = (publisherId == null)? false: publisherId.matches("[a-z0-9]{32}");
			if (flag == false) {
				String MAE = "您的MobiSage's Publish_ID格式不合法，请检查!";
				Log.e("JallaTix SDK", MAE);
				html_code = MimeTypeUtil.buildErrorBanner(JallaTixAdSize.getAdWidth(adSize), JallaTixAdSize.getAdHeight(adSize), MAE);
				Log.e("JallaTix SDK", JallaTixAdSize.getAdWidth(adSize)+" "+JallaTixAdSize.getAdHeight(adSize));
			} else if (JallaTixAppInfo.jallaTixActivityNotFound(context) == false) {
					//检查MobiSageActivity是否注册
				String MAE = "请在AndroidManifest注册com.jallatix.android.JallaTixActivity!";
				Log.e("JallaTix SDK", MAE);
				html_code = MimeTypeUtil.buildErrorBanner(JallaTixAdSize.getAdWidth(adSize), JallaTixAdSize.getAdHeight(adSize), MAE);
			} else if (JallaTixAppInfo.jallaTixServiceNotFound(context) == false) {
				//检查MobiSageApkService是否注册
				String MAE = "请在AndroidManifest注册com.jallatix.android.JallaTixApkService!";
				Log.e("JallaTix SDK", MAE);
				html_code = MimeTypeUtil.buildErrorBanner(JallaTixAdSize.getAdWidth(adSize), JallaTixAdSize.getAdHeight(adSize), MAE);
			} else if (JallaTixAppInfo.jallaTixReceiverNotFound(context) == false) {
				//检查MobiSageAdReceiver是否注册
				String MAE = "请在AndroidManifest注册com.jallatix.android.JallaTixAdReceiver!";
				Log.e("JallaTix SDK", MAE);
				html_code = MimeTypeUtil.buildErrorBanner(JallaTixAdSize.getAdWidth(adSize), JallaTixAdSize.getAdHeight(adSize), MAE);
			}
			Log.i("JallaTix SDK", "SDK Version 5.1.4");
			Log.i("JallaTix SDK", "Your JallaTix's Publish_ID is "+this.publisherId);
			
			// The error banner is posted as if it were a finished request (message 1000), so it
			// goes through requestADFinish and the normal web view path.
			if(html_code != null) {
				configError = true;
				JallaTixAction newADAction = new JallaTixAction();
				newADAction.result.putString("BannerHTML", html_code);
				Message msg = mainHandler.obtainMessage(1000);
				msg.obj = newADAction;
				msg.sendToTarget();
				return;
			}
		}catch (Exception e) {
			// Any exception here leaves the view with no error banner and configError still false.
			return;
		}
	}

	protected void sendADRequest() {
		if(configError == true) {
			return;
		}
		// When the configuration's adswitch is false, the listener is asked to hide the view and
		// adViewState is left unchanged.
		if(false == ((Boolean)JallaTixConfigureModule.getInstance().getConfigureData("adswitch")).booleanValue()) {
			if(listener != null) {
				listener.onJallaTixAdViewHide(this);
			}
			return;
		}
		
		// Marked as in flight before dispatch, so refreshes arriving in the meantime are refused
		// by requestADFromDE.
		adViewState = 1;
		
		JallaTixAction newADAction = new JallaTixAction();
		newADAction.callback = requestCallback;

		newADAction.params.putInt("AdSize", adSize);
		newADAction.params.putString("PublisherID", publisherId);
		if(keyword != null) {
			newADAction.params.putString("Keyword", keyword);
		}else {
			// A null keyword is sent as an empty string.
			newADAction.params.putString("Keyword", "");
		}
		newADAction.params.putInt("NetworkState", JallaTixDeviceInfo.getNetWorkState(context));
		
		// Queued before dispatch, so the reply handler can always find and remove it.
		pendingActions.add(newADAction);
		ActionDispatcher.getInstance().pushJallaTixAction(1005, newADAction);
	}
	
	protected boolean requestADFromDE() {
		if(adViewState == 1 || adViewState == -1) {
			return false;
		}
		
		// Leftover actions, refresh actions included, have their callbacks cleared and are handed
		// back under code 1007 before a new request starts.
		if(pendingActions != null) {
			while(pendingActions.size() != 0) {
				JallaTixAction action = pendingActions.poll();
				action.callback = null;
				ActionDispatcher.getInstance().pushJallaTixAction(1007, action);
			}
		}
		
		// 0 means try later, 1 means send a request and -1 tears the view down; for example a
		// resumed, screen-on, visible view yields 1 and a new request is sent.
		switch(checkAdState()) {
			case 0:
				return true;
			case 1:
				sendADRequest();
				return true;
			case -1:
				destoryAdView();
				return false;
		}
		
		return false;
	}
	
	public void destoryAdView() {
		try {
			// Pending actions go back to the dispatcher before the queue is nulled, and the web
			// views are destroyed only after the switcher has released them.
			refreshCallback = null;
			requestCallback = null;
			
			while(pendingActions.size() != 0) {
				JallaTixAction action = pendingActions.poll();
				ActionDispatcher.getInstance().pushJallaTixAction(1007, action);
			}
			pendingActions.clear();
			pendingActions = null;
			
			listener = null;
			webClient = null;
			
			if(viewSwitcher != null) {
				viewSwitcher.clearAnimation();
				viewSwitcher.removeAllViews();
			}
			
			if (frontWebView != null){
				frontWebView.destroy();
				frontWebView = null;
			}
			if (backWebView != null) {
				backWebView.destroy();
				backWebView = null;
			}
			
			this.removeAllViews();
			
			viewSwitcher = null;
			adView = null;
			context = null;

			System.gc();
		}catch (Exception e) {
			// An exception stops teardown partway, and every field after the failing step keeps
			// its value.
			return;
		}
	}
	
	// 0-- unavailable, try again later; 1-- available, need request ad; -1-- error, need destroy
	private int checkAdState() {
		// A null context means the view was already torn down; no children means the switcher is
		// gone.
		if(context == null) {
			return -1;
		}
		if(getChildCount() == 0) {
			return -1;
		}
		Field f = null;
		boolean mResumed = false;
		boolean mDestroyed = false;
		boolean resumedKnown = false;
		Context base = context;
		// Wrappers are unwrapped until an Activity or a plain context is reached, because the
		// lifecycle flags read below live on the Activity.
		while (base instanceof ContextWrapper && !(base instanceof Activity)) {
			base = ((ContextWrapper) base).getBaseContext();
		}
		try {
			Class<?> parentClazz = base.getClass();
			// Climbs to android.app.Activity itself, where the private mResumed and mDestroyed
			// fields are declared; if the chain ends without it, parentClazz is null and the catch
			// below takes over.
			while(parentClazz.getName().equals("android.app.Activity") == false) {
				parentClazz = parentClazz.getSuperclass();
				if(parentClazz == null) {
					break;
				}
			}
				
			f = parentClazz.getDeclaredField("mResumed");
			f.setAccessible(true);
			mResumed = f.getBoolean(base);
			resumedKnown = true;
			
			f = parentClazz.getDeclaredField("mDestroyed");
			f.setAccessible(true);
			mDestroyed = f.getBoolean(base);
		} catch (Exception e) {
			// If mResumed could not be read, window visibility stands in for it; if only
			// mDestroyed failed, the mResumed already read is kept and mDestroyed stays false.
			if (!resumedKnown) {
				mResumed = getWindowVisibility() == VISIBLE;
			}
		}
		
		if(mDestroyed == true) {
			return -1;
		}
		
		if(mResumed == false) {
			return 0;
		}
		
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// With the screen off, the result is 0 and no request is made.
		if(pm.isScreenOn() == false) {
			return 0;
		}
		
		// With ads switched off, the web views are destroyed and the listener is told to hide, but
		// only when a listener and a front view exist; the result is still 0, so a later refresh
		// checks again.
		if(false == ((Boolean)JallaTixConfigureModule.getInstance().getConfigureData("adswitch")).booleanValue()) {
			if(listener != null && frontWebView != null) {

				viewSwitcher.removeView(frontWebView);
				frontWebView.destroy();
				frontWebView = null;
				if(backWebView != null) {

					viewSwitcher.removeView(backWebView);
					backWebView.destroy();
					backWebView = null;
				}

				listener.onJallaTixAdViewHide(this);
			}
			
			return 0;
		}

		// 4 and 8 are View.INVISIBLE and View.GONE; here the web views are torn down only when the
		// listener and both views are present.
		if(getVisibility() == 4 || getVisibility() == 8) {
			if(listener != null && frontWebView != null && viewSwitcher != null && backWebView != null) {

				
				viewSwitcher.removeView(frontWebView);
				frontWebView.destroy();
				frontWebView = null;
				if(backWebView != null) {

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
	
	protected void requestADFinish(JallaTixAction action) {
		// Template placeholders are filled from the configured styles when set; with fontSize
		// "12", "size": "{#fontsize#}" becomes "size": "12".
		String html_code = action.result.getString("BannerHTML");
		//把html_code里的template 用配置下来的值代替
		if( this.fontSize != null && !"".equals(this.fontSize) && this.fontSize != "" ){
			html_code = replace(html_code, "\"size\": \"{#fontsize#}\"", "\"size\": \""+this.fontSize+"\"");
		}
		if( this.fontColor != null && !"".equals(this.fontColor) && this.fontColor != "" ){
			html_code = replace(html_code, "\"color\": \"{#fontcolor#}\"", "\"color\": \""+this.fontColor+"\"");
		}
		if( this.backgroundColor != null && !"".equals(this.backgroundColor) && this.backgroundColor != "" ){
			html_code = replace(html_code, "\"backgroundcolor\": \"{#backgroundcolor#}\"", "\"backgroundcolor\": \""+this.backgroundColor+"\"");
		}
		
		html_code = JallaTixAdHelper.injectSdkParams(html_code, getCustomData());

		pendingActions.remove(action);
		try {
			// The first ad goes into a new front view and fires onJallaTixAdViewShow; later ads
			// load into the back view, which is created once and reused, and fire
			// onJallaTixAdViewUpdate.
			if (frontWebView == null) {

				frontWebView = new JallaTixWebView(context, this, listener);
					
				frontWebView.getSettings().setSupportZoom(false);
				frontWebView.setBackgroundColor(Color.TRANSPARENT);
				frontWebView.setPublisherId(this.publisherId);
				frontWebView.setCustomData(this.customData);
				frontWebView.setWebViewClient(webClient);
				frontWebView.loadDataWithBaseURL("", html_code, "text/html", "UTF-8", "");
				if(listener != null) {
					listener.onJallaTixAdViewShow(this);
				}
			} else {
				if (backWebView == null) {

					backWebView = new JallaTixWebView(context, this, listener);
					backWebView.setBackgroundColor(Color.TRANSPARENT);
					backWebView.setPublisherId(this.publisherId);
					backWebView.getSettings().setSupportZoom(false);
				}

				backWebView.setCustomData(this.customData);
				backWebView.setWebViewClient(webClient);
				backWebView.loadDataWithBaseURL("", html_code, "text/html", "UTF-8", "");
				if(listener != null) {
					listener.onJallaTixAdViewUpdate(this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If the result carries an LpgCache list, a refresh action with that list is dispatched
		// under code 1006 and stays in pendingActions until message 1002 or 1003 removes it.
		if(action.result.containsKey("LpgCache") == true) {
			JallaTixAction refreshAction = new JallaTixAction();
			refreshAction.callback = refreshCallback;
			refreshAction.params.putStringArrayList("LpgCache", action.result.getStringArrayList("LpgCache"));

			pendingActions.add(refreshAction);
			ActionDispatcher.getInstance().pushJallaTixAction(1006, refreshAction);
		}
	}
	
	/**
	 * Replaces every occurrence without regex; a null source gives null, and a source without
	 * strFrom comes back unchanged. For example, replace("a-b-c", "-", "+") copies "a" and appends
	 * "+", finds the next "-" at index 3 and yields "a+b+c".
	 */
	protected static String replace (String strSource, String strFrom, String strTo) {
		 //源字串为空时直接返回null
		 if (strSource == null) {
			 return null;
		 }
		 int i = 0;
		 if ((i = strSource.indexOf(strFrom, i)) >= 0) {
			 char [] cSrc = strSource.toCharArray();
			 char [] cTo = strTo.toCharArray();
			 int len = strFrom.length();
			 StringBuffer buf = new StringBuffer(cSrc.length);
			 buf.append(cSrc, 0, i).append(cTo);
			 i += len;
			 int j = i;
			 //继续查找字串中是否还有要替换的字串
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

			// The first ad finds no children and attaches the front view. The second ad adds the
			// back view and shows it. From the third ad on, both views are attached, so the reused
			// back view is simply shown. Each old front view loses its client, so its later page
			// events no longer reach the helper.
			switch (viewSwitcher.getChildCount()) {
				case 0: {
					viewSwitcher.addView(frontWebView);
					break;
				}
				case 1: {

					if (frontWebView != null && backWebView != null && viewSwitcher != null) {
						frontWebView.setWebViewClient(null);
						viewSwitcher.addView(backWebView);
						viewSwitcher.setDisplayedChild(viewSwitcher.indexOfChild(backWebView));
					}
					break;
				}
				default: {
	
					if (frontWebView != null && backWebView != null && viewSwitcher != null) {	
						frontWebView.setWebViewClient(null);
						viewSwitcher.setDisplayedChild(viewSwitcher.indexOfChild(backWebView));

					}
					break;
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		switchAdView();
	}
	
	protected void switchAdView() {
		// Returns to idle so the next refresh may request again; after the swap, frontWebView is
		// the view now shown and the old one is cleared for reuse as the back view.
		adViewState = 0;
		// 交换frontWebView和backWebView的数值
		if(backWebView != null) {
			JallaTixWebView tmp = frontWebView;
			frontWebView = backWebView;
			backWebView = tmp;
			
			backWebView.clearCache(true);
			backWebView.destroyDrawingCache();
			backWebView.clearView();
		}
	}
	
	/**
	 * Posts refresh results to the main handler as 1002 (finished) or 1003 (error); both only
	 * remove the action from pendingActions.
	 */
	final class RefreshCallback implements IJallaTixActionCallback {
		private AbstractAdView owner = AbstractAdView.this;
		
		public final void onJallaTixActionFinish(JallaTixAction action) {
			Message msg = owner.mainHandler.obtainMessage(1002);
			msg.obj = action;
			msg.sendToTarget();
		}
		public final void onJallaTixActionError(JallaTixAction action) {
			Message msg = owner.mainHandler.obtainMessage(1003);
			msg.obj = action;
			msg.sendToTarget();
		}
	}
	
	/**
	 * Posts request results as 1000 (finished) or 1001 (error), so requestADFinish and the failure
	 * handling run on the main looper.
	 */
	final class RequestCallback implements IJallaTixActionCallback {
		private AbstractAdView owner = AbstractAdView.this;
		
		public final void onJallaTixActionFinish(JallaTixAction action) {
			Message msg = owner.mainHandler.obtainMessage(1000);
			msg.obj = action;
			msg.sendToTarget();
		}
		public final void onJallaTixActionError(JallaTixAction action) {
			Message msg = owner.mainHandler.obtainMessage(1001);
			msg.obj = action;
			msg.sendToTarget();
		}
	}
	
	final class MessageHandler implements Handler.Callback {
		private AbstractAdView owner = AbstractAdView.this;
		
		@Override
		public final boolean handleMessage(Message msg) {
			try {
				switch(msg.what) {
				case 1000: {
					JallaTixAction newADAction = (JallaTixAction)msg.obj;
					if(newADAction == null) {
						break;
					}
					
					owner.adView.requestADFinish(newADAction);
					break;
				}
				case 1001: {
					JallaTixAction newADAction = (JallaTixAction)msg.obj;
					if(newADAction == null) {
						break;
					}
					
					// deal faile
					AbstractAdView tmpADView = owner.adView;
					// A failed request drops its action and returns to idle, so the next refresh
					// can retry, and then notifies the listener.
					tmpADView.pendingActions.remove(newADAction);
					tmpADView.adViewState = 0;
					if(tmpADView.listener != null) {
						tmpADView.listener.onJallaTixAdViewError(tmpADView);
					}
					break;
				}
					case 1004: {
						if(owner.adView != null) {
							owner.adView.onRefreshTaskTrigger();
						}
						
						break;
					}
					case 1002: {
						JallaTixAction refreshAction = (JallaTixAction)msg.obj;
						if(refreshAction == null) {
							break;
						}
						
						AbstractAdView tmpADView = owner.adView;
						tmpADView.pendingActions.remove(refreshAction);
						
						break;
					}
				case 1003: {
						JallaTixAction refreshAction = (JallaTixAction)msg.obj;
						if(refreshAction == null) {
							break;
						}

						AbstractAdView tmpADView = owner.adView;
						tmpADView.pendingActions.remove(refreshAction);
						break;
					}
				default:
					return false;
				}
				return true;
			}catch(Exception e) {
				return true;
			}
		}
	}
	
	
}
