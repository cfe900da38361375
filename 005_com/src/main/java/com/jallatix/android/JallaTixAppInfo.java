package com.jallatix.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

final class JallaTixAppInfo {
	public static String publisherID = "";
	public static String sAppKey = "";
	public static String sChannel = "";
	public static String sAppVersion = "";
	public static String sAppName = "";
	public static String sPackageName = "";
	public static Context sAppContext = null;
	public static String packageCacheDir = null;
	public static String packageDataDir = null;
	public static long activeTime = 0;
	private static boolean isInited = false;
	
	public static final void initJallaTixInfo(Context context){
		if (isInited) {
		} else {
			isInited = true;
			sAppContext = context.getApplicationContext();
			PackageManager pm = context.getPackageManager();
			try {
				sPackageName = context.getPackageName();
				ApplicationInfo ai = pm.getApplicationInfo(sPackageName,
						PackageManager.GET_META_DATA);
				Bundle meta = ai.metaData;
				PackageInfo info = pm.getPackageInfo(sPackageName, 0);

				sAppName = ai.loadLabel(pm).toString();
				sAppVersion = String.valueOf(info.versionCode);
				sChannel = meta.getString("Jallatix_channel");
				if (TextUtils.isEmpty(sChannel)) {
					sChannel = "jallaTixSDK";
				}

			} catch (PackageManager.NameNotFoundException e1) {
			} catch (Exception e) {
			}
		}
	} 
}
