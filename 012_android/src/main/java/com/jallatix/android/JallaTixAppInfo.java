/*
 * Static app-wide information that initJallaTixInfo reads once. It takes the channel from manifest
 * meta-data, plus the package name, version, label, and the cache and files directories. It also
 * registers a download-complete receiver on the application context. Four lookups report whether
 * SDK components resolve in the manifest, and each caches its answer in a Boolean after the first
 * call.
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

/**
 * SDK信息初始化工具集
 *
 */
public final class JallaTixAppInfo {
	
	/** 应用程序合作ID */
	public static String publisherID = "";
	/** 发布渠道 */
	public static String deployChannel = "";
	/** 应用程序包名 */
	public static String packageName = "";
	/** 应用程序标题 */
	public static String appName = "";
	/** 应用程序版本 */
	public static String appVersion = "";
	
	/** 缓存目录 */
	public static String packageCacheDir = null;
	
	/** 数据目录 */
	public static String packageDataDir = null;
	/* 最近一次广告激活时间 */
	public static long activeTime = 0;
	
	/**
	 * Set only at the end of initJallaTixInfo; repeated calls return early without re-reading
	 * anything or registering another receiver.
	 */
	private static boolean initialized = false;
	/**
	 * Application context set on the first initialization; the download receiver is registered on
	 * it rather than on the caller's context.
	 */
	public static Context appContext = null;
	
	/**
	 * 初始化MobiSageInfo
	 * @param context 应用上下文件
	 */
	public static final boolean initJallaTixInfo(Context context) {
		// From the second call onward this returns true without touching any field.
		if (initialized) {
			return initialized;
		}
		appContext = context.getApplicationContext();
		PackageManager packageManager = context.getPackageManager();
		// Fields are set in order, so a failure partway keeps what was already set. For example,
		// if getPackageInfo throws, the channel and packageName are stored, but appVersion and
		// appName keep their previous values.
		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = null;
			
			bundle = applicationInfo.metaData;
			
			// With no meta-data in the manifest, bundle is null and the fallback channel is used.
			String channelValue = bundle != null ? bundle.getString("Jallatix_channel") : null;
			if (channelValue == null) {
				// Used when the bundle is null or the key is absent.
				channelValue = "jallaTixSDK";
			}
			deployChannel = channelValue;

			packageName = context.getPackageName();
			
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			appVersion = packageInfo.versionName;

			ApplicationInfo applicationInfoTemp = context.getApplicationInfo();
			CharSequence appNameChar = applicationInfoTemp.loadLabel(packageManager);
			appName = appNameChar.toString();
			
		} catch (PackageManager.NameNotFoundException e) {
			// package info not available; keep defaults
		} catch (Exception e) {
			// unknown error
		}
		
		// These run outside the try, so the directories are filled in even when the package
		// lookups failed.
		packageCacheDir = context.getCacheDir().getAbsolutePath();
		
		packageDataDir = context.getFilesDir().getAbsolutePath();
		
		// 注册下载完成广播接口(only for version > 2.3)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// 监听下载完成
			appContext.registerReceiver(new DownloadCompleteReceiver(),
					new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
		
		// Set only after the receiver is registered; if anything above throws outside the try, the
		// flag stays false and the next call repeats the whole setup.
		initialized = true;
		
		return initialized;
	}

	private static Boolean serviceNotFoundCache = null;
	/**
	 * 检查服务是否被注册
	 * @param context
	 * @return boolean
	 * @hide
	 */
	public static boolean jallaTixServiceNotFound(Context context) {
		// After the first call the PackageManager is never asked again in this process.
		if(serviceNotFoundCache != null) {
			return serviceNotFoundCache;
		}
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(context, JallaTixApkService.class);
		// resolveService returns null when JallaTixApkService is not declared, which yields false;
		// a match yields true.
		ResolveInfo serviceResolveInfo = packageManager.resolveService(intent, PackageManager.GET_RESOLVED_FILTER);
		serviceNotFoundCache = true;
		if (serviceResolveInfo != null) {
			serviceNotFoundCache = true;
		} else {
			serviceNotFoundCache = false;
		}

		return serviceNotFoundCache;
	}

	private static Boolean activityNotFoundCache = null;
	/**
	 * 检查activity是否被注册
	 * @param context
	 * @return boolean
	 * @hide
	 */
	public static boolean jallaTixActivityNotFound(Context context) {
		if(activityNotFoundCache != null) {
			return activityNotFoundCache;
		}
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(context, JallaTixActivity.class);
		// MATCH_DEFAULT_ONLY together with the explicit component checks whether this one activity
		// is declared.
		ResolveInfo activityResolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// True means JallaTixActivity resolves for an explicit intent, i.e. it is declared; false
		// otherwise.
		activityNotFoundCache = true;
		if (activityResolveInfo != null && activityResolveInfo.activityInfo != null) {
			activityNotFoundCache = true;
		} else {
			activityNotFoundCache = false;
		}
		
		return activityNotFoundCache;
	}
	
	private static Boolean posterActivityNotFoundCache = null;
	/**
	 * 检查全屏广告activity是否被注册
	 * @param context
	 * @return boolean
	 * @hide
	 */
	public static boolean jallaTixPosterActivityNotFound(Context context) {
		if(posterActivityNotFoundCache != null) {
			return posterActivityNotFoundCache;
		}
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(context, JallaTixAdPosterActivity.class);
		ResolveInfo activityResolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// Same check for JallaTixAdPosterActivity: true when it resolves, false when it does not.
		posterActivityNotFoundCache = true;
		if (activityResolveInfo != null && activityResolveInfo.activityInfo != null) {
			posterActivityNotFoundCache = true;
		} else {
			posterActivityNotFoundCache = false;
		}
		
		return posterActivityNotFoundCache;
	}
	
	private static Boolean receiverNotFoundCache = null;
	/**
	 * 检查广播接收器是否被注册
	 * @param context
	 * @return boolean
	 * @hide
	 */
	public static boolean jallaTixReceiverNotFound(Context context) {
		if(receiverNotFoundCache != null) {
			return receiverNotFoundCache;
		}
		// getReceiverInfo throws NameNotFoundException when the receiver is not declared.
		// activityInfo then stays null and the result is false; when the receiver is found the
		// result is true.
		receiverNotFoundCache = true;
		PackageManager packageManager = context.getPackageManager();
		ActivityInfo activityInfo = null;
		try {
			ComponentName componentName = new ComponentName(context, "com.jallatix.android.JallaTixAdReceiver");
			activityInfo = packageManager.getReceiverInfo(componentName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			receiverNotFoundCache = false;
		}
		if (activityInfo != null && activityInfo != null) {
			receiverNotFoundCache = true;
		} else {
			receiverNotFoundCache = false;
		}
		
		return receiverNotFoundCache;
	}
}
