/*
 * Holds the banner's tunable settings in static fields and syncs them with the
 * banner_clientprofile preferences file. loadConfig first copies the cyneza_channelid manifest
 * meta-data into SdkConfig's counter. It then overwrites each static field from the profile file,
 * using that field's initializer value as the default. saveProfile writes the current fields back
 * under the same keys, so a save followed by a load round-trips each value. Because the settings
 * are static, the singleton instance carries no state of its own.
 */
package net.cyneza.ad.banner.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class BannerConfig {
	
	/**
	 * 起始界面展示控制
	 * 当玩游戏得分达到N分时才可以打开伴侣 
	 */
	public static int minScore = 0;
	
	/**
	 * 错误日志报送-时间误差范围（单位/小时）
	 */
	public static int logWindow = 3;

	/**
	 * 错过的广告展示切换（单位/s）
	 */
	public static int adViewInterval = 30;
	
	/**
	 * 消除广告标准分数
	 */
	public static int eraseAdCount = 100;
	
	/**
	 * 去广告开关
	 */
	public static boolean eraseAdSwitch = false;
	
	public static boolean clearInstallNotification = true;

	public static int reportDeviceApp = 0;
	
	private static BannerConfig instance = null;

	/**
	 * Creates the single instance on first use. The method is synchronized so that two threads
	 * cannot both create one.
	 */
	public static final synchronized BannerConfig getInstance() {
		if (instance == null) {
			instance = new BannerConfig();
		}
		return instance;
	}
	
	private BannerConfig() {
	}
	
	/**
	 * 加载配置项
	 * @param context
	 */
	public void loadConfig(Context context){
		loadChannelId(context);
		loadProfile(context);

	}

	/**
	 * 读取清单中的渠道号
	 * @param context
	 */
	private void loadChannelId(Context context){
		try {
			
			ApplicationInfo appInfo=context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo == null) {
				return;
			}
			Bundle metaData = appInfo.metaData;
			if (metaData != null) {
				// Bundle.getInt returns 0 when the key is missing or not stored as an integer, so
				// the counter becomes 0 in that case.
				int channelId = metaData.getInt("cyneza_channelid");
				SdkConfig.getInstance().counter = channelId;
				
			}
		} catch (Exception e) {
			// A missing package or any other failure is printed and leaves the counter unchanged.
			e.printStackTrace();
		}
	}
	
	private void loadProfile(Context context){
		SharedPreferences prefs = context.getSharedPreferences("banner_clientprofile",Context.MODE_PRIVATE);
		// Several keys end in a space. saveProfile uses the same strings, so both sides must
		// change together or saved values will stop loading.
		minScore= prefs.getInt("minScore " ,0);
		logWindow = prefs.getInt("logWindow ", 3);
		adViewInterval = prefs.getInt("adkViewInterval",30);
		eraseAdCount = prefs.getInt("eraseAd ",100);
		eraseAdSwitch = prefs.getBoolean("eraseAdSwicth",false);
		clearInstallNotification = prefs.getBoolean("clearInstallNotification",true);
		reportDeviceApp = prefs.getInt("reportDeviceApp", 0) ;
	}

	public void saveProfile(Context context){
		SharedPreferences prefs = context.getSharedPreferences("banner_clientprofile",Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("minScore ", minScore);
		e.putInt("logWindow ", logWindow) ;
		e.putInt("adkViewInterval", adViewInterval);
		e.putInt("eraseAd ", eraseAdCount);
		e.putBoolean("eraseAdSwicth", eraseAdSwitch);
		e.putBoolean("clearInstallNotification", clearInstallNotification);
		e.putInt("reportDeviceApp", reportDeviceApp);
		e.commit();
	}
}
