/*
 * Stand-in for the Domob ad SDK (cn.domob.android.ads): not the real SDK; only the members that
 * the aggregator's Adapter02 and AdSageLayout call. Its views show a plain placeholder ad and call
 * their listener back on the main thread: an ad when a publisher id is given, a failure when it
 * is empty.
 */
package cn.domob.android.ads;

import android.content.Context;

public interface DomobAdEventListener {
	Context onDomobAdRequiresCurrentContext();

	void onDomobAdReturned(DomobAdView view);

	void onDomobAdOverlayPresented(DomobAdView view);

	void onDomobAdOverlayDismissed(DomobAdView view);

	void onDomobAdClicked(DomobAdView view);

	void onDomobLeaveApplication(DomobAdView view);

	void onDomobAdFailed(DomobAdView view, DomobAdManager.ErrorCode errorCode);

	void onLandingPageOpen();

	void onLandingPageClose();
}
