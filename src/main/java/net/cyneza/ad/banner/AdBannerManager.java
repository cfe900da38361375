/*
 * Performs SDK setup once per process. It stores the app id, secret and test flag both in AppPrefs
 * and in SdkConfig. Every call, first or repeated, sends a report through AdReporter.
 */
package net.cyneza.ad.banner;

import android.content.Context;

import net.cyneza.ad.banner.request.AdReporter;
import net.cyneza.ad.banner.service.AppPrefs;
import net.cyneza.ad.banner.service.SdkConfig;

public class AdBannerManager {
	private static boolean initialized = false;
	 private static Object lock = new Object();

	public static void init(Context ctx, String appId, String secretKey,
			boolean ifTest) {
		// The lock makes the check-and-set atomic, so concurrent first calls cannot both
		// initialise.
		synchronized (lock) {
			if (initialized) {
				new AdReporter(ctx, null).report(false);
				return;
			}
			initialized = true;
			// Persisted so AdBannerActivity can rebuild SdkConfig in a fresh process.
			AppPrefs.setAppProdId(ctx, appId);
			AppPrefs.setAppSecret(ctx, secretKey);
			AppPrefs.setTestMode(ctx, ifTest);
			SdkConfig.getInstance().init(ctx, appId, secretKey, ifTest);
			new AdReporter(ctx, null).report(false);
		}
	}
	
	public static String getSdkVersion(){
		return "android_v2.3.4";
	}
}
