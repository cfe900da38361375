package com.jallatix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.jallatix.stubs.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The parts of the Android device that Robolectric leaves to the runs and tests: an SD card, the
 * system's download manager fetching what was enqueued, starting the services and activities
 * that the SDK asked for, and installing a package. Not the SDK: runs and tests call it where the
 * device would act.
 */
public final class ExampleHost {

	private ExampleHost() {
	}

	/** A mounted SD card with the given free space. */
	public static void sdCard(long freeBytes) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int free = (int) (freeBytes / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), Math.max(free, 1) * 2, free, free);
	}

	/** Runs the next service the app started (the system would); returns its intent, or null. */
	public static Intent runNextService() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		}
		return intent;
	}

	/** Opens the next activity the app started if it is one of the app's own; returns its intent. */
	public static Intent nextActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The system's download manager: fetches each enqueued request into its destination, marks it
	 * done (or failed when the server does not answer 200) and broadcasts the completion.
	 */
	public static int finishDownloads() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		int done = 0;
		for (long id = 0; id <= manager.getRequestCount(); id++) {
			DownloadManager.Request request = manager.getRequest(id);
			if (request == null || shadowOf(request).getStatus() == DownloadManager.STATUS_SUCCESSFUL
					|| shadowOf(request).getStatus() == DownloadManager.STATUS_FAILED) {
				continue;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(shadowOf(request).getUri().toString()).openConnection();
			if (conn.getResponseCode() == 200) {
				try (InputStream in = conn.getInputStream();
						FileOutputStream out = new FileOutputStream(new File(shadowOf(request).getDestination().getPath()))) {
					out.write(StubServer.readAll(in));
				}
				shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
			} else {
				shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
			}
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
			done++;
		}
		return done;
	}

	/** The package installer: installs the package and broadcasts PACKAGE_ADDED. */
	public static void install(String packageName) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		// sent to each receiver the manifest declares for it (Robolectric's own delivery leaves out
		// the data scheme of manifest filters)
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", packageName, null));
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
			app.sendBroadcast(new Intent(added).setComponent(
					new ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name)));
		}
	}
}
