/*
 * Stand-in for the Youmi ad SDK (net.youmi.android): not the real SDK; only the members that the
 * aggregator's Adapter10 calls. Its banner view shows a plain placeholder ad and tells its listener
 * on the main thread that an ad was received.
 */
package net.youmi.android.banner;

public class AdSize {

	public static final AdSize SIZE_320x50 = new AdSize();

	public static final AdSize SIZE_300x250 = new AdSize();

	public static final AdSize SIZE_468x60 = new AdSize();

	public static final AdSize SIZE_728x90 = new AdSize();
}
