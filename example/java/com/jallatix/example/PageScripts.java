package com.jallatix.example;

import android.webkit.WebView;

import com.cydenia.DraggableWebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stands in for the JavaScript of com.cydenia's pages under Robolectric, whose web view runs none:
 * records each script that the runtime sends to one of its web views (a "javascript:" URL loaded
 * into a DraggableWebView) into ExampleActivity.events. Other web views are left as Robolectric
 * has them. Set for every test in robolectric.properties (a shadow that differs between test
 * classes breaks the web views made before the change).
 */
@Implements(WebView.class)
public class PageScripts extends ShadowWebView {

	@RealObject
	private WebView webView;

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		if (webView instanceof DraggableWebView && url != null && url.startsWith("javascript:")) {
			ExampleActivity.events.add("page js: " + url.substring("javascript:".length()));
		}
	}
}
