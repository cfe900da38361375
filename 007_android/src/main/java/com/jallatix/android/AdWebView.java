/*
 * Hosts ad content in a WebView whose pages can call into an AdJsBridge, which is exposed to
 * JavaScript under the name "ad". The constructor builds the bridge, the two setters fill its
 * fields, and destroy unregisters and releases the bridge before freeing the view's own resources.
 */
package com.jallatix.android;

import android.content.Context;
import android.os.Build;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

final class AdWebView extends BaseWebView {
	AdWebView(Context context, BaseAdView adContainer, AdActionListener iAdType) {
		super(context);
		setAnimationCacheEnabled(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		WebSettings settings = getSettings();
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		jsBridge = new AdJsBridge(context, adContainer, iAdType);
		// Pages reach the bridge as window.ad, and destroy removes the interface under this same
		// name.
		addJavascriptInterface(jsBridge, "ad");
		setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
	}

	private AdJsBridge jsBridge;

	public final void setBridgeKey(String customData) {
		jsBridge.customData = customData;
	}

	public final void setBridgeToken(String publisherId) {
		jsBridge.publisherId = publisherId;
	}

	@Override
	protected final void finalize() throws Throwable {

		super.finalize();
	}

	@Override
	public final void destroy() {
		try {
			// removeJavascriptInterface exists only from API 11, so older releases skip the
			// unregistering step.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				this.removeJavascriptInterface("ad");
			}
			jsBridge.destoryJavascriptAgent();
			// The setters dereference jsBridge, so they must not be called after destroy.
			jsBridge = null;
			this.clearCache(false);
			this.freeMemory();
			this.destroyDrawingCache();
			super.destroy();
		} catch (Exception e) {

		}
	}
}
