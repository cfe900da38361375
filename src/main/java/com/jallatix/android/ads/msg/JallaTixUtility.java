/*
 * Shared constants and debug logging helpers gated by a fixed flag.
 */
package com.jallatix.android.ads.msg;

import android.util.Log;

public final class JallaTixUtility {
	/**
	 * A single space, not an empty string; tracking fields default to it, and since it is not
	 * final it can be reassigned.
	 */
	public static String emptyString = " ";
	public static final String WIFISTRING_STRING = "WIFI";
	public static final String OTHER_STRING = "OTHER";
	public static final String TIMEZONE_STRING = "Asia/Chongqing";
	public static final String TIMEFORMAT_STRING = "yyyy-MM-dd";
	public static final String TIMEFORMAT_H_STRING = "HH:mm:ss";
	public static final String URLENCODING_STRING = "UTF-8";
	/**
	 * Debug开关
	 */
	private static final Boolean debugEnabled = true;

	/**
	 * Logs at verbose level only while the debug flag is set and both tag and message are
	 * non-null.
	 */
	public static void DebugLog(String tag, String message) {
		if (debugEnabled && tag != null && message != null) {
			Log.v(tag, message);
		}
	}

	/**
	 * Logs at error level and additionally needs a non-null throwable.
	 */
	public static void DebugLog(String tag, String message, Throwable t) {
		if (debugEnabled && tag != null && message != null && t != null) {
			Log.e(tag, message, t);
		}
	}
}
