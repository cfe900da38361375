package com.jallatix.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 广告页面的WebViewClient：页面加载完成时通知callback
 */
class JallaTixAdWebClient extends WebViewClient {

	IJallaTixAdWebViewCallback callback;

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (callback != null) {
			callback.onWebViewLoadFinish(view);
		}
	}
}
