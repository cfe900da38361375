/*
 * Stand-in for the ad size of the old AdMob SDK (com.google.ads): not the real SDK; only the member
 * that the aggregator's Adapter16 reads.
 */
package com.google.ads;

public class AdSize {

	/** Full screen width, height by screen size. */
	public static final AdSize SMART_BANNER = new AdSize();
}
