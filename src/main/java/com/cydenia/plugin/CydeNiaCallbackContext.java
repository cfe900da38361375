package com.cydenia.plugin;

import com.cydenia.DraggableWebView;
import com.cydenia.PageNavigator;
import com.cydenia.util.StringUtil;

import java.io.Serializable;

/**
 * Carries the answer of one bridge call back to the JavaScript of the web view that made it, as
 * adsage.callback(callbackId, status, result, keepCallback). Serializable, so that it can travel in
 * an Intent to an activity that answers later.
 */
public final class CydeNiaCallbackContext implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String appId;
	private final String callbackId;

	public CydeNiaCallbackContext(String appId, String callbackId) {
		this.appId = appId;
		this.callbackId = callbackId;
	}

	/**
	 * The id of the web view that made the call.
	 */
	public String getAppId() {
		return appId;
	}

	public void sendStatus(int status) {
		send(status, null, false);
	}

	public void sendStatusKeepCallback(int status, boolean keepCallback) {
		send(status, null, keepCallback);
	}

	/**
	 * The result is a JSONObject, JSONArray, boolean or number, written into the script as it is.
	 */
	public void sendResult(int status, Object result) {
		send(status, result, false);
	}

	private void send(int status, Object result, boolean keepCallback) {
		final String js = "javascript:adsage.callback(" + StringUtil.quote(callbackId) + "," + status + ","
				+ result + "," + keepCallback + ")";
		// A web view closed meanwhile gets nothing.
		Runnable deliver = new Runnable() {
			@Override
			public void run() {
				DraggableWebView webView = PageNavigator.findWebView(appId);
				if (webView != null) {
					webView.loadUrl(js);
				}
			}
		};
		if (PluginThreads.isMainThread()) {
			deliver.run();
		} else {
			PluginThreads.init();
			PluginThreads.getMainHandler().post(deliver);
		}
	}
}
