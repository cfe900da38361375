/*
 * Hosts ad HTML in a web view with scroll bars off and low render priority, and exposes a
 * JavascriptAgent to page scripts under the name "ad". The setters copy ad identifiers into that
 * agent, which uses them when handling clicks, and destroy releases the agent before the view
 * itself.
 */
package com.jallatix.android;

import android.content.Context;
import android.webkit.WebSettings;

class AdWebView extends BaseWebView {

	AdWebView(Context paramContext, IJallaTixAdViewListener paramAdClientInterface) {
		super(paramContext);
		setAnimationCacheEnabled(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);
		// The agent gets a null ad view and listener, so its handler messages and click callbacks
		// are skipped for this view.
		agent = new JavascriptAgent(paramContext,null,null);
		addJavascriptInterface(agent, "ad");
	}

	public final void setAdId(String paramString) {
		agent.adId = paramString;
	}

	public final void setAdGroupId(String paramString) {
		agent.adGroupId = paramString;
	}
	
	public final void setToken(String paramString) {
		agent.token = paramString;
	}

	public final void setCustomData(String paramString) {
		agent.customData = paramString;
	}
	public final void setPublisherId(String paramString) {
		agent.publisherId = paramString;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void destroy() {
		// Any exception during teardown is swallowed, so super.destroy is skipped if an earlier
		// step throws.
		try {
			agent.destoryJavascriptAgent();
			agent = null;
			clearCache(false);
			freeMemory();
			destroyDrawingCache();
			super.destroy();
		} catch (Exception e) {
		}
	}

	private JavascriptAgent agent;
}
