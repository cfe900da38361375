/*
 * Extends WebChromeClient for a given Activity. It shows a web page's custom (video) view full
 * screen over the window's decor view, inside a black container that swallows touches.
 * onShowCustomView and onHideCustomView work as a pair: show stores the view, its container and
 * callback and sets the full-screen flag; hide reverses this and notifies the callback. Only one
 * custom view can be shown at a time. It also supplies a loading view, maps page progress onto the
 * activity's progress bar, and asks the user in a dialog before granting geolocation.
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

final class VideoChromeClient extends WebChromeClient {

    /**
     * Shared by every instance and used for both the video view and its container, so both fill
     * the decor view.
     */
    private static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);

    private final Activity activity;
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Non-null exactly while a custom view is shown; both the show guard and isCustomViewShowing
     * rely on it.
     */
    private View customView;
    private View loadingView;

    public VideoChromeClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * A black FrameLayout that consumes all touch events.
     */
    static final class TouchBlockingFrameLayout extends FrameLayout {
        public TouchBlockingFrameLayout(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Consumes every touch, so nothing reaches the page underneath the full-screen view.
            return true;
        }
    }

    final class LoadingProgressView extends LinearLayout {
        public LoadingProgressView(Context context) {
            super(context);

            // set the orientation as VERTICAL
            setOrientation(VERTICAL);

            ProgressBar progressBar = new ProgressBar(context, null);
            progressBar.setVisibility(View.VISIBLE);
            // The same params object later goes to the text view too, with both set to fill the
            // parent.
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.FILL_PARENT, 
                    LayoutParams.FILL_PARENT);
            progressBar.setLayoutParams(layoutParams);

            addView(progressBar);

            TextView textView = new TextView(context);
            layoutParams.topMargin = 10;
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(14);
            textView.setTextColor(Color.WHITE);
            textView.setText("加载中...");
            textView.setVisibility(View.VISIBLE);

            addView(textView);
        }
    }

    // Use a custom Loading Progress View
    public View getVideoLoadingProgressView() {
        // Built lazily on first use and then reused.
        if (loadingView == null) {
            loadingView = new LoadingProgressView(activity);
        }
        return loadingView;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    // Shows the custom (video) view full screen over the decor view
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // A second request is refused by reporting the new view as hidden at once, leaving the
            // current one in place.
            callback.onCustomViewHidden();
            return;
        }

        customViewContainer = new TouchBlockingFrameLayout(activity);
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        // The view is placed in the container before the container goes into the decor, and only
        // then is the window made full screen.
        customViewContainer.addView(view, fullScreenParams);
        decor.addView(customViewContainer, fullScreenParams);
        customView = view;
        setFullScreen(false);
        customViewCallback = callback;
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        } else {
            // Leaves full screen before removing the container; the WebView's callback is notified
            // last, after the state is cleared.
            setFullScreen(true);

            // Remove the custom view from its container.
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            decor.removeView(customViewContainer);
            customViewContainer = null;
            customView = null;
            customViewCallback.onCustomViewHidden();
        }
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Page progress 0–100 is scaled to the activity's 0–10000 range, so 50 becomes 5000.
        activity.setProgress(progress * 100);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        final String requestOrigin = origin;
        final GeolocationPermissions.Callback permissionCallback = callback;
        new AlertDialog.Builder(activity)
                .setMessage(requestOrigin + " 请求使用您的位置信息")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The third argument is false, so the choice is not remembered; cancelling
                        // the dialog counts as a refusal.
                        permissionCallback.invoke(requestOrigin, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionCallback.invoke(requestOrigin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionCallback.invoke(requestOrigin, false, false);
                    }
                })
                .show();
    }

    public boolean isCustomViewShowing() {
        if (customView != null) {
            return true;
        }
        return false;
    }

    // true clears the full screen flag, false sets it
    private void setFullScreen(boolean enabled) {
        Window window = activity.getWindow();
        int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (enabled) {
            // setFlags takes the new value and a mask; here it clears or sets only
            // FLAG_FULLSCREEN.
            window.setFlags(0, bits);
        } else {
            window.setFlags(bits, bits);
        }
    }

}
