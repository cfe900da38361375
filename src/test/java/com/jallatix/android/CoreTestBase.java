package com.jallatix.android;

import android.app.Activity;

import com.jallatix.example.ExampleActivity;
import com.jallatix.example.ExampleRun;
import com.jallatix.stubs.StubServer;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the stand-in server and the SDK as the example app does. The SDK's modules are process
 * singletons, so each test waits for its own requests rather than for a fresh start.
 */
abstract class CoreTestBase {

	static final String PID = ExampleActivity.PUBLISHER_ID;

	StubServer server;
	Activity activity;

	@Before
	public void startSdk() throws Exception {
		server = StubServer.start();
		ExampleRun.onWifi();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		JallaTixManager.getInstance().initJallaTixManager(activity);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper while the SDK's threads work, until the condition holds (at most 15 s). */
	static boolean await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150; i++) {
			if (condition.call()) {
				return true;
			}
			ExampleRun.runFor(100);
		}
		return condition.call();
	}

	/** Runs one of the config module's own periodic tasks now (domainTask: hourly, task: every 10 minutes). */
	static void runConfigureTask(String name) {
		((Runnable) ReflectionHelpers.getField(JallaTixConfigureModule.getInstance(), name)).run();
	}

	/** Asks the config mirrors for the server domains until those they give are in use. */
	static boolean fetchDomains() throws Exception {
		runConfigureTask("domainTask");
		return await(() -> JallaTixConfigureModule.getInstance().getSVRUrl("cfgsvr")
				.equals("http://cfg.vendor-a.example/cfg/cfg.js"));
	}

	/** Waits until no request has reached the server for a second. */
	void quiet() throws Exception {
		for (int seen = -1; seen != server.hits.size();) {
			seen = server.hits.size();
			ExampleRun.runFor(1000);
		}
	}

	/** The track files waiting under Track/ whose request contains the text. */
	static int pendingTracks(String part) {
		File[] files = new File(JallaTixAppInfo.packageDataDir + "/Track").listFiles();
		int count = 0;
		for (int i = 0; files != null && i < files.length; i++) {
			String url = JallaTixFileUtility.readStringFromFile(files[i]);
			if (url != null && url.contains(part)) {
				count++;
			}
		}
		return count;
	}
}
