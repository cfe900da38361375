/*
 * Turns a WebView into a floating page that, in display mode 3, can be dragged by touch. While
 * dragging it is kept inside the screen, and on release it snaps to the nearer side edge. Each tap
 * or drag phase is reported to JavaScript through PluginManager. Optional loading bar, close
 * button and menu strip children are re-pinned to the scroll offset in drawChild. The nested
 * WebViewBuilder stores settings, forwards later changes to a built view, and opens the page as an
 * activity, a dialog or a direct build depending on display mode.
 */
package com.cydenia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ProgressBar;

import com.cydenia.plugin.CydeNiaCallbackContext;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public final class DraggableWebView extends WebView {
	/**
	 * Fixed ids let drawChild tell the three overlay children apart from other content, so they
	 * must not be reused for other children of this view.
	 */
	private static final int ID_LOADING_BAR = 888887;

	private static final int ID_CLOSE_BUTTON = 888888;

	private static final int ID_MENU_STRIP = 888889;

	/**
	 * 用于浮窗控制的事件
	 */
	public int downX;

	/**
	 * Raw screen coordinates of the last handled touch point; MOVE overwrites them after each
	 * layout so every move applies only the delta since the previous event.
	 */
	public int downY;

	/**
	 * Captured once in the constructor and used as the clamping limits while dragging and
	 * snapping.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Becomes true on the first non-zero move after DOWN; on UP it decides between a click event
	 * and a dragAfter event.
	 */
	private boolean dragged = false;

	/**
	 * Scratch edges for the new position; dragTop and dragBottom are also read by the snap
	 * animation listeners when the animation ends.
	 */
	private int dragLeft = 0;
	private int dragTop = 0;
	private int dragRight = 0;
	private int dragBottom = 0;

	/**
	 * True between gestures; the first non-zero move while it is true fires dragBefore once, and
	 * UP sets it back.
	 */
	private boolean tapPending = true;

	protected ProgressBar loadingBar;
	protected Button closeButton;
	protected OptionsMenuView optionsMenu;

	protected WebViewClient viewClient;
	protected WebChromeClient chromeClient;

	/**
	 * 1 requests portrait, 2 landscape, anything else unspecified, as mapped in
	 * setScreenOrientation.
	 */
	protected int orientationMode = 0;
	/**
	 * 1 and 3 are hosted by an Activity, 2 by a Dialog (see WebViewBuilder.close and open); only 3
	 * enables dragging and only 1 lets orientation be applied.
	 */
	protected int displayMode = 0;
	/**
	 * 3 falls into the default branch of setScrollBarMode, meaning both scroll bars shown.
	 */
	protected int scrollBarMode = 3;

	protected String webViewId;

	protected String closeEvent;
	protected boolean callbackEnabled = false;
	protected CydeNiaCallbackContext callbackContext;
	/**
	 * Cast to Activity for display modes 1 and 3 and to Dialog for mode 2 by WebViewBuilder.close,
	 * so the caller of setHost must pass the matching type.
	 */
	protected Object host;

	/**
	 * Last requested bounds, kept so repeated setBounds calls with identical values return early.
	 */
	protected Rect bounds = new Rect();
	protected Rect contentRect = new Rect();
	/**
	 * Empty at start, so a first setCloseButtonBounds call with all zeros creates the button but
	 * returns before attaching it.
	 */
	protected Rect closeButtonBounds = new Rect();

	public DraggableWebView(Context context, String webViewId,
			int displayMode) {
		super(context);
		this.webViewId = webViewId;
		this.displayMode = displayMode;
		// Screen size is read here only; later display changes do not update the drag limits.
		DisplayMetrics dMetrics = getResources().getDisplayMetrics();

		screenWidth = dMetrics.widthPixels;
		screenHeight = dMetrics.heightPixels;

		WebViewUtils.initialize();

		if (Build.VERSION.SDK_INT >= 19)
			setWebContentsDebuggingEnabled(false);

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		if (Build.VERSION.SDK_INT >= 16)
			settings.setAllowFileAccessFromFileURLs(true);

		settings.setDatabaseEnabled(true);

		// Web databases and geolocation data share one private app directory named database.
		String dbPath = getContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setDatabasePath(dbPath);
		settings.setGeolocationDatabasePath(dbPath);

		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		WebViewUtils.applySettings(settings);
		WebViewUtils.applySettings(settings, true);

		setAnimationCacheEnabled(true);

		setHorizontalScrollBarEnabled(true);
		setVerticalScrollBarEnabled(true);
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// 100 sets the initial zoom to 100 percent.
		setInitialScale(100);

		// Going through the overridden setters also records both clients in chromeClient and
		// viewClient.
		setWebChromeClient(new WebViewChromeClient(this));
		setWebViewClient(new UrlHandlingWebViewClient());
	}

	/**
	 * Visible here means the context activity is resumed and not finishing, the screen is on, and
	 * this view and its ancestors are shown.
	 */
	public final boolean isActivityVisible() {
		boolean resumed = false;
		boolean finishing = false;

		try {
			// Walks up from the context's runtime class to Activity so the non-public mResumed
			// field can be read by reflection; a non-Activity context ends the loop at null and
			// leaves resumed false.
			Class<?> activityClass = getContext().getClass();

			while (!activityClass.equals(Activity.class)) {
				activityClass = activityClass.getSuperclass();

				if (activityClass == null)
					break;
			}

			if (activityClass != null) {
				Field resumedField = activityClass
						.getDeclaredField("mResumed");
				resumedField.setAccessible(true);

				resumed = resumedField.getBoolean(getContext());
				finishing = ((Activity) getContext()).isFinishing();
			}
		} catch (Exception e) {
		}

		if (finishing || !resumed)
			return false;

		PowerManager pm = (PowerManager) getContext().getSystemService(
				Context.POWER_SERVICE);

		if (!pm.isScreenOn())
			return false;
		if (!this.isShown())
			return false;

		return true;
	}

	/**
	 * 重写onTouchEvent实现移动和单击事件
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
			// Only display mode 3 is draggable; other modes pass events straight to the normal
			// WebView handling below.
			if (this.displayMode == 3) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 设置拖动标识为false---一旦拖动后置为true
					dragged = false;
					// 获取按下时的x、y坐标
					downX = (int) event.getRawX();
					downY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// 获取移动时的x、y坐标
					int nowX = (int) event.getRawX();
					int nowY = (int) event.getRawY();
					// 计算x、y方向偏移量
					int moveX = nowX - downX;
					int moveY = nowY - downY;
					
					// A move with zero delta is not counted as a drag, so a still finger still
					// ends as a click on UP.
					if (moveX != 0 || moveY != 0) {
						// 拖动开始时先触发dragBefore事件
						if (tapPending) {
							JSONObject json = new JSONObject();
							try {
								json.put("eventType", "dragBefore");
								json.put("eventTarget", null);
							} catch (JSONException e) {
							}
							PluginManager
									.getInstance()
									.notifyJs(
											"drageEvent",
											json.toString());
						}
						// 新动作为拖动或者拖动到其他地方
						tapPending = false;
						// 已经被拖拽
						dragged = true;
					}

					// 结合偏移量和当前的坐标left、top、right、bottom重新计算
					dragLeft = getLeft() + moveX;
					dragTop = getTop() + moveY;
					dragRight = getRight() + moveX;
					dragBottom = getBottom() + moveY;					

					// 限制在屏幕范围内
					if (dragLeft < 0) {
						dragLeft = 0;
						dragRight = dragLeft + getWidth();
					}

					if (dragRight > screenWidth) {
						dragRight = screenWidth;
						dragLeft = dragRight - getWidth();
					}

					if (dragTop < 0) {
						dragTop = 0;
						dragBottom = dragTop + getHeight();
					}

					if (dragBottom > screenHeight) {
						dragBottom = screenHeight;
						dragTop = dragBottom - getHeight();
					}

					
					// The position is applied directly with layout; the view's layout params are
					// not changed.
					this.layout(dragLeft, dragTop, dragRight, dragBottom);
					// 重新设置按下时X,Y坐标
					downX = (int) event.getRawX();
					downY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					// Reset so the next gesture can fire dragBefore again.
					tapPending = true;
					if (!dragged) {
						JSONObject json = new JSONObject();
						try {
							json.put("eventType", "click");
							json.put("eventTarget", null);
						} catch (JSONException e) {
						}
						PluginManager.getInstance().notifyJs(
								"drageEvent",
								json.toString());
					} else {
						JSONObject json = new JSONObject();
						try {
							json.put("eventType", "dragAfter");
							json.put("eventTarget", null);
						} catch (JSONException e) {
						}
						PluginManager
								.getInstance()
								.notifyJs(
										"drageEvent",
										json.toString());
						
						//控制回弹效果
						dragLeft = getLeft();
						dragRight = getRight();
						dragTop = getTop();
						dragBottom = getBottom();
						
						if (dragLeft < 0) {
							dragLeft = 0;
							dragRight = dragLeft + getWidth();
						}

						if (dragRight > screenWidth) {
							dragRight = screenWidth;
							dragLeft = dragRight - getWidth();
						}

						if (dragTop < 0) {
							dragTop = 0;
							dragBottom = dragTop + getHeight();
						}

						if (dragBottom > screenHeight) {
							dragBottom = screenHeight;
							dragTop = dragBottom - getHeight();
						}

						// The snap side depends on where the finger is lifted; with a 1080 px wide
						// screen, a release at x 700 is past 540, so the view snaps right.
						if (event.getRawX() > getResources().getDisplayMetrics().widthPixels /2 ){
							// Slides right by the gap to the screen edge; e.g. screenWidth 1080
							// and dragRight 900 animate 180 px.
							TranslateAnimation animation = new TranslateAnimation(0, screenWidth - dragRight, 0, 0);
							animation.setDuration(200); //动画时长
							animation.setRepeatCount(0); //不重复
							animation.setFillAfter(false);
							startAnimation(animation); //开始动画
							
							animation.setAnimationListener(new Animation.AnimationListener() {			
								@Override
								public void onAnimationStart(Animation animation) {
									
								}	
								@Override
								public void onAnimationRepeat(Animation animation) {
									
								}
								@Override
								public void onAnimationEnd(Animation animation) {
									// With fill-after off the animated offset is dropped when the
									// animation ends, so the view is laid out where the slide
									// finished.
									layout(screenWidth - getWidth(), dragTop, screenWidth, dragBottom);
								}
							});
						}
						else{
							// Slides left by dragLeft so the left edge lands on x 0.
							TranslateAnimation animation = new TranslateAnimation(0, -dragLeft, 0, 0);
							animation.setDuration(200); //动画时长
							animation.setRepeatCount(0); //不重复
							animation.setFillAfter(false);
							startAnimation(animation); //开始动画
							
							animation.setAnimationListener(new Animation.AnimationListener() {			
								@Override
								public void onAnimationStart(Animation animation) {
									
								}	
								@Override
								public void onAnimationRepeat(Animation animation) {
									
								}
								@Override
								public void onAnimationEnd(Animation animation) {
									layout(0, dragTop, getWidth(), dragBottom);
								}
							});
						}
					}
				// ACTION_UP falls through to here, which only breaks.
				default:
					break;
				}
			}
		
		 // Every event still reaches WebView so page scrolling and links keep working; returning
		 // true regardless of super keeps the rest of the gesture coming to this view.
		 super.onTouchEvent(event);
		 
		 return true;
	}
	
	@Override
	public final void setWebChromeClient(WebChromeClient client) {
		// Cached so getChromeClient can return the active client.
		this.chromeClient = client;

		super.setWebChromeClient(client);
	}

	@Override
	public final void setWebViewClient(WebViewClient client) {
		this.viewClient = client;

		super.setWebViewClient(client);
	}

	@Override
	protected final boolean drawChild(Canvas canvas, View child, long drawingTime) {
		
		// Each overlay child is moved so its left and top equal the current scroll offset. For
		// example, scrollY 500 with the child's top at 480 shifts it by 20. This keeps it at the
		// visible top-left while the page scrolls.
		if (child.getId() == ID_LOADING_BAR) {
			loadingBar.offsetLeftAndRight(getScrollX() - loadingBar.getLeft());
			loadingBar.offsetTopAndBottom(getScrollY() - loadingBar.getTop());	
		} else if (child.getId() == ID_CLOSE_BUTTON) {
			closeButton
					.offsetLeftAndRight(getScrollX() - closeButton.getLeft());
			closeButton.offsetTopAndBottom(getScrollY()	- closeButton.getTop());
		} else if (child.getId() == ID_MENU_STRIP) {
			optionsMenu
					.offsetLeftAndRight(getScrollX() - optionsMenu.getLeft());
			optionsMenu.offsetTopAndBottom(getScrollY() - optionsMenu.getTop());
		}
		
		return super.drawChild(canvas, child, drawingTime);
	}

	/**
	 * 获取WebChromeClient
	 */
	public final WebChromeClient getChromeClient() {
		return chromeClient;
	}

	public final void setLoadingBarVisible(boolean visible) {
		// The bar is created lazily, with 2 dp of negative padding per side and an 8 dp height; at
		// density 2 these round to -4 and 16 px.
		if (visible && loadingBar == null) {
			loadingBar = new ProgressBar(getContext(), null,
					android.R.attr.progressBarStyleHorizontal);

			float density = getContext().getResources().getDisplayMetrics().density;
			int paddingLR = Math.round(-2 * density);
			int barHeight = Math.round(8 * density);

			loadingBar.setId(ID_LOADING_BAR);
			loadingBar.setPadding(paddingLR, 0, paddingLR, 0);

			addView(loadingBar, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
		} else if (loadingBar != null) {
			removeView(loadingBar);
			loadingBar = null;
		}
		
		
	}

	public final void setScreenOrientation(int orientationMode) {
		// Only a change is stored, so a first call with 0 does nothing because the field starts at
		// 0.
		if (this.orientationMode != orientationMode) {
			this.orientationMode = orientationMode;

			// In modes other than 1 the value is only stored; the cast below requires the context
			// to be an Activity.
			if (this.displayMode != 1)
				return;

			Activity activity = (Activity) getContext();

			if (activity == null)
				return;

			switch (this.orientationMode) {
			case 1:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 2:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			default:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
			}
		}
	}

	/**
	 * A non-empty array lazily builds the strip and attaches it at the top, full width. A null or
	 * empty array detaches it but keeps the object. setItems then receives the array either way.
	 */
	public final void setMenuItems(String[] items) {
		if (items != null && items.length > 0) {
			if (optionsMenu == null) {
				optionsMenu = new OptionsMenuView(getContext());
				optionsMenu.setId(ID_MENU_STRIP);
				optionsMenu
						.setListener(new OptionsMenuView.OptionsMenuListener() {
							@Override
							public void onItemSelected(String action) {
								if ("browser".equals(action)) {	
									String urlPath = getUrl();   
							        if (!TextUtils.isEmpty(urlPath)) { 
							           Uri uri; 
							           if (urlPath.contains("http://") || urlPath.contains("https://")) { 
							              uri = Uri.parse(urlPath); 
							           } else { 
							              uri = Uri.parse("http://" + urlPath); 
							           } 
							           Intent intent = new Intent(Intent.ACTION_VIEW); 
							           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
							           intent.setData(uri); 
							           intent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity")); 
							           try { 
							        	   getContext().startActivity(intent); 
							           } catch (ActivityNotFoundException e) { 
							               try { 
							                  //如果报错，说明系统没有自带浏览器 
							                  intent.setComponent(null); 
							                  getContext().startActivity(intent); 
							            } catch (ActivityNotFoundException e1) { 
							            } 
							          } 
							        } 
								} else if ("close".equals(action)) {
									// Unlike the close button, this path does not call
									// fireCloseEvent before closing.
									PageNavigator.closeWebView(webViewId);
								} else if ("next".equals(action)) {
									if (canGoForward()) {
				                        goForward();
				                    }
								} else if ("previous".equals(action)) {
									if(canGoBack()) {
				                        goBack();
				                    }
								} else if ("refresh".equals(action)) {
									reload();
								} else if ("share".equals(action)) {
					
									// Shares the current URL as plain text through a system
									// chooser; no handler is silently ignored.
									Intent intent = new Intent(Intent.ACTION_SEND);
					
									intent.setType("text/plain"); // 纯文本
									intent.putExtra(Intent.EXTRA_TEXT, getUrl());

									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
									try {
										getContext().startActivity(
												Intent.createChooser(intent,
														"\u9352\u55d5\u97e9"));
									} catch (ActivityNotFoundException e) {
									}
								} else if ("switch".equals(action)) {
									
								}
							}
						});

				float density = getResources().getDisplayMetrics().density;
				int padding = (int) (10.0f * density);

				optionsMenu.setPadding(padding, padding, padding, padding);
			}

			// Existing params are reused and must be AbsoluteLayout.LayoutParams, since the cast
			// throws otherwise; the strip always sits at 0,0.
			ViewGroup.LayoutParams vlp = optionsMenu.getLayoutParams();
			AbsoluteLayout.LayoutParams lp = null;
			if (vlp != null) {
				lp = (AbsoluteLayout.LayoutParams) vlp;

				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				lp.x = 0;
				lp.y = 0;
			} else {
				lp = new AbsoluteLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
			}

			// Updating when already attached avoids adding the same child twice on repeated calls.
			if (optionsMenu.getParent() != null)
				updateViewLayout(optionsMenu, lp);
			else
				addView(optionsMenu, lp);
		} else
			removeView(optionsMenu);

		if (optionsMenu != null)
			optionsMenu.setItems(items);
	}

	/**
	 * Arguments come in top, left, width, height order; e.g. (10, 20, 300, 400) stores the rect
	 * 20,10 to 320,410. Only layout param fields are changed here, and only size applies when the
	 * params are not AbsoluteLayout.LayoutParams.
	 */
	public final void setBounds(int top, int left, int width, int height) {
		if (bounds.left == left && bounds.top == top && bounds.width() == width && bounds.height() == height)
			return;

		bounds.left = left;
		bounds.top = top;
		bounds.right = left + width;
		bounds.bottom = top + height;

		if (this.getLayoutParams() instanceof AbsoluteLayout.LayoutParams) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) this
					.getLayoutParams();

			if (lp != null) {
				lp.width = width;
				lp.height = height;
				lp.x = left;
				lp.y = top;
			}
		} else {
			ViewGroup.LayoutParams lp = this.getLayoutParams();

			if (lp != null) {
				lp.width = width;
				lp.height = height;
			}
		}
	}

	/**
	 * The button is built on the first call, whatever the bounds. Its icon is btn_close.png in a
	 * toolbaricon folder under the app files directory. A click runs the close script and then
	 * closes the view through PageNavigator.
	 */
	public final void setCloseButtonBounds(int top, int left, int width, int height) {

		if (closeButton == null) {
			closeButton = new Button(getContext());
			closeButton.setId(ID_CLOSE_BUTTON);
			
			String iconPath = getContext().getFilesDir() + File.separator + "toolbaricon" + File.separator;
			closeButton.setBackgroundDrawable(BitmapDrawable.createFromPath(iconPath + "btn_close.png"));
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					fireCloseEvent();

					PageNavigator.closeWebView(webViewId);
				}
			});
		}

		if (closeButtonBounds.left == left && closeButtonBounds.top == top 
				&& closeButtonBounds.width() == width && closeButtonBounds.height() == height)
			return;

		closeButtonBounds.left = left;
		closeButtonBounds.top = top;
		closeButtonBounds.right = left + width;
		closeButtonBounds.bottom = top + height;

		AbsoluteLayout.LayoutParams lp = null;
		ViewGroup.LayoutParams vlp = closeButton.getLayoutParams();

		if (vlp != null) {
			lp = (AbsoluteLayout.LayoutParams) vlp;

			lp.width = width;
			lp.height = height;
			lp.x = left;
			lp.y = top;
		} else {
			lp = new AbsoluteLayout.LayoutParams(width, height, left,
					top);
		}

		// Attaches on first real bounds and updates afterwards so the button is added only once.
		if (closeButton.getParent() != null)
			updateViewLayout(closeButton, lp);
		else
			addView(closeButton, lp);
	}

	/**
	 * The stored script is run through PluginManager; a null or empty closeEvent does nothing.
	 */
	public final void fireCloseEvent() {
		if (!TextUtils.isEmpty(closeEvent))
			PluginManager.getInstance().evaluateJs(closeEvent);
	}

	/**
	 * Called by UrlHandlingWebViewClient with true on page finish and false on error. It sends
	 * result code 1 with a loaded flag, only when a callback is enabled and set. Failures are
	 * swallowed.
	 */
	public final void notifyPageLoaded(boolean succeed) {
		if (!callbackEnabled || callbackContext == null)
			return;

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("loaded", succeed);

			callbackContext.sendResult(1, jsonObject);
		} catch (Exception e) {
		}
	}

	public final void setCallback(boolean enabled, CydeNiaCallbackContext callbackContext) {
		this.callbackEnabled = enabled;
		this.callbackContext = callbackContext;
	}

	public final void setCloseEvent(String closeEvent) {
		this.closeEvent = closeEvent;
	}

	/**
	 * Only stored; the origin is fixed at 0,0 and nothing else in this class reads it.
	 */
	public final void setContentSize(int width, int height) {
		contentRect.left = contentRect.top = 0;
		contentRect.right = width;
		contentRect.bottom = height;
	}

	public final void setHost(Object host) {
		this.host = host;
	}

	public final Object getHost() {
		return host;
	}

	public final String getWebViewId() {
		return webViewId;
	}

	public final int getDisplayMode() {
		return displayMode;
	}

	public final int getOrientationMode() {
		return orientationMode;
	}

	/**
	 * Returns the live Rect, so a caller changing it also changes what setBounds compares against.
	 */
	public final Rect getBounds() {
		return bounds;
	}

	/**
	 * 0 hides both bars, 1 shows only horizontal, 2 only vertical, any other value both.
	 */
	public final void setScrollBarMode(int scrollBarMode) {
		this.scrollBarMode = scrollBarMode;
		switch (scrollBarMode) {
		case 0:
			setHorizontalScrollBarEnabled(false);
			setVerticalScrollBarEnabled(false);
			break;
		case 1:
			setHorizontalScrollBarEnabled(true);
			setVerticalScrollBarEnabled(false);
			break;
		case 2:
			setHorizontalScrollBarEnabled(false);
			setVerticalScrollBarEnabled(true);
			break;
		default:
			setHorizontalScrollBarEnabled(true);
			setVerticalScrollBarEnabled(true);
			break;
		}
	}

	/**
	 * Each setter stores its value and, once a view exists, forwards it. build replays every
	 * stored value onto a new view, so settings made before or after building both take effect.
	 */
	public static final class WebViewBuilder {
		private String webViewId;
		private String url;
		private String[] menuItems;
		private String closeEvent;

		private int orientationMode;
		private int displayMode;
		private int backgroundColor;
		private int scrollBarMode;

		private boolean loadingBarVisible;
		private boolean callbackEnabled;

		private CydeNiaCallbackContext callbackContext;

		private Rect bounds = new Rect();
		private Rect contentRect = new Rect();
		private Rect closeButtonBounds = new Rect();

		private DraggableWebView webView;

		public WebViewBuilder(String webViewId, int displayMode) {
			this.webViewId = webViewId;
			this.displayMode = displayMode;
		}

		/**
		 * Skips unchanged values before forwarding, in the same order of arguments as the view's
		 * setBounds.
		 */
		public final void setBounds(int top, int left, int width, int height) {
			if (bounds.left == left && bounds.top == top && bounds.width() == width && bounds.height() == height)
				return;

			bounds.left = left;
			bounds.top = top;
			bounds.right = left + width;
			bounds.bottom = top + height;

			if (webView != null)
				webView.setBounds(bounds.top, bounds.left, bounds.width(), bounds.height());
		}

		public final void setContentSize(int width, int height) {
			if (width == contentRect.width() && height == contentRect.height())
				return;

			contentRect.left = contentRect.top = 0;
			contentRect.right = width;
			contentRect.bottom = height;

			if (webView != null)
				webView.setContentSize(contentRect.width(), contentRect.height());
		}

		public final void setCloseButtonBounds(int top, int left, int width, int height) {
			if (closeButtonBounds.left == left && closeButtonBounds.top == top 
					&& closeButtonBounds.width() == width && closeButtonBounds.height() == height)
				return;

			closeButtonBounds.left = left;
			closeButtonBounds.top = top;
			closeButtonBounds.right = left + width;
			closeButtonBounds.bottom = top + height;

			if (webView != null)
				webView.setCloseButtonBounds(closeButtonBounds.top, closeButtonBounds.left, 
						closeButtonBounds.width(), closeButtonBounds.height());
		}

		/**
		 * Stores the value as orientationMode and forwards it to setScreenOrientation; displayMode
		 * itself is fixed by the constructor.
		 */
		public final void setDisplayMode(int orientationMode) {
			this.orientationMode = orientationMode;

			if (webView != null)
				webView.setScreenOrientation(orientationMode);
		}

		public final void setMenuItems(String[] items) {
			menuItems = items;

			if (webView != null)
				webView.setMenuItems(items);
		}

		public final void setLoadingBarVisible(boolean hasLoadingBar) {
			this.loadingBarVisible = hasLoadingBar;

			if (webView != null)
				webView.setLoadingBarVisible(hasLoadingBar);
		}

		public final void setBackgroundColor(int color) {
			backgroundColor = color;

			if (webView != null)
				webView.setBackgroundColor(color);
		}

		public final void setScrollBarMode(int visible) {
			this.scrollBarMode = visible;

			if (webView != null)
				webView.setScrollBarMode(visible);
		}

		/**
		 * 当窗口关闭时会激发此事件
		 */
		public final void setCloseEvent(String closeEvent) {
			this.closeEvent = closeEvent;

			if (webView != null)
				webView.setCloseEvent(closeEvent);
		}

		public final void setCallback(boolean enabled, CydeNiaCallbackContext callback) {
			this.callbackEnabled = enabled;
			this.callbackContext = callback;

			if (webView != null)
				webView.setCallback(enabled, callback);
		}

		public final void setUrl(String url) {
			if (!url.contains("http://") && !url.contains("https://") && !url.contains("file://"))
				url = "file://" + url;

			this.url = url;

			if (webView != null) {
				webView.loadUrl(url);
			}
		}

		public final DraggableWebView getWebView() {
			return webView;
		}

		public final void close() {
			if (webView != null) {
				// The host is cast by display mode, so it must have been set to the matching
				// Activity or Dialog.
				switch (webView.getDisplayMode()) {
				case 1:
				case 3:
					Activity activity = (Activity) webView.getHost();
					if (activity != null && !activity.isFinishing())
						activity.finish();

					break;
				case 2:
					Dialog dialog = (Dialog) webView.getHost();
					if (dialog != null && dialog.isShowing()) {
						// In mode 2 the view is detached before dismissing so the destroy check
						// below sees no parent.
						if (webView.getParent() != null) {
							((ViewGroup) webView.getParent()).removeView(webView);
						}

						dialog.dismiss();
					}

					break;
				default:
					break;
				}

				webView.stopLoading();

				// Destroy runs only for a detached view; in modes 1 and 3 a view still inside its
				// activity layout is stopped but not destroyed here.
				if (webView.getParent() == null)
					webView.destroy();
			}
		}

		public final void open(Context context) {
			// Modes 3 and 1 start PageNavigator's activity with the id in the webview_id extra.
			// Mode 2 shows an ActivityDialog whose theme depends on DeviceInfo's full-screen
			// check. Other modes build the view in place without attaching it.
			switch (displayMode) {
			case 3:				
			case 1: {
				Intent intent = new Intent(context,
						PageNavigator.activityClass);

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("webview_id", webViewId);

				context.startActivity(intent);
				break;
			}
			
			case 2: {
				Intent intent = new Intent();

				intent.putExtra("webview_id", webViewId);

				boolean isFullScreen = !DeviceInfo.getInstance().isFullScreen(context);
				int theme = isFullScreen ? 16973841 : 16973840;

				ActivityDialog dialog = new ActivityDialog(context, intent, theme);
				dialog.show();

				break;
			}
			default:
				build(context);
				break;
			}
		}

		/**
		 * Each call creates a new view and replaces the stored reference. The callback is set
		 * before loadUrl, so the first page's load result can reach it.
		 */
		public final DraggableWebView build(Context context) {
			webView = new DraggableWebView(context, webViewId, displayMode);		
			webView.setBounds(bounds.top, bounds.left, bounds.width(), bounds.height());
			webView.setContentSize(contentRect.width(), contentRect.height());
			webView.setCloseButtonBounds(closeButtonBounds.top, closeButtonBounds.left, 
					closeButtonBounds.width(), closeButtonBounds.height());
			webView.setMenuItems(menuItems);
			webView.setScreenOrientation(orientationMode);
			webView.setBackgroundColor(backgroundColor);
			webView.setScrollBarMode(scrollBarMode);
			webView.setLoadingBarVisible(loadingBarVisible);
			webView.setCloseEvent(closeEvent);
			webView.setCallback(callbackEnabled, callbackContext);
			webView.loadUrl(url);
			
			return webView;
		}

	}

}
