package com.jallatix.example;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the page loading of Android's WebView under Robolectric: not a browser. Robolectric's
 * WebView keeps the HTML it is given and reports no page load; this one finishes each page given with
 * loadDataWithBaseURL (onPageStarted / onPageFinished on its WebViewClient, from the main looper), as
 * a device does once the page is parsed. It runs no JavaScript: the ad page's calls on the "ad"
 * bridge are made by the runs and tests themselves (getJavascriptInterface("ad")).
 * Registered in src/test/resources/robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowPageLoadWebView extends ShadowWebView {

	@Implementation
	@Override
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		performSuccessfulPageLoadClientCallbacks();
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}
}
