/*
 * Keeps process-wide app facts in static fields that initJallaTixInfo fills once. These are the
 * application context, the "Jallatix_channel" meta-data value (defaulting to "jallaTixSDK"), the
 * package name, version name, label, and cache and data directories. On API 9 and up, init also
 * registers a JallaTixApkReceiver for DownloadManager completion broadcasts. The other methods
 * check whether the manifest declares the SDK's service, activities and receiver, caching each
 * answer for the life of the process.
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

public final class JallaTixAppInfo {
	
	public static String publisherID = "";
	
	public static String deployChannel = "";
	
	public static String packageName = "";
	
	public static String appName = "";

	public static String appVersion = "";
	
	public static String packageCacheDir = null;
	
	public static String packageDataDir = null;
	
	public static long activeTime = 0;
	
	private static boolean isInited = false;
	
	/**
	 * Null until initJallaTixInfo has run; other classes read it to post notifications.
	 */
	public static Context appContext = null;

	/**
	 * Idempotent: once it has run, it returns true without reading anything, so a context passed
	 * later is ignored.
	 */
	public final static boolean initJallaTixInfo(Context context){
		if(isInited){
			return isInited;
		}
		// Stores the application context rather than the caller's, so a passed Activity is not
		// retained.
		appContext = context.getApplicationContext();
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			deployChannel = (metaData != null) ? metaData.getString("Jallatix_channel") : null;
			if(deployChannel == null){
				deployChannel = "jallaTixSDK";
			}
			JallaTixAppInfo.packageName = context.getPackageName();		
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			appVersion = pi.versionName;
			appName = context.getApplicationInfo().loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {} catch (Exception e) {}
		packageCacheDir = context.getCacheDir().getAbsolutePath();
		packageDataDir = context.getFilesDir().getAbsolutePath();
		if (Build.VERSION.SDK_INT >= 9  ){
			//注册一个消息接收器，监听下载消息的完成状态
			JallaTixAppInfo.appContext.registerReceiver(new JallaTixApkReceiver(),
		              new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)); 
			}
		isInited = true;
		return isInited;
	}

	private static Boolean mFoundService = null;
	/**
	 * Returns true when PackageManager resolves an explicit intent for JallaTixApkService,
	 * otherwise false; the first answer is cached in a static Boolean.
	 */
	public static boolean jallaTixServiceNotFound(Context context){
		if (mFoundService != null)
			return mFoundService;
		
		PackageManager localPackageManager = context.getPackageManager();
		Intent localIntent = new Intent(context, JallaTixApkService.class);
		ResolveInfo localResolveInfo = localPackageManager.resolveService(localIntent, PackageManager.GET_RESOLVED_FILTER);
		mFoundService = true;
		if(localResolveInfo != null){
			mFoundService = true;
		}else{
			mFoundService = false;
		}
		return mFoundService;
	}
	

	private static Boolean mFoundActivity = null;
	/**
	 * Returns true only when an explicit intent for JallaTixActivity resolves with activity info;
	 * the answer is cached after the first call.
	 */
	public static boolean jallaTixActivityNotFound(Context context){
		if (mFoundActivity != null)
			return mFoundActivity;
		
		PackageManager localPackageManager = context.getPackageManager();
		Intent localIntent = new Intent(context, JallaTixActivity.class);
		ResolveInfo localResolveInfo = localPackageManager.resolveActivity(localIntent, PackageManager.MATCH_DEFAULT_ONLY);
		mFoundActivity = true;
		if((localResolveInfo == null) || (localResolveInfo.activityInfo == null)){
			mFoundActivity = false;
		}else{
			mFoundActivity = true;
		}
		return mFoundActivity;
	}
	
	private static Boolean mFoundPosterActivity = null;
	/**
	 * Same check and caching as above, for JallaTixAdPosterActivity.
	 */
	public static boolean jallaTixPosterActivityNotFound(Context context) {
		if (mFoundPosterActivity != null)
			return mFoundPosterActivity;

		PackageManager localPackageManager = context.getPackageManager();
		Intent localIntent = new Intent(context, JallaTixAdPosterActivity.class);
		ResolveInfo localResolveInfo = localPackageManager.resolveActivity(
				localIntent, PackageManager.MATCH_DEFAULT_ONLY);
		mFoundPosterActivity = true;
		if ((localResolveInfo == null) || (localResolveInfo.activityInfo == null)) {
			mFoundPosterActivity = false;
		} else {
			mFoundPosterActivity = true;
		}
		return mFoundPosterActivity;
	}

	private static Boolean mFoundReceiver = null;
	/**
	 * Returns true when the manifest declares JallaTixAdReceiver by name, and false when
	 * getReceiverInfo throws NameNotFoundException or returns null; the result is cached.
	 */
	public static boolean jallaTixReceiverNotFound(Context context){
		if (mFoundReceiver != null)
			return mFoundReceiver;
		
		PackageManager localPackageManager = context.getPackageManager();
		ActivityInfo localObject = null;
		mFoundReceiver = true;
		try {
			localObject = localPackageManager.getReceiverInfo(new ComponentName(context, "com.jallatix.android.JallaTixAdReceiver"), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			mFoundReceiver = false;
		}
		if((localObject == null) || (localObject == null)){
			mFoundReceiver = false;
		} else {
			mFoundReceiver = true;
		}
		return mFoundReceiver;
		
	}
	
	
}
