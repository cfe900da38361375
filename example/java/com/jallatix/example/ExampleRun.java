package com.jallatix.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jallatix.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start();
		try {
			ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
			runFor(Long.getLong("example.seconds", 12) * 1000);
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
