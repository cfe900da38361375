/*
 * Web view client whose only added behaviour is telling the attached JallaTixAdHelper, when one is
 * set, that a page has finished loading; resource loads fall through to the default handling.
 */
package com.jallatix.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient {
    public JallaTixAdHelper pageListener;

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if(pageListener != null){
            pageListener.notifyAdLoaded();
        }
    }
    @Override
    public final void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }
}
