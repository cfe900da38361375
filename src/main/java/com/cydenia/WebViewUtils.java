package com.cydenia;

import android.webkit.CookieManager;
import android.webkit.WebSettings;

/**
 * Settings shared by every web view of the runtime.
 */
public final class WebViewUtils {
	private static boolean initialized = false;

	private WebViewUtils() {
	}

	/**
	 * Once per process: the pages keep their cookies.
	 */
	public static synchronized void initialize() {
		if (!initialized) {
			initialized = true;
			CookieManager.getInstance().setAcceptCookie(true);
		}
	}

	/**
	 * Web storage for the pages (their localStorage and databases).
	 */
	public static void applySettings(WebSettings settings) {
		settings.setDomStorageEnabled(true);
	}

	/**
	 * Whether pages loaded from files may read other files and reach the network.
	 */
	public static void applySettings(WebSettings settings, boolean fileAccess) {
		settings.setAllowFileAccess(fileAccess);
		settings.setAllowUniversalAccessFromFileURLs(fileAccess);
	}
}
