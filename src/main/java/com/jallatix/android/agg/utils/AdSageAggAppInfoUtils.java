/*
 * Looks up the app's distribution channel in its manifest meta-data, and returns
 * Adsage_Channel_Default whenever any step on the way yields nothing.
 */
package com.jallatix.android.agg.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class AdSageAggAppInfoUtils {

	public static String getChannel(Context context) {
		if (context == null) {
			return AdSageAggConstants.Adsage_Channel_Default;
		}
		
		PackageManager pManager = context.getPackageManager();
		if (pManager == null) {
			return AdSageAggConstants.Adsage_Channel_Default;
		}
		
		ApplicationInfo appInfo = null;
		try {
			// GET_META_DATA is needed here; without it appInfo.metaData is null and the default is
			// always returned.
			appInfo = pManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			appInfo = null;
		}
		if (appInfo == null) {
			return AdSageAggConstants.Adsage_Channel_Default;
		}
		
		Bundle metaData = appInfo.metaData;
		if (metaData == null) {
			return AdSageAggConstants.Adsage_Channel_Default;
		}
		
		String msChannel = metaData.getString(AdSageAggConstants.AdSage_Channel_Key);
		// An entry that is non-string (Bundle.getString then gives null) or empty also yields the
		// default, so the result is never null or empty.
		if (TextUtils.isEmpty(msChannel)) {
			return AdSageAggConstants.Adsage_Channel_Default;
		}
		else {
			return msChannel;
		}
	}

}
