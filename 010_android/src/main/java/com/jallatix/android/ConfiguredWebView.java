/*
 * A WebView preset for ad pages: normal render priority, JavaScript on, plugins on where the
 * platform still offers that call, and an initial scale of 100.
 */
package com.jallatix.android;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

class ConfiguredWebView extends WebView {
	ConfiguredWebView(Context context) {
		super(context);
		this.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
		this.getSettings().setJavaScriptEnabled(true);
		try {
			this.getSettings().setPluginState(WebSettings.PluginState.ON);
		} catch (NoClassDefFoundError error) {
			error.printStackTrace();
		}
		this.setInitialScale(100);
		
	}

}
