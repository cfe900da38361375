/*
 * A web view for one ad that hides its scrollbars, renders at low priority, and exposes a
 * JallaTixJavascriptAgent to the page under the name "ad". The setters copy values onto that
 * agent.
 */
package com.jallatix.android;

import android.content.Context;
import android.webkit.WebSettings;

class JallaTixAdWebView extends JallaTixWebView {
	private JallaTixJavascriptAgent jsAgent;
	JallaTixAdWebView(Context context, JallaTixAdView adview, IJallaTixAdViewListener listener) {
		super(context);
		this.setAnimationCacheEnabled(true);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);	

		this.getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);

		jsAgent = new JallaTixJavascriptAgent(context,adview,listener);
		addJavascriptInterface(jsAgent,"ad");
	}
	public void setAdID(String  adID){
		this.jsAgent.adID = adID;
	}
	public void setAdGroupID(String  adGroupID){
		this.jsAgent.adGroupID = adGroupID;
	}
	public void setToken(String  token){
		this.jsAgent.token = token;
	}
	public void setCustomData(String  customData){
		this.jsAgent.customData = customData;
	}
	public void setPublisherID(String  publisherID){
		this.jsAgent.publisherID = publisherID;
	}	
	protected void finalize()throws Throwable{
		super.finalize();
	}

	/**
	 * The agent is torn down first, then caches and memory are cleared, and only then is the
	 * WebView destroyed; exceptions are swallowed.
	 */
	@Override
	public void destroy(){

		try{

			jsAgent.destoryJavascriptAgent();
			jsAgent = null;
			clearCache(false);
			freeMemory(); 
			destroyDrawingCache();
			super.destroy();		
		}catch(Exception e){

		}
	}
}
