/*
 * Stand-in for the Adwo ad SDK (com.adwo.adsdk): not the real SDK; only the members that the
 * aggregator's Adapter03 calls. Its banner view and full-screen displayer show a plain placeholder
 * ad and call their listener back on the main thread: an ad when a publisher id is given, a
 * failure when it is empty.
 */
package com.adwo.adsdk;

public class ErrorCode {

	private final int errorCode;

	public ErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
