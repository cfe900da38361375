package com.jallatix.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ViewSwitcher;

import com.cydenia.DraggableWebView;
import com.cydenia.PageNavigator;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the scripts of the ad pages do in the example run, on the "ad" bridge of each page shown
 * (Robolectric runs no JavaScript; these are the calls of the stand-in template
 * stubs/server/files/ad_plain.html): on load each page sends its impression track and sets the
 * window colour; the splash's page closes it once the impression time is over; the user closes
 * the poster with the page's close button; a banner page holds the refresh and asks for the next
 * ad. What the app hears goes to ExampleActivity.events, the tracks to the stand-in server.
 */
public final class ExamplePages {

	private static final Pattern IMPRESSION = Pattern.compile("\"imptrack\":\"([^\"]*)\"");

	private ExamplePages() {
	}

	public static void run(ExampleActivity app) throws Exception {
		ViewGroup[] ads = {app.splash, app.banner, app.poster, app.placement};
		String[] names = {"splash", "banner", "poster", "placement"};
		for (int i = 0; i < ads.length; i++) {
			WebView page = page(ads[i]);
			if (page == null) {
				ExampleActivity.events.add(names[i] + " page: none shown");
				continue;
			}
			Matcher impression = IMPRESSION.matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
			if (impression.find()) {
				call(page, "adtrack", impression.group(1));
			}
		}
		// the window colour: the banner's in the app's window, the poster's in its dialog
		for (ViewGroup ad : new ViewGroup[] {app.banner, app.poster}) {
			if (page(ad) != null) {
				call(page(ad), "setBackgroundColor", "80000000");
				ExampleRun.runFor(100);
				ExampleActivity.events.add((ad == app.banner ? "banner" : "poster") + " page: window colour "
						+ Integer.toHexString(((ColorDrawable) ad.getRootView().getBackground()).getColor()));
			}
		}
		if (page(app.banner) != null) {
			call(page(app.banner), "requestControl", "0");
			call(page(app.banner), "requestControl", "1");
		}
		if (page(app.splash) != null) {
			call(page(app.splash), "closeWindow", null);
		}
		if (page(app.poster) != null) {
			call(page(app.poster), "closeWindow", null);
		}
		ExampleRun.runFor(1500);
	}

	/**
	 * com.cydenia (005): what its launch page's JavaScript does once the screen is up: it tells the
	 * bridge it is ready, then calls the WebViewBridgePlugin actions through prompt(); what comes
	 * back to the page is recorded by ShadowPageLoadWebView.
	 */
	public static void cydenia(ExampleActivity app) {
		DraggableWebView page = PageNavigator.findWebView("adsage");
		pagePrompt(page, "true", "cydenia:ready");
		for (String[] call : cydeniaCalls(app.getCacheDir().getPath())) {
			pagePrompt(page, call[2], "cydenia:exec:[\"" + call[0] + "\",\"" + call[1] + "\",\"" + call[1] + "\"]");
		}
	}

	/** A prompt() of the page's JavaScript, as the web view hands it to the bridge. */
	private static void pagePrompt(DraggableWebView page, String message, String defaultValue) {
		page.getChromeClient().onJsPrompt(page, page.getUrl(), message, defaultValue,
				new JsPromptResult(new JsResult.ResultReceiver() {
					@Override
					public void onJsResultComplete(JsResult result) {
					}
				}));
	}

