package net.cyneza.ad.banner.service;

import android.content.Context;

import java.util.HashMap;

/**
 * The SDK's process-wide state: the application context that every part reads, the channel id
 * from the manifest and the apps offered for install that wait for their PACKAGE_ADDED.
 */
public class SdkConfig {

	private static SdkConfig instance = null;

	/**
	 * Package name -> model.AdSchedule of an offered app, until its install is seen.
	 */
	public HashMap<String, Object> cache = new HashMap<String, Object>();

	/**
	 * Channel id, meta-data "cyneza_channelid" (set by BannerConfig.loadConfig).
	 */
	public int counter = 0;

	private Context appContext = null;

	public static final synchronized SdkConfig getInstance() {
		if (instance == null) {
			instance = new SdkConfig();
		}
		return instance;
	}

	private SdkConfig() {
	}

	/**
	 * appId, secretKey and test are kept in AppPrefs by AdBannerManager; the requests read them
	 * there.
	 */
	public void init(Context context, String appId, String secretKey, boolean test) {
		appContext = context.getApplicationContext();
		BannerConfig.getInstance().loadConfig(appContext);
	}

	public Context getAppContext() {
		return appContext;
	}
}
