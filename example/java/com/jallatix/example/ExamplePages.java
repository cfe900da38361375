package com.jallatix.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ViewSwitcher;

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
		call(page(app.banner), "requestControl", "0");
		call(page(app.banner), "requestControl", "1");
		if (page(app.splash) != null) {
			call(page(app.splash), "closeWindow", null);
		}
		if (page(app.poster) != null) {
			call(page(app.poster), "closeWindow", null);
		}
		ExampleRun.runFor(1500);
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
