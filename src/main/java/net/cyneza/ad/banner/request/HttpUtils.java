package net.cyneza.ad.banner.request;

import android.webkit.WebSettings;
import android.webkit.WebView;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

import net.cyneza.ad.banner.AdBannerManager;
import net.cyneza.ad.banner.NetConfig;

public final class HttpUtils {

	/**
	 * Pages of the ad server use DOM storage and are UTF-8.
	 */
	public static void configureWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
	}

	/**
	 * NetConfig.timeoutMillis for connecting and reading, and the SDK's user agent.
	 */
	public static void configureClient(DefaultHttpClient client) {
		HttpConnectionParams.setConnectionTimeout(client.getParams(), NetConfig.timeoutMillis);
		HttpConnectionParams.setSoTimeout(client.getParams(), NetConfig.timeoutMillis);
		HttpProtocolParams.setUserAgent(client.getParams(), AdBannerManager.getSdkVersion());
	}
}
