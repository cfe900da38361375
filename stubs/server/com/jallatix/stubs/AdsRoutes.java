/*
 * Stand-in server answers for the legacy ads SDK (014, com.jallatix.android.ads): the binary ad
 * request, the confirmation and the tracking calls. Part of the stand-in server (see StubServer).
 */
package com.jallatix.stubs;

final class AdsRoutes {

	private AdsRoutes() {
	}

	static void register(StubServer server) {
	}
}
