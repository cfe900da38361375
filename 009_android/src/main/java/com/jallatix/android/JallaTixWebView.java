/*
 * Hosts ad content in a WebView with scroll bars hidden and low render priority, and exposes a
 * JallaTixJsAgent to the page's scripts. The setters copy ad identifiers into that agent so its
 * click handling can fill in values the page's URLs omit.
 */
package com.jallatix.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;

class JallaTixWebView extends ConfiguredWebView {	
	private JallaTixJsAgent agent;
	@SuppressLint("JavascriptInterface")
	@SuppressWarnings("deprecation")
	JallaTixWebView(Context context,final IJallaTixAdViewListener listener) {
		super(context);
		this.setAnimationCacheEnabled(true);
		
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		
		this.getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);
		
		agent = new JallaTixJsAgent(context,listener);

		// Page scripts reach the agent's public methods through the JavaScript global named ad.
		this.addJavascriptInterface(agent, "ad");
	}
	
	public final void setAdId(String adId){
		agent.adId = adId;
	}
	
	public final void setAdGroupId(String adGroupId){
		agent.adGroupId = adGroupId;
	}
	
	public final void setToken(String token){
		agent.token = token;
	}
	
	public final void setCustomData(String customData){
		agent.customData = customData;
	}
	
	public final String getCustomData(){
		return agent.customData;
	}
	
	public final void setPublisherId(String pid){
		agent.publisherId = pid;
	}
	
	@Override
	protected void finalize() throws Throwable{
		super.finalize();
	}

	@Override
	public void destroy(){
		try{
			// The agent's context is released before the WebView is torn down, and any exception
			// during teardown is swallowed.
			agent.destoryJavascriptAgent();
			agent = null;
			
			this.clearCache(false);
			this.freeMemory();
			this.destroyDrawingCache();
			super.destroy();
		}catch(Exception e){
		}
	}
}
