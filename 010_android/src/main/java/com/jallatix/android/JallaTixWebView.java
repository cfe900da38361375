/*
 * Ad web view that exposes an AdActionHandler to page JavaScript under the name "ad" and forwards
 * the publisher ID and custom data to it. destroy shuts down that handler before releasing the web
 * view's cache, memory and drawing cache.
 */
package com.jallatix.android;

import android.content.Context;
import android.webkit.WebSettings;

final class JallaTixWebView extends ConfiguredWebView
{
    private AdActionHandler javascriptAgent;
    
    JallaTixWebView(Context c, AbstractAdView moabView, IJallaTixAdViewListener listener)
    {
        super(c);
        
        setAnimationCacheEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);
        
        javascriptAgent = new AdActionHandler(c, moabView, listener);
        
        // Scripts in the loaded ad reach the handler as window.ad.
        addJavascriptInterface(javascriptAgent, "ad");
    }
    
    public final void setCustomData(String customData)
    {
    	this.javascriptAgent.customData = customData;
    }
    
    public final void setPublisherId(String id)
    {
    	this.javascriptAgent.publisherId = id;
    }

    @Override
    protected final void finalize() throws Throwable
    {
        super.finalize();
    }
    
    @Override
    public final void destroy()
    {
        // If any step throws, the remaining teardown steps are skipped without error.
        try {
            javascriptAgent.destoryJavascriptAgent();
            javascriptAgent = null;
            
            clearCache(false);
            freeMemory();
            
            destroyDrawingCache();
            super.destroy();
        }catch (Exception e) {
        	return;
        }
    }
}
