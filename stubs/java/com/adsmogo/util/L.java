/*
 * Stand-in for the outside aggregator host (com.adsmogo): not the real SDK; only the members that
 * the JallaTix adapter calls. The host's log.
 */
package com.adsmogo.util;

import android.util.Log;

public class L {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
