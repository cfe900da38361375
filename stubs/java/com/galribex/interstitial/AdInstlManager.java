/*
 * Stand-in for the outside aggregator host (com.galribex.interstitial): not the real SDK; only the
 * members that the JallaTix adapter and the example host call. The host's interstitial manager:
 * the adapters tell it of failures (rotate to the next network), dismissal and reports; here it
 * only logs them, and a host subclass hears them.
 */
package com.galribex.interstitial;

import android.app.Activity;
import android.util.Log;

import com.galribex.interstitial.adapters.AdInstlAdapter;

public class AdInstlManager {

	public Activity activityReference;

	/** The network adapter the manager runs (the manager holds it; the adapter holds the manager weakly). */
	public AdInstlAdapter adapter;

	public AdInstlManager(Activity activity) {
		this.activityReference = activity;
	}

	/** The current network failed: go on to the next one. */
	public void rotateThreadedPri() {
		Log.d("AdInstlManager", "rotate to the next network");
	}

	public void AdDismiss() {
		Log.d("AdInstlManager", "interstitial dismissed");
	}

	/** An impression or click report from {@link AdInstlReportManager}. */
	public void report(String what) {
		Log.d("AdInstlManager", "report " + what);
	}
}
