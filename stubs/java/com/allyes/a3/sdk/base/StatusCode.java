/*
 * Stand-in for the Allyes ad SDK (com.allyes.a3.sdk): not the real SDK; only the members that the
 * aggregator's Adapter16 calls. Its view shows a plain placeholder ad and tells its listener on the
 * main thread how the request went: SUCCESS when an ad space id is given, FAILED when it is empty.
 */
package com.allyes.a3.sdk.base;

public enum StatusCode {
	SUCCESS,
	FAILED
}
