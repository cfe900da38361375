package com.adsmogo.adapters.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.jallatix.example.ExampleActivity;
import com.jallatix.example.ExampleRun;
import com.jallatix.example.SdkTestRunner;
import com.jallatix.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.URLEncoder;

/** The adsmogo host loads the adapter as the example does (handle, showInterstitialAd) and hears back. */
@RunWith(SdkTestRunner.class)
public class JallaTixAdapterTest {

	private StubServer server;
	private Activity activity;
	private RelativeLayout layout;
	private AdsMogoAdapter banner;
	private AdsMogoAdapter poster;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		ExampleActivity.events.clear();
		ExampleRun.onWifi();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new RelativeLayout(activity);
	}

	@After
	public void tearDown() {
		// the host clears the banner, so that it stops refreshing
		banner.clearCache();
		server.stop();
	}

	/** Lets the SDK work until the host has heard all the given events (20 s at most). */
	public static void waitFor(String... expected) throws InterruptedException {
		for (int i = 0; i < 200 && !ExampleActivity.events.containsAll(java.util.Arrays.asList(expected)); i++) {
			ExampleRun.runFor(100);
		}
		for (String event : expected) {
			assertTrue(event + " in " + ExampleActivity.events, ExampleActivity.events.contains(event));
		}
	}

	/** The user taps the ad shown in the dialog: its page calls the SDK's "ad" bridge. */
	public static void clickAd(Dialog dialog) throws Exception {
		Object bridge = bridge(dialog.getWindow().getDecorView());
		Method clickAd = bridge.getClass().getMethod("clickAd", String.class);
		clickAd.setAccessible(true);
		clickAd.invoke(bridge, "action=1&lpg=" + URLEncoder.encode("http://mobi.vendor-a.example/lpg/1001.html", "UTF-8")
				+ "&adid=1001&adgroupid=2001&token=stubtoken");
	}

	private static Object bridge(View view) {
		if (view instanceof WebView && shadowOf((WebView) view).getJavascriptInterface("ad") != null) {
			return shadowOf((WebView) view).getJavascriptInterface("ad");
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Object found = bridge(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Banner (type 2) goes into the host's layout and succeeds; the poster (128) is ready, shown,
	 * succeeds, and its click and close reach the host.
	 */
	@Test
	public void bannerAndPosterShowAdsAndReportSuccess() throws Exception {
		banner = ExampleActivity.loadMogo(activity, layout, 2);
		poster = ExampleActivity.loadMogo(activity, layout, 128);

		waitFor("adsmogo 2: success 31", "adsmogo 128: ready JallaTix", "adsmogo 128: success 31");
		assertEquals(1, layout.getChildCount());
		assertTrue(layout.getChildAt(0) instanceof com.jallatix.android.JallaTixAdBanner);
		assertEquals(2, server.hits("/sdk/default.js").size());
		assertFalse(ExampleActivity.events.toString(), ExampleActivity.events.toString().contains("failure"));

		Dialog dialog = ShadowDialog.getLatestDialog();
		clickAd(dialog);
		dialog.dismiss();
		waitFor("adsmogo 128: click", "adsmogo 128: closed");
	}

	/** The ad server answers 500: both ad types tell the host of the failure. */
	@Test
	public void adServerErrorReportsFailure() throws Exception {
		server.fail("/sdk/default.js");
		banner = ExampleActivity.loadMogo(activity, layout, 2);
		poster = ExampleActivity.loadMogo(activity, layout, 128);

		waitFor("adsmogo 2: failure", "adsmogo 128: failure");
		assertEquals(2, server.hits("/sdk/default.js").size());
		assertFalse(ExampleActivity.events.contains("adsmogo 128: ready JallaTix"));
	}
}
