package com.jallatix.android;

import android.webkit.WebView;

/**
 * 广告页面加载完成的回调
 */
interface IJallaTixAdWebViewCallback {

	void onWebViewLoadFinish(WebView webView);
}
