/*
 * Stand-in for the outside aggregator host (com.galribex.interstitial): not the real SDK; only the
 * members that the JallaTix adapter and the example host call. The base of the host's network
 * adapters: the host sets its manager, calls initAdapter with the network's ration, and clear.
 */
package com.galribex.interstitial.adapters;

import com.galribex.interstitial.AdInstlManager;
import com.galribex.interstitial.d.d;

import java.lang.ref.WeakReference;

public abstract class AdInstlAdapter {

	public WeakReference<AdInstlManager> adInstlMgr;

	public abstract void initAdapter(AdInstlManager adInstlMgr, d ration);

	public abstract void clear();
}
