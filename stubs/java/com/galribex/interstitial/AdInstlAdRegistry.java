/*
 * Stand-in for the outside aggregator host (com.galribex.interstitial): not the real SDK; only the
 * members that the JallaTix adapter and the example host call. Network type to adapter class; the
 * host creates the adapter of a network from it.
 */
package com.galribex.interstitial;

import android.util.SparseArray;

import com.galribex.interstitial.adapters.AdInstlAdapter;

import java.lang.ref.WeakReference;

public class AdInstlAdRegistry {

	private final SparseArray<Class<? extends AdInstlAdapter>> classes = new SparseArray<Class<? extends AdInstlAdapter>>();

	public void registerClass(int type, Class<? extends AdInstlAdapter> adapterClass) {
		classes.put(type, adapterClass);
	}

	/** A new adapter for the network type, run by the manager; null if none is registered. */
	public AdInstlAdapter getAdapter(int type, AdInstlManager manager) {
		Class<? extends AdInstlAdapter> adapterClass = classes.get(type);
		if (adapterClass == null) {
			return null;
		}
		try {
			AdInstlAdapter adapter = adapterClass.getDeclaredConstructor().newInstance();
			adapter.adInstlMgr = new WeakReference<AdInstlManager>(manager);
			manager.adapter = adapter;
			return adapter;
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
