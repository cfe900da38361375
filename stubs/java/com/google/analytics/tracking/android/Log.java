/*
 * Stand-in for the logger of the old Google Analytics SDK (com.google.analytics.tracking.android):
 * not the real SDK; only the member that the aggregator's Adapter02 calls. It writes to the
 * Android log.
 */
package com.google.analytics.tracking.android;

public class Log {

	public static void e(String msg) {
		android.util.Log.e("GAV2", msg);
	}
}
