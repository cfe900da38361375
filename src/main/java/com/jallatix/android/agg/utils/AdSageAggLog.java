/*
 * Wraps android.util.Log behind one level threshold: each method logs only when LOG_LEVEL_CUR is
 * at or below that method's level, so a lower threshold lets more messages through. Messages use
 * the tag "ADF", except outLog, which uses "AGG" and appends the value of
 * AggDebugUtils.printCurrentTime(). The provider and referer variants build their text through
 * buildMsg in the form "msg; @provider".
 */
package com.jallatix.android.agg.utils;

import android.util.Log;

/**
 * 日志打印工具
 *
 */
public class AdSageAggLog {
	private static final String APPF_LOG_TAG = "ADF";
	private static final String AGG_LOG = "AGG";
	
	//Log Level
	private static final int ADSAGE_LOG_LEVEL_D=1;
	/**
	 * Levels rise from 1 (debug) to 4 (error). LOG_LEVEL_CUR starts at 4 and is never reassigned
	 * here, so only e and outLog pass their check; setting it to 1 would enable every method.
	 */
	private static final int ADSAGE_LOG_LEVEL_I=2;
	private static final int ADSAGE_LOG_LEVEL_W=3;
	private static final int ADSAGE_LOG_LEVEL_E=4;
	
	//AdsageMob内部日志打印
	private static int LOG_LEVEL_CUR=ADSAGE_LOG_LEVEL_E;
	
	
	//日志内容和调用该日志打印的代码执行处的provider如果放在一起，构成“内容； @provider”的形式。
	public static void d(String msg) {
		if(LOG_LEVEL_CUR<=ADSAGE_LOG_LEVEL_D){
			Log.d(APPF_LOG_TAG,msg);
		}
	}
	
	public static void d(String msg, String provider) {
		if(LOG_LEVEL_CUR<=ADSAGE_LOG_LEVEL_D){
			Log.d(APPF_LOG_TAG,buildMsg(msg, provider));
		}
	}
	
	public static void d(String msg, String referer, String provider) {
		if(LOG_LEVEL_CUR<=ADSAGE_LOG_LEVEL_D){
			Log.d(APPF_LOG_TAG,buildMsg(msg, referer, provider));
		}
	}
	
	public static void i(String msg) {
		if(LOG_LEVEL_CUR<=ADSAGE_LOG_LEVEL_I){
			Log.i(APPF_LOG_TAG,msg);
		}
	}
	
	public static void i(String msg, String provider) {
		if(LOG_LEVEL_CUR<=ADSAGE_LOG_LEVEL_I){
			Log.i(APPF_LOG_TAG,buildMsg(msg, provider));
		}
	}
	
    /**
     * T is inferred from both arguments, and each is turned into text by string concatenation, so
     * a null prints as "null".
     */
    public static <T>  void s(T msg,T provider) {
        if (LOG_LEVEL_CUR <= ADSAGE_LOG_LEVEL_I) {
            Log.i(APPF_LOG_TAG, buildMsgT(msg, provider));
        }
    }
	
	public static void i(String msg, String referer, String provider) {
		if(LOG_LEVEL_CUR<=ADSAGE_LOG_LEVEL_I){
			Log.i(APPF_LOG_TAG,buildMsg(msg, referer, provider));
		}
	}
	
	public static void w(String msg) {
		if(LOG_LEVEL_CUR<=ADSAGE_LOG_LEVEL_W){
			Log.w(APPF_LOG_TAG,msg);
		}
	}
	
	public static void w(String msg, String provider) {
		if(LOG_LEVEL_CUR<=ADSAGE_LOG_LEVEL_W){
			Log.w(APPF_LOG_TAG,buildMsg(msg, provider));
		}
	}
	
	public static void w(String msg, String referer, String provider) {
		if(LOG_LEVEL_CUR<=ADSAGE_LOG_LEVEL_W){
			Log.w(APPF_LOG_TAG,buildMsg(msg, referer, provider));
		}
	}
	
	public static void e(String msg) {
		if(LOG_LEVEL_CUR<=ADSAGE_LOG_LEVEL_E){
			Log.e(APPF_LOG_TAG,msg);
		}
	}
	
	public static void e(String msg, String provider) {
		if(LOG_LEVEL_CUR<=ADSAGE_LOG_LEVEL_E){
			Log.e(APPF_LOG_TAG,buildMsg(msg, provider));
		}
	}
	
	public static void e(String msg, String referer, String provider) {
		if(LOG_LEVEL_CUR<=ADSAGE_LOG_LEVEL_E){
			Log.e(APPF_LOG_TAG,msg+buildMsg(msg, referer, provider));
		}
	}
	
	private static String buildMsg(String msg, String provider) {
		String message = msg + "; @"+ provider;
		return message;
	}
	
	private static String buildMsg(String msg, String referer, String provider) {
		String message = msg + "; @"+referer+" @"+ provider;
		return message;
	}
	
	private static <T>  String buildMsgT(T msg, T provider) {
        String message = msg + "; @" + provider;
        return message;
    }
	
	//AdsageMob用户打印
	public static void outLog(String msg){
		// Gated on the error level like e, but written with Log.i, so it prints under the same
		// threshold as errors.
		if(LOG_LEVEL_CUR<=ADSAGE_LOG_LEVEL_E){
			Log.i(AGG_LOG, msg + " " + AggDebugUtils.printCurrentTime());
		}
	}

}
