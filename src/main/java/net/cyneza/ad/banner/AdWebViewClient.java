package net.cyneza.ad.banner;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web pages stay in the web view; links of the SDK's own schemes (mcpa, mopen, mtel ...) are
 * handed to UrlLoadTask.
 */
class AdWebViewClient extends WebViewClient {
	final AdBannerActivity activity;

	AdWebViewClient(AdBannerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			view.loadUrl(url);
			return true;
		}
		new UrlLoadTask(this).execute(url);
		return true;
	}
}
