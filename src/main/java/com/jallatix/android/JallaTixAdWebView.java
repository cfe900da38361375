/*
 * Web view for one ad page: it hides scrollbars, raises render priority and exposes a JavaScript
 * bridge object built for the owning ad view and listener. The setters pass ad ID, group ID,
 * token, custom data and publisher ID to that bridge, and destroy removes and tears it down and
 * frees caches before the platform destroy.
 */
package com.jallatix.android;

import android.content.Context;
import android.os.Build;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * <ul>
 * <li>
 * ClassName: JallaTixAdWebView.java</li>
 * <li>
 * ClassDescription: banner广告页</li>
 */
class JallaTixAdWebView extends JallaTixWebView {

    private JallaTixJavascriptAgent jsAgent;

    @SuppressWarnings("deprecation")
	JallaTixAdWebView(Context context, JallaTixAdView adView, IJallaTixAdViewListener listener) {
        super(context);
        this.setAnimationCacheEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        jsAgent = new JallaTixJavascriptAgent(context, adView, listener);
        // Pages reach the bridge under the name "ad"; destroy removes the interface under the same
        // name.
        addJavascriptInterface(jsAgent, "ad");
        // The chrome client keeps the default alert handling, since it only calls super.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    public void setAdID(String adID) {
        jsAgent.adID = adID;
    }

    public void setAdGroupID(String adGroupID) {
        jsAgent.adGroupID = adGroupID;
    }

    public void setToken(String token) {
        jsAgent.token = token;
    }

    public void setCustomData(String customData) {
        jsAgent.customData = customData;
    }

    public void setPublisherID(String publisherID) {
        jsAgent.publisherID = publisherID;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @SuppressWarnings("deprecation")
	@Override
    public void destroy() {
        try {
            // removeJavascriptInterface exists only from API 11 on, hence the version check; any
            // exception during teardown is swallowed.
            if (Build.VERSION.SDK_INT >= 11)
                removeJavascriptInterface("ad");
            jsAgent.destoryJavascriptAgent();
            jsAgent = null;
            this.clearCache(false);
            freeMemory();
            destroyDrawingCache();
			super.destroy();
		} catch (Exception e) {
		}
    }
}
