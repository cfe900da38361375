/*
 * Stand-in for the Vpon ad SDK (com.vpon.adon.android): not the real SDK; only the members that
 * the aggregator's Adapter05 calls. Its view shows a plain placeholder ad and calls its listener
 * back on the main thread: an ad when a license key is given, a failure when it is empty.
 */
package com.vpon.adon.android;

public enum AdOnPlatform {
	CN
}
