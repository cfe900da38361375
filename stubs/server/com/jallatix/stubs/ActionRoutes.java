/*
 * Stand-in server answers for the ad click actions (issue 5): the advertiser's landing page, the
 * APK and the video that an ad's click data names (host www.advertiser.example), and the search
 * result page that the search bar opens. Part of the stand-in server (see StubServer).
 * files/demo.apk is a manifest-only package (com.advertiser.demo 1.0, made with aapt);
 * files/demo.mp4 is a placeholder with no frames (Robolectric's media player does not decode).
 */
package com.jallatix.stubs;

import java.io.File;
import java.nio.file.Files;

final class ActionRoutes {

	static final String HOST = "www.advertiser.example";
	static final String LANDING = "http://" + HOST + "/landing.html";
	static final String APK = "http://" + HOST + "/demo.apk";
	static final String APK_PACKAGE = "com.advertiser.demo";
	static final String VIDEO = "http://" + HOST + "/demo.mp4";

	private ActionRoutes() {
	}

	static void register(StubServer server) {
		server.add(hit -> {
			if (HOST.equals(hit.host)) {
				if (hit.path.equals("/landing.html")) {
					return StubServer.Answer.ok("text/html; charset=utf-8",
							"<html><body><h1>Advertiser</h1><a href=\"/demo.apk\">demo.apk</a></body></html>".getBytes("UTF-8"));
				}
				if (hit.path.equals("/demo.apk")) {
					return StubServer.Answer.ok("application/vnd.android.package-archive", file("demo.apk"));
				}
				if (hit.path.equals("/demo.mp4")) {
					return StubServer.Answer.ok("video/mp4", file("demo.mp4"));
				}
			}
			if ("www.baidu.com".equals(hit.host) && hit.path.equals("/s")) {
				return StubServer.Answer.ok("text/html; charset=utf-8",
						("<html><body>search: " + hit.query + "</body></html>").getBytes("UTF-8"));
			}
			return null;
		});
	}

	static byte[] file(String name) throws java.io.IOException {
		return Files.readAllBytes(new File("stubs/server/files", name).toPath());
	}
}
