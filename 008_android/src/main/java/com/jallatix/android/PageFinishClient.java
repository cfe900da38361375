/*
 * Hands the WebView to an optional listener once a page finishes loading.
 */
package com.jallatix.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面加载完毕监听
 * 
 */
final class PageFinishClient extends WebViewClient {

	public PageLoadListener listener;

	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// With no listener assigned, the finished event only gets the default handling.
		if (null == listener) {
			return;
		}
		listener.onWebViewReady(view);
	}

	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

}
