/*
 * Process-wide static settings for the SDK. init, run once per process, reads the publish ID and
 * channel from the app's manifest metadata, along with package, version, label and cache/files
 * directories. It also keeps the application context and registers a download-complete receiver.
 * The service and activity checks cache their first answer. buildRequestUrl fills URL templates
 * with these values and device data, so init must come first.
 */
package com.jallatix.android;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import java.net.URLEncoder;

final class GlobalState {
	public static String publishId = "";
	public static String channel = "";
	public static String packageName = "";
	public static String appName="";
	public static String versionName="";
	public static String cacheDir = null;
	public static String filesDir = null;

	public static long originDeviceId = 0;

	/**
	 * initialize global state.
	 */
	public final static boolean init(Context context) {
		// Later calls return at once, so the receiver is registered and values are read only once.
		if(initialized) {
			return initialized;
		}

		// The application context is kept instead of the caller's context, which may be a
		// short-lived Activity, because it sits in a static field.
		GlobalState.appContext = context.getApplicationContext();

		PackageManager pm = context.getPackageManager(); //package manager
		Bundle metaData;
		ApplicationInfo aInfo;
				
		// Any failure here is swallowed, and fields not yet reached keep their defaults, so
		// channel can stay "" rather than "jallaTixSDK".
		try {
			aInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);  

			metaData = aInfo.metaData;
			publishId = metaData.getString(CONFIG_FILE_PUBLISH_ID);
			if (publishId == null) {
				publishId = "";
			}
			// Spaces are stripped and letters lowercased: " AB 12" becomes "ab12".
			publishId = publishId.replace(" ","").toLowerCase();
			channel = metaData.getString(CONFIG_FILE_CHANNEL);
			if (channel == null) {
				channel = "jallaTixSDK";
			}

			packageName = context.getPackageName();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
			ApplicationInfo  applicationInfo = context.getApplicationInfo();			
			appName = applicationInfo.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
		} catch( Exception e ){
		}
		
		// These run after the try, so cacheDir and filesDir are set even when metadata lookup
		// fails.
		cacheDir = context.getCacheDir().getAbsolutePath();
		filesDir = context.getFilesDir().getAbsolutePath();


		// DownloadManager first appears at API 9, so older devices get no download-complete
		// receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			GlobalState.appContext.registerReceiver(new DownloadCompleteReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
		
		initialized = true;
		return true;
	}
	
	
	/**
	 * A null field means not yet checked. The first answer, from whichever context is passed, is
	 * returned on every later call. resolveService returns null when the manifest declares no
	 * matching service.
	 */
	public static boolean isServiceAvailable(Context context) {
		if (serviceAvailable != null) 
			return serviceAvailable;
		
		PackageManager packageManager = context.getPackageManager();
		Intent jallaTixIntent = new Intent (context, 
                JallaTixApkService.class);
		ResolveInfo resolveInfo = packageManager.resolveService(jallaTixIntent, PackageManager.GET_RESOLVED_FILTER);

		serviceAvailable = true;
		if (resolveInfo != null) {
			serviceAvailable = true;
		}else {
			serviceAvailable = false;
		}
		
		return serviceAvailable;
	}
	
	/**
	 * Cached the same way as the service check. The activity must resolve under MATCH_DEFAULT_ONLY
	 * and carry activityInfo to count as available.
	 */
	public static boolean isActivityAvailable(Context context) {
		if (activityAvailable != null) {
			return activityAvailable;
		}
		
		PackageManager packageManager = context.getPackageManager();
		Intent jallaTixIntent = new Intent(context, JallaTixActivity.class);
		
		ResolveInfo resolveInfo = packageManager.resolveActivity(jallaTixIntent, PackageManager.MATCH_DEFAULT_ONLY);
		activityAvailable = true;
		
		if (resolveInfo == null || resolveInfo.activityInfo == null) {
			activityAvailable = false;
		}else {
			activityAvailable = true;
		}	
		return activityAvailable;
	}
	
	private static boolean initialized = false;
	public static Context appContext = null;
	private static Boolean serviceAvailable = null;
	private static Boolean activityAvailable = null;
	private final static String CONFIG_FILE_PUBLISH_ID = "Jallatix_publishID";
	private final static String CONFIG_FILE_CHANNEL = "Jallatix_channel";
	
	
	/**
	 * 构造请求url
	 */
	static public String buildRequestUrl(String url, String aid, String gid, String token, String cdata) {
		// attach common url parameters.
		String absUrl = url;
		// Unlike fillSdkParams, tokens whose value is null, such as aid, gid, token, cdata, odid
		// and the channel tokens, are left in the url rather than blanked. For example,
		// "pf={#pf#}&aid={#aid#}" with a null aid gives "pf=2&aid={#aid#}". {#oid#} is blanked
		// here, while fillSdkParams writes 2.
		absUrl = absUrl.replace("{#pid#}", publishId);
		absUrl = absUrl.replace("{#uid#}", DeviceInfo.uid);
		absUrl = absUrl.replace("{#mt#}", android.os.Build.MODEL);
		absUrl = absUrl.replace("{#ns#}", String.valueOf(DeviceInfo.getNetworkStatus(GlobalState.appContext)));

		absUrl = absUrl.replace("{#ijb#}", String.valueOf(1));
		absUrl = absUrl.replace("{#pf#}", String.valueOf(2));
		absUrl = absUrl.replace("{#sv#}", android.os.Build.VERSION.RELEASE);
		// The location string is URL-encoded with the platform default charset before insertion.
		absUrl = absUrl.replace("{#loc#}", URLEncoder.encode(LocationProvider.getInstance().getLocation()));
		if (GlobalState.channel != null) {
			// The channel is URL-encoded, so "my channel" becomes "my+channel".
			absUrl = absUrl.replace("{#cn#}", URLEncoder.encode(GlobalState.channel));
			absUrl = absUrl.replace("{#ich#}", URLEncoder.encode(GlobalState.channel));
		}
		absUrl = absUrl.replace("{#oem#}", String.valueOf(2));

		absUrl = absUrl.replace("{#oid#}", ""); 
		
		if (DeviceInfo.odid != null) {
			absUrl = absUrl.replace("{#odid#}", DeviceInfo.odid);
		}

		if (aid != null)
			absUrl = absUrl.replace("{#aid#}", aid);
		
		if (gid != null)
			absUrl = absUrl.replace("{#gid#}", gid);

		if (token != null)
			absUrl = absUrl.replace("{#token#}", token);
		
		absUrl = absUrl.replace("{#sdkv#}", "5.1.0"); 
		absUrl = absUrl.replace("{#imei#}", DeviceInfo.imei);
		absUrl = absUrl.replace("{#sim#}", DeviceInfo.sim);
		absUrl = absUrl.replace("{#mid#}", DeviceInfo.imei);
		
		absUrl = absUrl.replace("{#uidt#}", "3");
		if (cdata != null)
			absUrl = absUrl.replace("{#cdata#}", cdata);

		// CPU info is fetched anew on every call rather than cached here.
		absUrl = absUrl.replace("{#cpu#}", DeviceInfo.getCpuInfo());

		return absUrl;
	}	
};
