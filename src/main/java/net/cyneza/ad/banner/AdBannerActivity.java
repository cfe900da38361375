/*
 * Full-screen activity that acts on the trigger type carried in its intent. Types 1 and 2 build
 * the same WebView with a centred spinner and load the intent's data URL. Type 3 hands the URL to
 * AdClickHandler and closes. Any other type closes at once. The current URL is saved and reloaded
 * across instance-state restores, and the back key walks the page history before leaving.
 */
package net.cyneza.ad.banner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import net.cyneza.ad.banner.request.HttpUtils;
import net.cyneza.ad.banner.service.AdActivityIntents;
import net.cyneza.ad.banner.service.AdClickHandler;
import net.cyneza.ad.banner.service.AppPrefs;
import net.cyneza.ad.banner.service.SdkConfig;

public class AdBannerActivity extends Activity {
	
	static final String TAG = "----->" == null ? "AdBannerActivity" : "----->";
	
	private WebView webView;
	private String url;
	private int launchMode;
	/**
	 * Package-visible so AdWebChromeClient can hide it once loading reaches 100.
	 */
	ProgressBar progressBar = null;
	private JavaScriptCallBack androidCallBack;
	
	/**
	 * Both clients hold this activity from construction, before any WebView exists.
	 */
	private WebViewClient webViewClient = new AdWebViewClient(this);
	private WebChromeClient chromeClient = new AdWebChromeClient(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null app context means SDK config is not set up in this process, so it is rebuilt from
		// the values AdBannerManager.init stored in AppPrefs.
		if (SdkConfig.getInstance().getAppContext() == null) {
			SdkConfig.getInstance().init(this, AppPrefs.getAppProdId(this), AppPrefs.getAppSecret(this), 
				AppPrefs.isTestMode(this));
		}
		// Must come before setContentView, which the open methods call.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		launchMode = AdActivityIntents.getTriggerType(intent);
		
		// Trigger type 1 or 2 shows a page, 3 dispatches the URL without UI, and anything else
		// finishes.
		switch (launchMode) {
		 case 1:
			 openWebViewWithProgress(intent);
			 break;
		 case 2:
			 openWebView(intent);
			 break;
		 case 3:
			 installFromUrl(intent);
			 break;
		default:
			finish();
			break;
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Relies on webView having been built in onCreate, which happens only for trigger types 1
		// and 2.
		String historyUrl = state.getString("url");
		if(historyUrl != null){
			webView.loadUrl(historyUrl);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key is written only when a page URL exists, so a restore with no key skips the
		// reload.
		if(webView.getUrl()!=null){
			outState.putString("url", webView.getUrl());
		}
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while there is history; after that, normal back handling
		// closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void openWebView(Intent intent){
		RelativeLayout layout = new RelativeLayout(this);     
		layout.setBackgroundColor(Color.WHITE);
		
		webView = new WebView(this);
		webView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		WebSettings webSettings = webView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportMultipleWindows(true);
		
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(webViewClient);
		layout.addView(webView);
		
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		// Gives the spinner an id within the RelativeLayout.
		progressBar.setId(5000);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0);
		RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Added after the WebView, so the spinner is drawn centred on top of it.
		loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		layout.addView(progressBar, loadingParams);
		
		setContentView(layout);
		url = intent.getDataString();
		
		//添加JS回调
		androidCallBack = new JavaScriptCallBack(webView);
		// Page JavaScript reaches the callback object under the global name androidCallBack.
		webView.addJavascriptInterface(androidCallBack, "androidCallBack");
		
		// Runs before loadUrl so the helper's settings apply to the first load.
		HttpUtils.configureWebView(webView);
		webView.loadUrl(url);
	}
	
	private void openWebViewWithProgress(Intent intent){
		RelativeLayout layout = new RelativeLayout(this);     
		layout.setBackgroundColor(Color.WHITE);
		
		webView = new WebView(this);
		webView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		WebSettings webSettings = webView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportMultipleWindows(true);
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(webViewClient);
		layout.addView(webView);
		
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		progressBar.setId(5000);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0);
		RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		layout.addView(progressBar, loadingParams);
		
		setContentView(layout);
		url = intent.getDataString();
		
		//添加JS回调
		androidCallBack = new JavaScriptCallBack(webView);
		webView.addJavascriptInterface(androidCallBack, "androidCallBack");
		
		HttpUtils.configureWebView(webView);
		webView.loadUrl(url);
	}
	
	/**
	 * No UI is shown. With no data URL the activity simply finishes.
	 */
	private void installFromUrl(Intent intent){
		url = intent.getDataString();
		if (url != null) {
			new AdClickHandler(this).dispatchUrl(url);
		}
		this.finish();
	}
	
}
