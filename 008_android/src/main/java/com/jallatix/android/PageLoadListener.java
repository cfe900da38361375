/*
 * Callback interface that receives a WebView once it is ready.
 */
package com.jallatix.android;

import android.webkit.WebView;

interface PageLoadListener
{
	void onWebViewReady(WebView webView);
}
