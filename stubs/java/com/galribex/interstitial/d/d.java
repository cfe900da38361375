/*
 * Stand-in for the outside aggregator host (com.galribex.interstitial, an obfuscated class): not the
 * real SDK; only the members that the JallaTix adapter calls. One network's ration.
 */
package com.galribex.interstitial.d;

public class d {
	/** The network's key: for JallaTix, the publisher id. */
	public String key;
}
