/*
 * Stand-in for the Youmi ad SDK (net.youmi.android): not the real SDK; only the members that the
 * aggregator's Adapter10 calls. Its banner view shows a plain placeholder ad and tells its listener
 * on the main thread that an ad was received.
 */
package net.youmi.android;

import android.content.Context;

public class AdManager {

	private static AdManager instance;

	public static AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void init(String appId, String appSecret, boolean testMode) {
	}
}
