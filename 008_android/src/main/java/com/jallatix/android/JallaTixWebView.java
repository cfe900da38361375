/*
 * A WebView for ad content that exposes a JavascriptAgent to page scripts under the name ad. The
 * content URL and ad id pass through to that agent, and destroy tears down both.
 */
package com.jallatix.android;

import android.content.Context;
import android.os.Build;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView
 * 
 */
final class JallaTixWebView extends BaseWebView {
	JallaTixWebView(Context context, JallaTixAdView adView,
			IJallaTixAdViewListener callback) {
		super(context);
		setAnimationCacheEnabled(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);

		jsAgent = new JavascriptAgent(context, adView,
				callback);
		addJavascriptInterface(jsAgent, "ad");
		setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(WebView webView, String s, String s1,
					JsResult jsresult) {
				return super.onJsAlert(webView, s, s1, jsresult);
			}
		});
	}

	private JavascriptAgent jsAgent;

	public void setContentUrl(String url) {
		jsAgent.contentUrl = url;
	}

	public void setAdId(String s) {
		jsAgent.adId = s;
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void destroy() {
		try {
			// removeJavascriptInterface exists only from API level 11, so older systems skip it.
			// Any exception during teardown is ignored. jsAgent is null afterwards, so
			// setContentUrl and setAdId must not be called after destroy.
			if (Build.VERSION.SDK_INT >= 11) {
				removeJavascriptInterface("ad");
			}
			jsAgent.destoryJavascriptAgent();
			jsAgent = null;
			clearCache(false);
			freeMemory();
			destroyDrawingCache();
			super.destroy();
		} catch (Exception e1) {
		}
	}
}
