package com.adsmogo.adapters.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
		server.stop();
	}

	static void waitFor(String... expected) throws InterruptedException {
		for (int i = 0; i < 200 && !ExampleActivity.events.containsAll(java.util.Arrays.asList(expected)); i++) {
			ExampleRun.runFor(100);
		}
		for (String event : expected) {
			assertTrue(event + " in " + ExampleActivity.events, ExampleActivity.events.contains(event));
		}
	}

	/** Banner (type 2) goes into the host's layout and succeeds; the poster (128) is ready, shown, succeeds. */
	@Test
	public void bannerAndPosterShowAdsAndReportSuccess() throws Exception {
		banner = ExampleActivity.loadMogo(activity, layout, 2);
		poster = ExampleActivity.loadMogo(activity, layout, 128);

		waitFor("adsmogo 2: success 31", "adsmogo 128: ready JallaTix", "adsmogo 128: success 31");
		assertEquals(1, layout.getChildCount());
		assertTrue(layout.getChildAt(0) instanceof com.jallatix.android.JallaTixAdBanner);
		assertEquals(2, server.hits("/sdk/default.js").size());
		assertFalse(ExampleActivity.events.toString(), ExampleActivity.events.toString().contains("failure"));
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
