/*
 * Stand-in for the Fractalist ad SDK (com.fractalist.sdk): not the real SDK; only the members that
 * the aggregator's Adapter19 calls, plus what its parts need of each other. Its banner view shows
 * a plain placeholder ad; the manager then tells the registered status listeners on the main
 * thread that the ad was received and shown, or that it failed when no publisher id is given.
 */
package com.fractalist.sdk;

import android.content.Context;

public class FractalistSdk {

	public static void initSdkConfig(Context context, boolean testMode) {
	}

	public static void releaseSdkConfig(Context context) {
	}
}