	/** The bridge calls of the launch page: plug-in, action, arguments. */
	private static String[][] cydeniaCalls(String dir) {
		String w = "\"webViewId\":\"w1\"";
		String frame = "\"frame\":{\"top\":0,\"left\":0,\"width\":300,\"height\":200}";
		return new String[][] {
			{ "CydeNiaUIManager", "createWebView", "{" + w + ",\"mode\":0," + frame
					+ ",\"toolBar\":[\"previous\",\"next\",\"close\"],\"showProgress\":true,\"canScroll\":2}" },
			{ "CydeNiaUIManager", "openWebView", "{" + w + "}" },
			{ "CydeNiaUIManager", "loadWebView", "{" + w + ",\"url\":\"/android_asset/cydenia/index.html\"}" },
			{ "CydeNiaUIManager", "existWebView", "[\"w1\"]" },
			{ "CydeNiaUIManager", "setWebViewStyle", "{" + w + ",\"background\":[255,255,255,1]}" },
			{ "CydeNiaUIManager", "getWebViewFrame", "[\"w1\"]" },
			{ "CydeNiaUIManager", "isWebViewVisible", "[\"w1\"]" },
			{ "CydeNiaUIManager", "setCloseFunction", "[\"w1\",\"adsage.noticeJs('closed','w1')\"]" },
			{ "CydeNiaUIManager", "notice", "{" + w + ",\"message\":\"adsage.noticeJs('hello',1)\"}" },
			{ "CydeNiaUIManager", "sendNotice", "[\"example\",{\"from\":\"page\"}]" },
			{ "CydeNiaUIManager", "hasStatusBar", "[\"adsage\"]" },
			{ "CydeNiaUIManager", "getTitleBarHeight", "{\"webViewId\":\"adsage\"}" },
			{ "CydeNiaUIManager", "showMsg", "[\"hello\",3,\"adsage\"]" },
			{ "CydeNiaUIManager", "deviceVibration", "[0.5]" },
			{ "CydeNiaUIManager", "playSound", "[\"" + dir + "/beep.mp3\"]" },
			{ "CydeNiaUIManager", "screenCapture", "{\"webViewId\":\"adsage\"," + frame + ",\"localPath\":\"" + dir + "/shot.png\"}" },
			{ "CydeNiaUIManager", "openMail", "{\"webViewId\":\"adsage\",\"receivers\":[\"ann@example.com\"],\"cc\":[],\"bcc\":[],\"subject\":\"Hi\",\"content\":\"Hello\"}" },
			{ "CydeNiaUIManager", "openSMS", "{\"webViewId\":\"adsage\",\"receivers\":[\"5550100\"],\"content\":\"Hello\"}" },
			{ "CydeNiaUIManager", "call", "{\"webViewId\":\"adsage\",\"telNumber\":\"5550100\"}" },
			{ "CydeNiaUIManager", "openApp", "[\"com.jallatix.example\",\"adsage\"]" },
			{ "CydeNiaUIManager", "openInBrowser", "[\"www.example.com\",\"adsage\"]" },
			{ "CydeNiaUIManager", "writeToAddressBook", "[[{\"name\":\"Ann\",\"phoneNumber\":\"5550100\"}],\"adsage\"]" },
			{ "CydeNiaUIManager", "getAddressBook", "[\"\",\"adsage\"]" },
			{ "CydeNiaUIManager", "captureImageRequest", "{" + w + "," + frame + ",\"position\":2}" },
			{ "CydeNiaUIManager", "captureImage", "[\"w1\",1,\"" + dir + "/photo.png\"]" },
			{ "CydeNiaUIManager", "captureImage", "[\"w1\",2]" },
			{ "CydeNiaUIManager", "openCamera", "[\"" + dir + "/camera.jpg\",\"adsage\"]" },
			{ "CydeNiaUIManager", "openImagePicker", "[\"" + dir + "/picked.jpg\",\"adsage\"]" },
			{ "CydeNiaUIManager", "captureAudio", "[\"adsage\",1,0.5]" },
			{ "CydeNiaUIManager", "closeWebView", "[\"w1\"]" },
			{ "CydeNiaUIManager", "removeWebView", "[\"w1\"]" },
		};
	}

	/** The page an ad view shows: the current view of its switcher. */
	private static WebView page(ViewGroup adView) {
		if (adView == null || adView.getChildCount() == 0 || !(adView.getChildAt(0) instanceof ViewSwitcher)) {
			return null;
		}
		return (WebView) ((ViewSwitcher) adView.getChildAt(0)).getCurrentView();
	}

	private static void call(WebView page, String method, String data) throws Exception {
		Object bridge = shadowOf(page).getJavascriptInterface("ad");
		Method m = data == null ? bridge.getClass().getMethod(method) : bridge.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		if (data == null) {
			m.invoke(bridge);
		} else {
			m.invoke(bridge, data);
		}
	}
}
