/*
 * Stand-in for the Domob ad SDK (cn.domob.android.ads): not the real SDK; only the members that
 * the aggregator's Adapter02 and AdSageLayout call. Its views show a plain placeholder ad and call
 * their listener back on the main thread: an ad when a publisher id is given, a failure when it
 * is empty.
 */
package cn.domob.android.ads;

public interface DomobSplashAdListener {
	void onSplashPresent();

	void onSplashDismiss();

	void onSplashLoadFailed();
}
