/*
 * Reads and writes the banner's persistent app state in the private banner_app_data preferences
 * file: score, activation flag, product id, platform token and test mode. Each getter falls back
 * to a default when its key is absent: 0, false or an empty string. Each setter writes one key
 * with commit, which blocks until the value is stored, so a later getter in the same process sees
 * it.
 */
package net.cyneza.ad.banner.service;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPrefs {

	/**
	 * 记录积分
	 * @param context
	 * @param score
	 */
	public static void setScores(Context context, int score) {
		// Overwrites any previous score rather than adding to it.
		SharedPreferences prefs=context.getSharedPreferences("banner_app_data", Context.MODE_PRIVATE);  
		// commit reports whether the write succeeded, but that result is not used.
		prefs.edit().putInt("scores", score).commit();
	}

	/**
	 * 获取积分
	 * @param context
	 * @return
	 */
	public static int getScores(Context context) {
		SharedPreferences prefs=context.getSharedPreferences("banner_app_data", Context.MODE_PRIVATE);  
		return prefs.getInt("scores", 0);
	}
	
	/**
	 * 记录是否激活
	 * @param context
	 * @param actived
	 */
	public static void setActived(Context context,boolean actived){
		SharedPreferences prefs=context.getSharedPreferences("banner_app_data", Context.MODE_PRIVATE);  
		prefs.edit().putBoolean("isActived", actived).commit();
	}
	
	/**
	 * 是否激活
	 * @param context
	 * @return
	 */
	public static boolean isActived(Context context){
		SharedPreferences prefs=context.getSharedPreferences("banner_app_data", Context.MODE_PRIVATE);  
		// Stays false until setActived(true) has been called.
		return prefs.getBoolean("isActived", false);
	}
	
	/**
	 * 返回表征应用的 uniqueID
	 * @param context
	 * @return
	 */
	public static String getAppProdId(Context context){
		SharedPreferences prefs=context.getSharedPreferences("banner_app_data", Context.MODE_PRIVATE);  
		return prefs.getString("appProdId", "");
	}
	
	/**
	 * 设置表征应用的 uniqueID
	 * @param context
	 */
	
	public static void setAppProdId(Context context, String prodId){
		SharedPreferences prefs=context.getSharedPreferences("banner_app_data", Context.MODE_PRIVATE);  
		prefs.edit().putString("appProdId", prodId).commit();
	}
	
	/**
	 * 返回应用在广告平台上的token
	 * @param context
	 * @return
	 */
	public static String getAppSecret(Context context){
		SharedPreferences prefs=context.getSharedPreferences("banner_app_data", Context.MODE_PRIVATE);  
		// Returns the stored token, or an empty string until setAppSecret has run.
		return prefs.getString("appSecret", "");
	}
	
	/**
	 * 设置应用在广告平台上的token
	 * @param context
	 */
	public static void setAppSecret(Context context ,String secret){
		SharedPreferences prefs=context.getSharedPreferences("banner_app_data", Context.MODE_PRIVATE);  
		prefs.edit().putString("appSecret", secret).commit();
	}
	
	public static boolean isTestMode(Context context) {
		SharedPreferences prefs=context.getSharedPreferences("banner_app_data", Context.MODE_PRIVATE);  
		return prefs.getBoolean("appTestMode", false);
	}

	public static void setTestMode(Context context,boolean testMode) {
		SharedPreferences prefs=context.getSharedPreferences("banner_app_data", Context.MODE_PRIVATE);  
		// Test mode shares the file with the other keys, so clearing banner_app_data also resets
		// it to false.
		prefs.edit().putBoolean("appTestMode", testMode).commit();
	}
}
