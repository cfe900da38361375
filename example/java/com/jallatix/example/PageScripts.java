package com.jallatix.example;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stands in for page JavaScript under Robolectric, whose web view runs none: records each script
 * that native code sends to a web view ("javascript:" URLs, e.g. what com.cydenia sends back to its
 * pages) into ExampleActivity.events. Set in robolectric.properties of the packages that use it.
 */
@Implements(WebView.class)
public class PageScripts extends ShadowWebView {

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		if (url != null && url.startsWith("javascript:")) {
			ExampleActivity.events.add("page js: " + url.substring("javascript:".length()));
		}
	}
}
