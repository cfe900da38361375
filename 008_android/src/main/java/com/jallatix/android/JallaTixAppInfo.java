/*
 * Collects package facts once per process into static fields that other SDK code reads. These are
 * the manifest channel (defaulting to "jallaTixSDK"), package name, version name, label, and the
 * cache and files directory paths. initJallaTixInfo must run before anything reads packageDataDir
 * or packageCacheDir, which start out null. The two lookup methods each cache their answer in a
 * Boolean field, so only the first call queries the PackageManager.
 */
package com.jallatix.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.io.File;

public final class JallaTixAppInfo {
	public static String publisherID = "";
    public static String deployChannel = "";
    public static String packageName = "";
    public static String appName = "";
    public static String appVersion = "";
    public static String packageCacheDir = null;
    public static String packageDataDir = null;
    public static long activeTime = 0;
    private static boolean initialized = false;
    public static Context appContext = null;
	
    public static final boolean initJallaTixInfo(Context context) {
		// A repeat call returns true without rereading, so the fields keep the values taken from
		// the first context.
		if (initialized)
			return initialized;
		appContext = context.getApplicationContext();
		PackageManager pm = context.getPackageManager();
		// If a lookup throws, the fields after it keep their earlier values, for example
		// appVersion and appName stay "".
		try {	
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			deployChannel = (null != bundle) ? bundle.getString("Jallatix_channel") : null;
			if (null == deployChannel) deployChannel = "jallaTixSDK";
			packageName = context.getPackageName();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			appVersion = packageInfo.versionName;
			appName = context.getApplicationInfo().loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
		}
		File file = context.getCacheDir();
		if (null != file) {
			packageCacheDir = file.getAbsolutePath();
		} else {
			// The fallback is built from packageName, so "com.example.app" gives
			// "/data/data/com.example.app/cache".
			packageCacheDir = "/data/data/" + packageName + "/cache";
		}
		file = context.getFilesDir();
		if (null != file) {
			packageDataDir = file.getAbsolutePath();
		} else {
			packageDataDir = "/data/data/" + packageName + "/files";
		}
		// The flag is set even when the package lookup threw, so a failed read is not retried.
		initialized = true;
		return true;
	}
	
	/**
	 * Null means not checked yet; once set, the answer holds for the life of the process.
	 */
	private static Boolean activityFound = null;
	/**
	 * Returns true when the activity resolves with default-only matching, and false otherwise.
	 */
	public static boolean jallaTixActivityNotFound(Context context) {
		if (activityFound != null) return activityFound;
		PackageManager pm = context.getPackageManager();
		Intent sageIntent = new Intent(context, JallaTixActivity.class);
		ResolveInfo info = pm.resolveActivity(sageIntent, PackageManager.MATCH_DEFAULT_ONLY);
		activityFound = true;
		if (info != null && info.activityInfo != null)
			activityFound = true;
		else
			activityFound = false;
		return activityFound;
	}
	
	private static Boolean receiverFound = null; 
	public static boolean jallaTixReceiverNotFound(Context context) {
		// Gives true only when getReceiverInfo returns info; a NameNotFoundException leaves
		// receiverInfo null and yields false.
		if (receiverFound != null) return receiverFound;
		PackageManager pm = context.getPackageManager();
		ActivityInfo receiverInfo = null;
		receiverFound = true;
		try {
			receiverInfo = pm.getReceiverInfo(new ComponentName(context, "com.jallatix.android.JallaTixAdReceiver"), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			receiverFound = false;
		}
		if (receiverInfo != null && receiverInfo != null)
			receiverFound = true;
		else
			receiverFound = false;
		return receiverFound;
	}
}
