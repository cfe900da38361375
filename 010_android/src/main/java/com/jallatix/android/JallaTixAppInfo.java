/*
 * Collects facts about the host app once and exposes them as static fields that other code reads
 * directly. initJallaTixInfo fills those fields from the PackageManager and the Context, then
 * registers a DownloadManager completion receiver on the application context. A flag makes later
 * calls return at once. The three NotFound checks each look up one SDK component through the
 * PackageManager and keep the answer in a static Boolean, so the first call's result holds for the
 * life of the process.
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
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

final public class JallaTixAppInfo {
	/** The publisher id. */
	static public String publisherID = "";
	
	/** The deployment channel. */
	static public String deployChannel = "";
	
	/** The package name. */
	static public String packageName = "";
	
	/** The application name. */
	static public String appName = "";
	
	/** The application version. */
	static public String appVersion = "";
	
	/** The cache directory. */
	static public String packageCacheDir = null;
	
	/** The data directory. */
	static public String packageDataDir = null;
	
	/** The active time. */
	static public long activeTime = 0;
	
	/** Whether the info has been initialized. */
	private static boolean initialized = false;
	
	/**
	 * Holds the application context, not the caller's, so keeping it in a static field does not
	 * keep an Activity alive; it stays null until initJallaTixInfo runs.
	 */
	public static Context appContext = null;
	
	/**
	 * Inits the JallaTixInfo.
	 *
	 * @param context the Context 
	 * @return true, if successful
	 */
	static public final boolean initJallaTixInfo(Context context){
		// Repeated calls skip all work, including the receiver registration, so only one
		// DownloadCompleteReceiver is registered per process.
		if(initialized){
			return initialized;
		}
		
		appContext = context.getApplicationContext();
		
		PackageManager pm = context.getPackageManager();
		
		// Any exception in this block is swallowed. Fields not yet assigned keep their declared
		// empty strings, and the directory fields and receiver below are still set up.
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			Bundle metaData = appInfo.metaData;
			// Reads the "Jallatix_channel" meta-data entry from the manifest; getString gives null
			// when the entry is absent, and then the channel falls back to "jallaTixSDK".
			deployChannel = (metaData != null) ? metaData.getString("Jallatix_channel") : null;

			if (deployChannel == null) {
				deployChannel = "jallaTixSDK";
			}
			
			packageName = context.getPackageName();
			PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
			appVersion = pInfo.versionName;
			appName = context.getApplicationInfo().loadLabel(pm).toString();
		} catch (NameNotFoundException e) {
		} catch (Exception e) {
		}

		// These paths take the app's private cache and files directories, which other classes use
		// as the root for their stored files.
		packageCacheDir = context.getCacheDir().getAbsolutePath();
		packageDataDir = context.getFilesDir().getAbsolutePath();
		
		// DownloadCompleteReceiver async file download receiver
		if (Build.VERSION.SDK_INT >= 9) {
			// DownloadManager exists only from API level 9, so older devices get no completion
			// receiver.
			appContext.registerReceiver(new DownloadCompleteReceiver(),
					new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}

		initialized = true;
		return true;
	}
	
	private static Boolean serviceNotFoundCache = null;
	static public boolean jallaTixServiceNotFound(Context c) {
		// Cached answer; the PackageManager lookup runs only on the first call, and later calls
		// ignore their Context.
		if(serviceNotFoundCache != null) {
			return serviceNotFoundCache;
		}
		
		PackageManager pm = c.getPackageManager();
		// An explicit Intent naming JallaTixApkService resolves only that component of this
		// package.
		Intent serviceIntent = new Intent(c, JallaTixApkService.class);
		ResolveInfo serviceInfo = pm.resolveService(serviceIntent, PackageManager.GET_SIGNATURES);

		serviceNotFoundCache = true;
		
		if (serviceInfo != null) {
			serviceNotFoundCache = true;
		}else {
			serviceNotFoundCache = false;
		}

		return serviceNotFoundCache;
	}

	private static Boolean activityNotFoundCache = null;
	static public boolean jallaTixActivityNotFound(Context c) {
		if(activityNotFoundCache != null) {
			return activityNotFoundCache;
		}
		
		PackageManager pm = c.getPackageManager();
		Intent intent = new Intent(c, JallaTixActivity.class);
		ResolveInfo adActivityInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

		activityNotFoundCache = true;
		
		if ((adActivityInfo != null) && (adActivityInfo.activityInfo != null)) {
			activityNotFoundCache = true;
		}else {
			activityNotFoundCache = false;
		}

		return activityNotFoundCache;
	}
	
	private static Boolean receiverNotFoundCache = null;
	static public boolean jallaTixReceiverNotFound(Context c) {
		if(receiverNotFoundCache != null) {
			return receiverNotFoundCache;
		}
		
		PackageManager pm = c.getPackageManager();
		ActivityInfo receiverInfo = null;
		receiverNotFoundCache = true;
		
		try {
			// getReceiverInfo throws NameNotFoundException when the named receiver is not
			// declared, leaving receiverInfo null.
			receiverInfo = pm.getReceiverInfo(
					new ComponentName(c, "com.jallatix.android.JallaTixAdReceiver"),
					PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e1) {
			receiverNotFoundCache = false;
		}

		if ((receiverInfo != null) && (receiverInfo != null)) {
			receiverNotFoundCache = true;
		}else {
			receiverNotFoundCache = false;
		}

		return receiverNotFoundCache;
	}
}
