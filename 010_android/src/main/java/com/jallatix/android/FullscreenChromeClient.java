/*
 * Chrome client that shows a page's custom view, such as a video, full screen by placing it in a
 * black container on the activity's decor view, then removes it again. onShowCustomView and
 * onHideCustomView share customView, customViewContainer and customViewCallback, so each show must
 * be followed by a hide before another show is accepted. The client also supplies a loading
 * indicator, forwards page progress to the activity and asks the user before granting geolocation.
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
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

final class FullscreenChromeClient extends WebChromeClient
{
	/**
	* View that is shown when the video is loading. Made of a ProgressBar and a TextView.
	*/
	final class LoadingView extends LinearLayout
	{
        /**
         * Constructor, where act determines the context
         * @param act
         */
        public LoadingView(Context act)
        {
            // Vertical stack of a spinner and a white label reading 加载中... ("loading").
            super(act);

            this.setOrientation(LinearLayout.VERTICAL);

            // Construct the progress bar
            final ProgressBar pb = new ProgressBar(act, null);
            pb.setVisibility(View.VISIBLE);
            LayoutParams mParams = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            pb.setLayoutParams(mParams);
            addView(pb);

            // Construct the label that contains "Loading"
            final TextView tv = new TextView(act);
            // mParams is the same object already set on the progress bar, so this 10 px top margin
            // applies to both views.
            mParams.topMargin = 10;
            tv.setLayoutParams(mParams);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(14);
            tv.setTextColor(Color.WHITE);
            tv.setText("加载中...");
            tv.setVisibility(View.VISIBLE);
            addView(tv);
	    }
	}

	static final class VideoContainer extends FrameLayout
	{
	    public VideoContainer(Context context)
	    {
	        super(context);
	        setBackgroundColor(context.getResources().getColor(android.R.color.black));
	    }
	    @Override
	    public final boolean onTouchEvent(MotionEvent evt)
	    {
	        // Consuming every touch keeps taps from reaching the page under the full-screen view.
	        return true; // Eat 'em up yum yum
	    }
	}
	
	private View loadingView;
    private final Activity activity;
    private WebChromeClient.CustomViewCallback customViewCallback;
    
    private View customView;
    private FrameLayout customViewContainer;
    
    // FrameLayout.LayoutParams to hold current view
    private static FrameLayout.LayoutParams fullscreenParams =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    
    public FullscreenChromeClient(Activity activity)
    {
        this.activity = activity;
    }
    
    public final View getVideoLoadingProgressView()
    {
        // Created on first use and reused for every later call.
        if (loadingView == null){
            loadingView = new LoadingView(activity);
        }
        
        return (loadingView);
    }
    
    /**
     * 
     * @param view
     * @param callback
     */
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
    {
        // Only one custom view at a time: a second request is refused at once by reporting it as
        // hidden.
        if (customView != null){
            callback.onCustomViewHidden();
            return;
        }
        
        activity.getWindow().getDecorView();

        // The decor view is cast to FrameLayout so the container can cover the whole window.
        final FrameLayout decor = (FrameLayout)activity.getWindow().getDecorView();
        customViewContainer = new VideoContainer(activity);
        customViewContainer.addView(view, fullscreenParams);
        decor.addView(customViewContainer, fullscreenParams);
        customView = view;
        // Passing false here turns the window's full-screen flag on.
        setFullscreenFlag(false);
        customViewCallback = callback;
    }
    
    public final void onHideCustomView()
    {
        if (customView == null){
            return;
        }

        // The flag is cleared and the container removed before the stored callback tells the web
        // view that the custom view is gone.
        setFullscreenFlag(true);

        final FrameLayout decor = (FrameLayout)activity.getWindow().getDecorView();
        decor.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
    }
    
    public final void onProgressChanged(WebView view, int newProgress)
    {
        // Progress arrives as 0–100 while Activity.setProgress expects 0–10000, so 50 becomes
        // 5000.
        activity.setProgress(newProgress * 100);
    }
    
    @Override
    public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
    {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        // OK, Cancel and dismissing the dialog each answer the callback once; the final false
        // argument means the choice is not remembered.
        new AlertDialog.Builder(activity)
            .setMessage(origin + " 请求获取您的位置信息")
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, true, false);
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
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
 
    public final boolean isCustomViewShowing()
    {
        return (customView != null);
    }
    
    private void setFullscreenFlag(boolean goFullscreen)
    {
        final int bit = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        
        // Only the masked FLAG_FULLSCREEN bit changes: false sets it and true clears it.
        activity.getWindow().setFlags
        (
            goFullscreen ? 0 : bit,
            bit
        );
    }
}
