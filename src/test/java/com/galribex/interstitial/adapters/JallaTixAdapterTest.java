package com.galribex.interstitial.adapters;

import static com.adsmogo.adapters.sdk.JallaTixAdapterTest.clickAd;
import static com.adsmogo.adapters.sdk.JallaTixAdapterTest.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.galribex.interstitial.AdInstlManager;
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

/** The galribex host registers the adapter as network 6 and inits it as the example does, and hears back. */
@RunWith(SdkTestRunner.class)
public class JallaTixAdapterTest {

	private StubServer server;
	private Activity activity;
	private AdInstlManager manager;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		ExampleActivity.events.clear();
		ExampleRun.onWifi();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// the host clears its adapter
		manager.adapter.clear();
		server.stop();
	}

	/** The poster is shown on its pre-show; the host gets the impression, the click and the close. */
	@Test
	public void posterShowsOnPreShowAndReportsImpression() throws Exception {
		manager = ExampleActivity.loadInstl(activity);
		assertNotNull(manager.adapter);

		waitFor("galribex: impression");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		assertFalse(server.hits("/sdk/default.js").isEmpty());

		clickAd(dialog);
		dialog.dismiss();
		waitFor("galribex: click", "galribex: closed");
	}

	/** The ad server answers 500: the host hears of the failure and rotates to its next network. */
	@Test
	public void adServerErrorRotatesToNextNetwork() throws Exception {
		server.fail("/sdk/default.js");
		manager = ExampleActivity.loadInstl(activity);

		waitFor("galribex: failure, next network");
		assertFalse(server.hits("/sdk/default.js").isEmpty());
		assertFalse(ExampleActivity.events.contains("galribex: impression"));
	}
}
