package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jallatix.example.ExampleActivity;
import com.jallatix.example.ExampleHost;
import com.jallatix.example.ExampleRun;
import com.jallatix.example.SdkTestRunner;
import com.jallatix.stubs.ActionRoutes;
import com.jallatix.stubs.StubServer;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Action 2 (APK download) from the banner's "ad" bridge, with the device's download manager and installer. */
@RunWith(SdkTestRunner.class)
public class JallaTixApkDownloadTest {

	private StubServer server;
	private JallaTixJavascriptAgent bridge;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		ExampleHost.sdCard(100L << 20);
		bridge = showBanner();
	}

	/**
	 * The app shows a banner as the example does; returns the "ad" bridge of its page. The SDK's
	 * app-bound state is set up again for this test's app, as in a new process.
	 */
	static JallaTixJavascriptAgent showBanner() throws Exception {
		ExampleRun.onWifi();
		ReflectionHelpers.setStaticField(JallaTixAppInfo.class, "isInited", false);
		JallaTixAppInfo.initJallaTixInfo(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		JallaTixAppInfo.publisherID = ExampleActivity.PUBLISHER_ID;
		JallaTixAdBanner banner = new JallaTixAdBanner(activity, JallaTixAdSize.Banner.Size_320X50);
		activity.setContentView(banner);
		for (int i = 0; i < 200 && (banner.frontWebView == null
				|| shadowOf(banner.frontWebView).getJavascriptInterface("ad") == null); i++) {
			ExampleRun.runFor(100);
		}
		return (JallaTixJavascriptAgent) shadowOf(banner.frontWebView).getJavascriptInterface("ad");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static String click(String lpg, String more) throws Exception {
		return "action=2&lpg=" + URLEncoder.encode(lpg, "UTF-8") + "&adid=1001&adgroupid=2001&token=stubtoken" + more;
	}

	static void waitForHit(StubServer server, String part) throws InterruptedException {
		for (int i = 0; i < 100 && server.hits(part).isEmpty(); i++) {
			ExampleRun.runFor(100);
		}
		assertEquals(server.hits.toString(), 1, server.hits(part).size());
	}

	/** Click, download by the system's download manager, installer, install reported (2012). */
	@Test
	public void downloadOpensInstallerAndInstallIsReported() throws Exception {
		bridge.clickAd(click(ActionRoutes.APK, "&pack=" + ActionRoutes.APK_PACKAGE + "&iso=0"));

		Intent start = ExampleHost.runNextService();
		assertEquals(0, start.getBundleExtra("ExtraData").getInt("action"));
		int done = 0;
		for (int i = 0; i < 100 && done == 0; i++) {
			ExampleRun.runFor(100);
			done = ExampleHost.finishDownloads();
		}
		assertEquals(1, done);
		ExampleRun.runFor(100);
		Intent finish = ExampleHost.runNextService();
		assertNotNull(finish);
		assertEquals(4, finish.getBundleExtra("ExtraData").getInt("action"));
		Intent installer = ExampleHost.nextActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(installer.getData().toString().endsWith("/demo.apk"));

		ExampleHost.install(ActionRoutes.APK_PACKAGE);
		waitForHit(server, "ver=M9_01&event=2&");
	}
}
