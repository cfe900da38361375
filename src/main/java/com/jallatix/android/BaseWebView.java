/*
 * WebView base that turns on JavaScript and plugins and starts at 100 percent scale; where the
 * plugin API is missing, the error is printed and construction continues.
 */
package com.jallatix.android;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

class BaseWebView  extends WebView
{

	BaseWebView(Context context)
	{
		super(context);
		
		this.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
		this.getSettings().setJavaScriptEnabled(true);
		try {
			this.getSettings().setPluginState(WebSettings.PluginState.ON);
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
		this.setInitialScale(100);
	}
}
