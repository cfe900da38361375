/*
 * Chrome client for AdBannerActivity. It hides the spinner once page progress reaches 100 and
 * returns true for every new-window request.
 */
package net.cyneza.ad.banner;

import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class AdWebChromeClient extends WebChromeClient {
    final AdBannerActivity activity;
    AdWebChromeClient(AdBannerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onProgressChanged(WebView view, int progress) {
    	// progressBar can still be null if progress arrives before the layout is built.
    	if (progress >= 100) {
            if (activity.progressBar != null) {
            	activity.progressBar.setVisibility(View.INVISIBLE);
            }
    	}
    }
    
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
    	return true;
    }
}
