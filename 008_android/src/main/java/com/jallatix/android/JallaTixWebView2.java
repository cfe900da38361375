/*
 * A WebView with JavaScript enabled, plugins turned on where the platform supports them, and
 * default zoom chosen from screen density.
 */
package com.jallatix.android;

import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;

class JallaTixWebView2 extends WebView {
	
	JallaTixWebView2(Context context) {
		super(context);
		this.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
		this.getSettings().setJavaScriptEnabled(true);
		
		// The catch lets construction continue on platforms where the PluginState class cannot be
		// loaded.
		try {
	    	this.getSettings().setPluginState(WebSettings.PluginState.ON);
    	}
    	catch(NoClassDefFoundError error) {
    		error.printStackTrace();
    	}
		// High density maps to FAR and low to CLOSE. Medium and any other density, such as
		// extra-high, keep MEDIUM.
		ZoomDensity ZOOM_DENSITY = ZoomDensity.MEDIUM;
        switch (JallaTixDeviceInfo.densityDpi) {
        case DisplayMetrics.DENSITY_HIGH:
        	ZOOM_DENSITY = ZoomDensity.FAR;
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
        	ZOOM_DENSITY = ZoomDensity.MEDIUM;
            break;
        case DisplayMetrics.DENSITY_LOW:
        	ZOOM_DENSITY = ZoomDensity.CLOSE;
            break;
        }
        this.getSettings().setDefaultZoom(ZOOM_DENSITY);		
	}	
}
