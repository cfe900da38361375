/*
 * Chrome client for a WebView in an activity. When the page asks for a custom view, such as
 * fullscreen video, that view is laid over the whole window in a black container that swallows
 * touches, and the window's fullscreen flag is set. onHideCustomView undoes both and tells the
 * page the view is gone. It also supplies a lazily built loading view, forwards page progress to
 * the activity and asks the user before granting geolocation.
 */
package com.jallatix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 全屏播放时的视图控制
 * 
 */
final class FullscreenChromeClient extends WebChromeClient {
	private final Activity activity;
	public FullscreenChromeClient(Activity activity) {
		this.activity = activity;
	}

	private View loadingView;

	/**
	 * The loading view is built on first request and reused afterwards.
	 */
	public View getVideoLoadingProgressView() {

		if (loadingView == null) {
			loadingView = new LoadingProgressView(activity);
		}
		return loadingView;
	}

	public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsresult) {
		return super.onJsAlert(webView, s, s1, jsresult);
	}

    private View customView;
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;

    protected static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
    		ViewGroup.LayoutParams.MATCH_PARENT,
    		ViewGroup.LayoutParams.MATCH_PARENT);

    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one custom view may be shown at a time; a second request is answered by hiding it
        // at once through its own callback.
        if (this.customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        FullscreenChromeClient that = this;
        that.activity.getWindow().getDecorView();

        // The container goes straight onto the activity's decor view, which must be a FrameLayout
        // for this cast to succeed.
        FrameLayout decor = (FrameLayout) that.activity.getWindow().getDecorView();
        that.customViewContainer = new TouchBlockLayout(that.activity);
        that.customViewContainer.addView(view, fullScreenParams);
        decor.addView(that.customViewContainer, fullScreenParams);

        that.customView = view;
        // setFullscreen(false) sets FLAG_FULLSCREEN; customView, customViewContainer and
        // customViewCallback are set together here and cleared together on hide.
        that.setFullscreen(false);
        that.customViewCallback = callback;
    }

    public void onHideCustomView() {
        if (this.customView == null) {
            return;
        }

        // setFullscreen(true) clears FLAG_FULLSCREEN again; a hide with no custom view showing
        // does nothing.
        this.setFullscreen(true);
        FrameLayout decor = (FrameLayout) this.activity.getWindow().getDecorView();
        decor.removeView(this.customViewContainer);
        this.customViewContainer = null;
        this.customView = null;
        this.customViewCallback.onCustomViewHidden();
    }

    private static final class TouchBlockLayout extends FrameLayout {

		public TouchBlockLayout(Context context) {
			super(context);
			setBackgroundColor(context.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Consumes every touch so nothing under the fullscreen view reacts to it.
			return true;
		}

	}

    public void onProgressChanged(WebView view, int newProgress) {
        // WebView progress runs from 0 to 100 while Activity.setProgress takes 0 to 10000, so 45
        // becomes 4500.
        activity.setProgress(newProgress * 100);
    }

    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        // A finishing activity cannot show a dialog, so the request is denied without asking.
        if (activity.isFinishing()) {
            callback.invoke(origin, false, false);
            return;
        }
        // Allowing grants access, while refusing or cancelling denies it. Every path passes false
        // for retain, so the answer is not remembered and the page may ask again.
        new AlertDialog.Builder(activity)
                .setMessage(origin + " 请求获取您的位置信息")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
    }

    /**
     * Is a custom view currently shown.
     *
     * @return {@code true} if a custom view is currently displayed
     */
    public boolean isCustomViewShowing() {
        if (this.customView != null) {
        	return true;
        }else{
        	return false;
        }
    }

    // ----- helper -----

    private void setFullscreen(boolean enabled) {
        // With enabled false, bits equals FLAG_FULLSCREEN and the flag is set. With true, bits is
        // 0 and setFlags clears it, since only that flag is in the mask.
        int bits = enabled ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Window window = this.activity.getWindow();
        window.setFlags(bits, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

	private final class LoadingProgressView extends LinearLayout {

		/**
		 * Stacks a progress spinner above a white 加载中... label.
		 */
		public LoadingProgressView(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
 
			LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			ProgressBar progressBar = new ProgressBar(context, null);
			progressBar.setVisibility(View.VISIBLE);
			// 设置progressBar的位置
			progressBar.setLayoutParams(layoutParams);
			
			addView(progressBar);
		
			// tipTextView
			TextView progressTextView = new TextView(context);
			layoutParams.topMargin = 10;
			progressTextView.setLayoutParams(layoutParams);
			progressTextView.setGravity(Gravity.CENTER);
			progressTextView.setTextSize(14);
			progressTextView.setTextColor(Color.WHITE);
			progressTextView.setText("加载中...");
			progressTextView.setVisibility(View.VISIBLE);
			addView(progressTextView);
			
		}
		
	}
}
