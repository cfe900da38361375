/*
 * A WebView set up for ad content, with normal render priority and JavaScript on. Plugins are also
 * turned on where the platform supports them, and the default zoom is chosen from the screen
 * density in DeviceInfo.
 */
package com.jallatix.android;

import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;

class ConfiguredWebView extends WebView{
	ConfiguredWebView(Context context)
	{
		super(context);
		
		this.getSettings().setRenderPriority(RenderPriority.NORMAL);
		this.getSettings().setJavaScriptEnabled(true);
		
		// Older platforms lack PluginState, so the NoClassDefFoundError is printed and
		// construction goes on without the plugin setting.
		try{
			this.getSettings().setPluginState(PluginState.ON);
		}catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
		
		int dpi = DeviceInfo.screenDpi;
		ZoomDensity density = ZoomDensity.MEDIUM;
		// Low density maps to CLOSE and high density to FAR; any other value, such as 320, keeps
		// the MEDIUM default.
		switch(dpi)
		{
		case DisplayMetrics.DENSITY_LOW:
			density = ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = ZoomDensity.FAR;
			break;
		}
		this.getSettings().setDefaultZoom(density);
	}
	
}
