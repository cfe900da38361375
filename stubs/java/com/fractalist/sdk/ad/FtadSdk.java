/*
 * Stand-in for the Fractalist ad SDK (com.fractalist.sdk): not the real SDK; only the members that
 * the aggregator's Adapter19 calls, plus what its parts need of each other. Its banner view shows
 * a plain placeholder ad; the manager then tells the registered status listeners on the main
 * thread that the ad was received and shown, or that it failed when no publisher id is given.
 */
package com.fractalist.sdk.ad;

import android.content.Context;

import com.fractalist.sdk.ad.data.FtadReceiveState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FtadSdk {

	private static final List<FtadStatusListener> listeners = new CopyOnWriteArrayList<FtadStatusListener>();

	public static void initSdkConfig(Context context) {
	}

	public static void addFtadStatusListener(FtadStatusListener listener) {
		listeners.add(listener);
	}

	public static void removeFtadStatusListener(FtadStatusListener listener) {
		listeners.remove(listener);
	}

	/** Used by the stand-in manager: tells every listener how the banner's request went. */
	public static void notifyAdResult(String productIdentify, boolean received) {
		for (FtadStatusListener listener : listeners) {
			if (received) {
				listener.onReceiveAdSuccess(productIdentify);
				listener.onShowAdSuccess(productIdentify);
			} else {
				listener.onReceiveAdFailad(productIdentify, FtadReceiveState.FAILED);
			}
		}
	}
}
