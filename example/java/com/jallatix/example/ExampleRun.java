package com.jallatix.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jallatix.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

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
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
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

	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start();
		try {
			onWifi();
			// setup() shows the activity; its window then gets the focus, as on a device
			ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup()
					.windowFocusChanged(true);
			runFor(Long.getLong("example.seconds", 12) * 1000);
			ExamplePages.run(controller.get());
			ExampleClicks.run(controller.get());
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
