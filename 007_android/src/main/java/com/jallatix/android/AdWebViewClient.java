/*
 * Forwards each page-finished event from a web view to the optional HtmlTemplate listener;
 * resource loads only get the default WebViewClient handling.
 */
package com.jallatix.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient {
	public HtmlTemplate pageListener;
	
	@Override
	public final void onPageFinished(WebView webView, String str) {
		super.onPageFinished(webView, str);	
		if (this.pageListener != null) {
			this.pageListener.onPageFinished(webView);
		}
	}

	@Override
	public final void onLoadResource(WebView webView, String str) {
		super.onLoadResource(webView, str);
	}
}
