package com.jallatix.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jallatix.stubs.StubServer;

import net.cyneza.ad.banner.AdBannerActivity;
import net.cyneza.ad.banner.JavaScriptCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the example host app under Robolectric against the stand-in server and prints what
 * happened: what reached the servers and what the app heard back. Started by the README's command
 * (mvn -q test -Dtest=ExampleRun); the normal test run leaves it out.
 */
@RunWith(SdkTestRunner.class)
public class ExampleRun {

	/** Lets the SDK's threads and the main looper run for the given time. */
	public static void runFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/**
	 * The device the example runs on: on Wi-Fi, with a phone id, an ANDROID_ID and free space.
	 */
	public static void device() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "5a1c0e3b9d7f2468");
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
		onWifi();
	}

	/**
	 * Puts the device on a connected Wi-Fi network: Robolectric's default network has no type name,
	 * which a device always gives and the SDK reads.
	 */
	public static void onWifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** Runs the main looper until the condition holds or the time is up; returns the condition. */
	public static boolean runUntil(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			runFor(50);
		}
		return condition.getAsBoolean();
	}

	@Test
	public void run() throws Exception {
		device();
		StubServer server = StubServer.start();
		try {
			// setup() shows the activity; its window then gets the focus, as on a device
			ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup()
					.windowFocusChanged(true);
			ExampleActivity app = controller.get();
			runFor(Long.getLong("example.seconds", 12) * 1000);

			// 014: the user taps the banner; an APK ad asks first, and the download ends at the installer
			app.jallaTixView.getChildAt(0).performClick();
			runFor(500);
			android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			if (ask != null && ask.isShowing()) {
				ExampleActivity.events.add("014 banner tapped, the SDK asks: " + shadowOf(ask).getMessage());
				ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
				runFor(2000);
			}
			ExampleActivity.events.add("014 banner tapped, started: " + shadowOf(app).getNextStartedActivity());

			ExamplePages.run(app);
			ExamplePages.cydenia(app);
			ExampleClicks.run(app);
			ExampleClicks.cyneza(app);

			// 001: the pages the app opened come up in AdBannerActivity, whose page can call back
			for (android.content.Intent page; (page = shadowOf(app).getNextStartedActivity()) != null;) {
				if (page.getComponent() != null && page.getComponent().getClassName().equals(AdBannerActivity.class.getName())) {
					AdBannerActivity shown = Robolectric.buildActivity(AdBannerActivity.class, page).setup().get();
					android.view.ViewGroup content = shown.findViewById(android.R.id.content);
					android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0);
					Object bridge = shadowOf(web).getJavascriptInterface("androidCallBack");
					((JavaScriptCallBack) bridge).goBack();
					runFor(100);
					ExampleActivity.events.add("001 AdBannerActivity shows " + shadowOf(web).getLastLoadedUrl()
							+ " with androidCallBack; its goBack() closed it " + shown.isFinishing());
				}
			}
			runFor(2000);
			controller.pause().stop().destroy();
			runFor(500);
		} finally {
			server.stop();
		}
		System.out.println("== What reached the servers ==");
		for (StubServer.Hit hit : server.hits) {
			System.out.println(hit);
		}
		System.out.println("== What the app heard ==");
		for (String event : ExampleActivity.events) {
			System.out.println(event);
		}
	}
}
