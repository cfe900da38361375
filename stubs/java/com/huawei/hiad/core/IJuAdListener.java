/*
 * Stand-in for the Huawei HiAd SDK (com.huawei.hiad.core): not the real SDK; only the members that
 * the aggregator's Adapter27 calls. Its view shows a plain placeholder ad and calls its listener
 * back on the main thread: an ad when an ad id is given, a failure when it is empty.
 */
package com.huawei.hiad.core;

public interface IJuAdListener {
	void onReceiveAdSuccess();

	void onReceiveFailed();

	void onAdClicked();

	void onAdClosed();
}
