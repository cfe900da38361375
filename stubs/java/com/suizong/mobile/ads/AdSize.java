/*
 * Stand-in for the Suizong ad SDK (com.suizong.mobile.ads): not the real SDK; only the members that
 * the aggregator's Adapter08 calls. Its view shows a plain placeholder ad and calls its listener
 * back on the main thread: an ad when a publisher key is given, a failure when it is empty.
 */
package com.suizong.mobile.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize();

	public static final AdSize PAD_RECT = new AdSize();
}
