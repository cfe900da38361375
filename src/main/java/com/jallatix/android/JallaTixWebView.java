/*
 * A WebView preset with normal render priority, JavaScript, plugins and a 100 percent initial
 * scale.
 */
package com.jallatix.android;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

class JallaTixWebView extends WebView{
	
	JallaTixWebView(Context context){
		super(context);
		WebSettings webSettings = this.getSettings();
		webSettings.setRenderPriority(WebSettings.RenderPriority.NORMAL);
		this.getSettings().setJavaScriptEnabled(true);
		try{
			this.getSettings().setPluginState(WebSettings.PluginState.ON);
		}catch(NoClassDefFoundError e){
			e.printStackTrace();
		}
		this.setInitialScale(100);
	}
	
}
