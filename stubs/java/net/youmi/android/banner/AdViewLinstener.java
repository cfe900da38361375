/*
 * Stand-in for the Youmi ad SDK (net.youmi.android): not the real SDK; only the members that the
 * aggregator's Adapter10 calls. Its banner view shows a plain placeholder ad and tells its listener
 * on the main thread that an ad was received.
 */
package net.youmi.android.banner;

public interface AdViewLinstener {
	void onReceivedAd(AdView adView);

	void onFailedToReceivedAd(AdView adView);

	void onSwitchedAd(AdView adView);
}
