package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.jallatix.example.ExampleActivity;
import com.jallatix.example.ExampleHost;
import com.jallatix.example.ExampleRun;
import com.jallatix.example.SdkTestRunner;
import com.jallatix.stubs.ActionRoutes;
import com.jallatix.stubs.StubServer;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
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
		assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "demo.apk")),
				installer.getData());

		ExampleHost.install(ActionRoutes.APK_PACKAGE);
		waitForHit(server, "ver=M9_01&event=2&");
	}

	private static File downloads() {
		return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
	}

	private String toastAfter(int millis) throws InterruptedException {
		ExampleRun.runFor(millis);
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** The ad asks to open the app once installed: an app with nothing to open is reported all the same. */
	@Test
	public void installOfAnAppWithNoLauncherIsReported() throws Exception {
		bridge.clickAd(click(ActionRoutes.APK, "&pack=" + ActionRoutes.APK_PACKAGE + "&iso=1"));
		ExampleHost.install(ActionRoutes.APK_PACKAGE);
		waitForHit(server, "ver=M9_01&event=2&");
		assertNull(ExampleHost.nextActivity());
	}

	/** The click's record is used by the install it names; a package installed after that is not reported. */
	@Test
	public void installOfAnotherPackageIsNotReported() throws Exception {
		bridge.clickAd("action=2&lpg=" + URLEncoder.encode(ActionRoutes.APK, "UTF-8")
				+ "&adid=1002&adgroupid=2002&token=othertoken&pack=" + ActionRoutes.APK_PACKAGE + "&iso=0");
		ExampleHost.install(ActionRoutes.APK_PACKAGE);
		waitForHit(server, "ver=M9_01&event=2&token=othertoken");
		ExampleHost.install("com.other.app");
		ExampleRun.runFor(1500);
		assertEquals(1, server.hits("ver=M9_01&event=2&").size());
	}

	/** The APK is already on the SD card: the service installs that file, no download. */
	@Test
	public void existingFileIsInstalled() throws Exception {
		downloads().mkdirs();
		Files.write(new File(downloads(), "demo.apk").toPath(), ActionRoutes.file("demo.apk"));
		bridge.clickAd(click(ActionRoutes.APK, "&pack=" + ActionRoutes.APK_PACKAGE + "&iso=0"));

		assertEquals(6, ExampleHost.runNextService().getBundleExtra("ExtraData").getInt("action"));
		Intent installer = ExampleHost.nextActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		waitForHit(server, "ver=M9_01&event=21&");
		assertTrue(server.hits("demo.apk").isEmpty());
	}

	/** A full SD card stops at the click; without a mounted card the service finds no space. */
	@Test
	public void sdCardChecks() throws Exception {
		ExampleHost.sdCard(0);
		bridge.clickAd(click(ActionRoutes.APK, ""));
		assertEquals("\u5bb9\u91cf\u4e0d\u8db3\uff0c\u8bf7\u6e05\u7406\u60a8\u7684SD\u5361\uff01", toastAfter(100));
		assertNull(ExampleHost.runNextService());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		bridge.clickAd(click(ActionRoutes.APK, ""));
		assertNotNull(ExampleHost.runNextService());
		assertEquals("SD\u7a7a\u95f4\u4e0d\u8db3,\u5148\u6e05\u7406SD\u5361!", toastAfter(1500));
		assertTrue(server.hits("demo.apk").size() == 1);
	}

	/** A damaged download is removed and said so (the system's download manager fetched it). */
	@Test
	public void damagedDownloadIsRemoved() throws Exception {
		bridge.clickAd(click(ActionRoutes.BROKEN_APK, "&pack=" + ActionRoutes.APK_PACKAGE + "&iso=0"));
		ExampleHost.runNextService();
		int done = 0;
		for (int i = 0; i < 100 && done == 0; i++) {
			ExampleRun.runFor(100);
			done = ExampleHost.finishDownloads();
		}
		ExampleRun.runFor(100);
		assertEquals(4, ExampleHost.runNextService().getBundleExtra("ExtraData").getInt("action"));
		ExampleRun.runFor(100);
		assertTrue(ShadowToast.showedToast("\u6587\u4ef6\u635f\u574f!"));
		assertFalse(new File(downloads(), "broken.apk").exists());
		assertNull(ExampleHost.nextActivity());
	}

	private Intent ownDownload(String lpg) throws Exception {
		bridge.clickAd(click(lpg, "&pack=" + ActionRoutes.APK_PACKAGE + "&iso=0"));
		ExampleHost.runNextService();
		Intent finish = null;
		for (int i = 0; i < 100 && finish == null; i++) {
			ExampleRun.runFor(100);
			finish = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		}
		assertEquals(3, finish.getBundleExtra("ExtraData").getInt("action"));
		return finish;
	}

	private static List<String> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> texts = new java.util.ArrayList<String>();
		for (Notification shown : shadowOf(nm).getAllNotifications()) {
			texts.add(shadowOf(shown).getContentText().toString());
		}
		return texts;
	}

	/**
	 * Before the system's download manager (SDK 9) the service downloads itself: a failed download
	 * shows in its notification and leaves no file; then its notification shows the progress and the
	 * installer opens.
	 */
	@Test
	public void ownDownloadOnOlderDevices() throws Exception {
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 9);
		try {
			server.fail("demo.apk");
			ownDownload(ActionRoutes.APK);
			ExampleHost.runNextService();
			assertEquals(Arrays.asList("\u4e0b\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5"), notifications());
			assertFalse(new File(downloads(), "demo.apk").exists());
			assertFalse(new File(downloads(), "demo.apk.tp").exists());

			server.recover();
			ownDownload(ActionRoutes.APK);
			assertTrue(notifications().contains("\u4e0b\u8f7d\u4e2d0%\uff0c\u70b9\u51fb\u53d6\u6d88\u4e0b\u8f7d"));
			ExampleHost.runNextService();
			assertEquals("application/vnd.android.package-archive", ExampleHost.nextActivity().getType());
			assertFalse(notifications().contains("\u4e0b\u8f7d\u4e2d0%\uff0c\u70b9\u51fb\u53d6\u6d88\u4e0b\u8f7d"));
			waitForHit(server, "ver=M9_01&event=21&");
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	/** A body sent without its length (chunked) is not taken for a download: the notification says it failed. */
	@Test
	public void ownDownloadWithoutItsLengthFails() throws Exception {
		server.add(hit -> {
			if (!hit.path.equals("/apk/chunked.apk")) {
				return null;
			}
			StubServer.Answer answer = StubServer.Answer.ok("application/vnd.android.package-archive", new byte[1000]);
			answer.chunked = true;
			return answer;
		});
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 9);
		try {
			ownDownload(ActionRoutes.APK.replace("demo.apk", "chunked.apk"));
			ExampleHost.runNextService();
			assertEquals(Arrays.asList("\u4e0b\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5"), notifications());
			assertNull(ExampleHost.nextActivity());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}
}
