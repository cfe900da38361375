/*
 * Exposes three methods to page JavaScript: passing a URL to AdClickHandler, launching an
 * installed app by package name, and stepping back in the web view's history or finishing the
 * hosting activity.
 */
package net.cyneza.ad.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import net.cyneza.ad.banner.service.AdClickHandler;

/**
 * JavaScript回调，用于调用下载
 */
public class JavaScriptCallBack {
	
    private WebView webView;
    private Context context;
    
    public JavaScriptCallBack(WebView webView) {
        this.webView = webView;
        this.context = webView.getContext();
    }
    
	@JavascriptInterface
	public void installApp(String url) {
		new AdClickHandler(context).handleMcpa(context, url);
	}
	
	@JavascriptInterface
	public void openApp(String packageName) {
		try {
			// For a package with no launchable activity this returns null, so addFlags throws and
			// the catch only logs it.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			// NEW_TASK lets startActivity work when the web view's context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called on the bridge's thread; the web view is used on the UI thread only.
	 */
	@JavascriptInterface
	public void goBack(){
		webView.post(new Runnable() {
			public void run() {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					try {
						// If the context is not an Activity, the cast throws and the error is
						// silently ignored.
						Activity activity = (Activity) webView.getContext();
						activity.finish();
					} catch (Exception e) {
					}
				}
			}
		});
	}
}
