package com.jallatix.android.agg.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 调试工具
 */
public class AggDebugUtils {

	/**
	 * 当前时间（精确到毫秒），附在用户日志之后
	 */
	public static String printCurrentTime() {
		return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
	}
}
