/*
 * Stand-in for the outside aggregator host (com.galribex.interstitial, an obfuscated class): not the
 * real SDK; only the members that the JallaTix adapter calls. The host's log.
 */
package com.galribex.interstitial.e;

import android.util.Log;

public class b {
	public static void A(String msg) {
		Log.d("AdInstl", msg);
	}
}
