/*
 * Stand-in server answers for the com.cydenia runtime (005): the APK that its DownloadManager
 * downloads through the download library. Part of the stand-in server (see StubServer).
 */
package com.jallatix.stubs;

import java.nio.file.Files;
import java.nio.file.Paths;

final class CydeniaRoutes {

	private CydeniaRoutes() {
	}

	static void register(StubServer server) {
		server.add(hit -> "dl.cydenia.example".equals(hit.host) && "/app.apk".equals(hit.path)
				? StubServer.Answer.ok("application/vnd.android.package-archive",
						Files.readAllBytes(Paths.get("stubs/server/files/cydenia/app.apk")))
				: null);
	}
}
