package com.cydenia;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cydenia.util.EventBus;

import org.json.JSONArray;

/**
 * The JavaScript bridge of a DraggableWebView. Page JavaScript calls a plug-in with
 * prompt(args, "cydenia:exec:" + JSON.stringify([plugin, action, callbackId])), and tells the
 * runtime that it is ready (or failed) with prompt("true" | "false", "cydenia:ready"); the answers
 * come back through CydeNiaCallbackContext. Also moves the loading bar.
 */
public class WebViewChromeClient extends WebChromeClient {
	private static final String EXEC = "cydenia:exec:";
	private static final String READY = "cydenia:ready";

	private final DraggableWebView webView;

	public WebViewChromeClient(DraggableWebView webView) {
		this.webView = webView;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		if (defaultValue != null && defaultValue.startsWith(EXEC)) {
			try {
				JSONArray call = new JSONArray(defaultValue.substring(EXEC.length()));
				PluginManager.getInstance().execute(call.getString(0), call.getString(1), message,
						call.optString(2), webView.getWebViewId());
			} catch (Exception e) {
				this.getClass();
			}
			result.confirm("");
			return true;
		} else if (READY.equals(defaultValue)) {
			EventBus.getInstance().post("CydeNiaPluginManager", Boolean.valueOf(message));
			result.confirm("");
			return true;
		}
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (webView.loadingBar != null) {
			webView.loadingBar.setProgress(newProgress);
		}
		super.onProgressChanged(view, newProgress);
	}
}
