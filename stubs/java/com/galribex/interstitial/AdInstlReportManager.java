/*
 * Stand-in for the outside aggregator host (com.galribex.interstitial): not the real SDK; only the
 * members that the JallaTix adapter calls. Hands impression and click reports to the manager.
 */
package com.galribex.interstitial;

import java.lang.ref.WeakReference;

public class AdInstlReportManager {

	private final WeakReference<AdInstlManager> adInstlMgr;

	public AdInstlReportManager(WeakReference<AdInstlManager> adInstlMgr) {
		this.adInstlMgr = adInstlMgr;
	}

	public void reportImpression() {
		report("impression");
	}

	public void reportClick() {
		report("click");
	}

	private void report(String what) {
		AdInstlManager manager = adInstlMgr.get();
		if (manager != null) {
			manager.report(what);
		}
	}
}
