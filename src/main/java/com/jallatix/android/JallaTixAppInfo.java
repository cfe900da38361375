/*
 * Collects package-wide facts once per process into static fields and registers a receiver for
 * completed downloads. The facts are the deploy channel from manifest metadata, the package name,
 * version name and label, and the cache and files directory paths. Later callers read these
 * statics directly, so initJallaTixInfo must run first; until then the fields keep their defaults.
 * Each of the three lookup methods asks the package manager whether one component is declared and
 * caches that answer in a Boolean for the rest of the process.
 */
package com.jallatix.android;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import java.io.File;

public final class JallaTixAppInfo {
	public static String publisherID = "";
	public static String deployChannel = "";
	public static String packageName = "";
	public static String appName = "";
	public static String appVersion = "";
	/**
	 * Null until initJallaTixInfo runs; task classes concatenate it into folder paths, so they
	 * depend on init having run first.
	 */
	public static String packageCacheDir = null;
	public static String packageDataDir = null;

	public static long activeTime = 0;

	private static boolean isInited = false;
	/**
	 * Holds the application context rather than the caller's, so keeping it in a static does not
	 * pin an activity; JallaTixAppTask does nothing while this is null.
	 */
	public static Context appContext = null;

	/**
	 * Runs once: after the first pass isInited stays true, and later calls return at once without
	 * re-reading anything or registering another receiver. Lookup failures inside the try are
	 * swallowed, so fields not yet assigned when the throw happened keep their earlier values.
	 */
	public static final boolean initJallaTixInfo(Context context) {
		if (isInited == true) {
			return isInited;
		}

		appContext = context.getApplicationContext();

		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			// A missing metadata bundle and a missing key both end in the default channel set just
			// below.
			deployChannel = metaData != null ? metaData.getString("Jallatix_channel") : null;
			if (deployChannel == null) {
				deployChannel = "jallaTixSDK";
			}

			packageName = context.getPackageName();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			appVersion = packageInfo.versionName;
			appName = context.getApplicationInfo().loadLabel(packageManager).toString();
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
		}

		// When getCacheDir returns null, the path is built by hand from packageName, which is
		// still empty if the lookup above failed.
		File cacheDir = context.getCacheDir();
		if (null != cacheDir) {
			packageCacheDir = cacheDir.getAbsolutePath();
		} else {
			packageCacheDir = "/data/data/" + packageName + "/cache";
		}

		File dataDir = context.getFilesDir();
		if (null != dataDir) {
			packageDataDir = dataDir.getAbsolutePath();
		} else {
			packageDataDir = "/data/data/" + packageName + "/files";
		}

		// DownloadManager exists from API level 9, so older systems skip the registration.
		if (Build.VERSION.SDK_INT >= 9) {
			appContext.registerReceiver(new DownloadCompleteReceiver(),
					new IntentFilter(
							DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}

		isInited = true;
		
		return isInited;
	}
	
	/**
	 * Tri-state cache: null means not yet checked.
	 */
	private static Boolean mFoundService = null;
	
	/**
	 * Returns true when an intent for JallaTixApkService resolves to a declared service, and false
	 * otherwise. The first answer is cached in mFoundService and returned on every later call,
	 * whatever context is passed.
	 */
	public static boolean jallaTixServiceNotFound(Context context) {
		if (mFoundService != null) {
			return mFoundService;
		}

		PackageManager localPackageManager = context.getPackageManager();
		Intent localIntent = new Intent(context, JallaTixApkService.class);
		ResolveInfo localResolveInfo = localPackageManager
			.resolveService(localIntent, PackageManager.GET_RESOLVED_FILTER);
		mFoundService = true;
		if (localResolveInfo != null)
			mFoundService = true;
		else
			mFoundService = false;
		return mFoundService;
	}
	
	private static Boolean mFoundActivity = null;
	
	/**
	 * Uses the same caching pattern for JallaTixActivity: true only when resolveActivity with
	 * MATCH_DEFAULT_ONLY yields an entry that carries activityInfo.
	 */
	public static boolean jallaTixActivityNotFound(Context context) {
		if (mFoundActivity != null) {
			return mFoundActivity;
		}

		PackageManager localPackageManager = context.getPackageManager();
		Intent localIntent = new Intent(context, JallaTixActivity.class);
		ResolveInfo localResolveInfo = localPackageManager.resolveActivity(localIntent,
				PackageManager.MATCH_DEFAULT_ONLY);
		mFoundActivity = true;
		if (localResolveInfo != null && localResolveInfo.activityInfo != null)
			mFoundActivity = true;
		else
			mFoundActivity = false;
		return mFoundActivity;
	}
	
	private static Boolean mFoundReceiver = null;
	
	/**
	 * Looks the receiver up by its class name string. Both NameNotFoundException and a null info
	 * end as false, and the answer is cached like the other checks.
	 */
	public static boolean jallaTixReceiverNotFound(Context context) {
		if (mFoundReceiver != null) {
			return mFoundReceiver;
		}

		PackageManager localPackageManager = context.getPackageManager();
		ActivityInfo localActivityInfo = null;
		mFoundReceiver = true;
		try {
			ComponentName localComponentName = new ComponentName(context,
				"com.jallatix.android.JallaTixAdReceiver");
			localActivityInfo = localPackageManager.getReceiverInfo(
				localComponentName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			mFoundReceiver = false;
		}
		if (localActivityInfo != null) {
			if (localActivityInfo != null)
				mFoundReceiver = true;
			else
				mFoundReceiver = false;
		} else
			mFoundReceiver = false;
		return mFoundReceiver;
	}
}
