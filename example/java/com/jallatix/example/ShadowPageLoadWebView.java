package com.jallatix.example;

import android.webkit.WebView;

import com.cydenia.DraggableWebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the page loading and the page JavaScript of Android's WebView under Robolectric: not
 * a browser, and it runs no JavaScript. Robolectric's WebView keeps the HTML it is given and reports
 * no page load; this one finishes each page given with loadDataWithBaseURL (onPageStarted /
 * onPageFinished on its WebViewClient, from the main looper), as a device does once the page is
 * parsed. The ad page's calls on the "ad" bridge are made by the runs and tests themselves
 * (getJavascriptInterface("ad")). For com.cydenia's pages it records each script that the runtime
 * sends to one of its web views (a "javascript:" URL loaded into a DraggableWebView) into
 * ExampleActivity.events. Set for every test in src/test/resources/robolectric.properties (a shadow
 * that differs between test classes breaks the web views made before the change).
 */
@Implements(WebView.class)
public class ShadowPageLoadWebView extends ShadowWebView {

	@RealObject
	private WebView webView;

	@Implementation
	@Override
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		performSuccessfulPageLoadClientCallbacks();
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		if (webView instanceof DraggableWebView && url != null && url.startsWith("javascript:")) {
			ExampleActivity.events.add("page js: " + url.substring("javascript:".length()));
		}
	}
}
