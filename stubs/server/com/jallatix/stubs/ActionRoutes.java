/*
 * Stand-in server answers for the ad click actions: the landing page, the APK and the
 * video that an ad's click data names (on the ad server's host, see AdRoutes), and the search
 * result page that the search bar opens. Part of the stand-in server (see StubServer).
 * files/demo.apk is a manifest-only package (com.advertiser.demo 1.0, made with aapt);
 * files/demo.mp4 is a placeholder with no frames (Robolectric's media player does not decode).
 */
package com.jallatix.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class ActionRoutes {

	public static final String LANDING = AdRoutes.BASE + "/lpg/1001.html";
	public static final String APK = AdRoutes.BASE + "/apk/demo.apk";
	public static final String APK_PACKAGE = "com.advertiser.demo";
	public static final String BROKEN_APK = AdRoutes.BASE + "/apk/broken.apk";
	public static final String VIDEO = AdRoutes.BASE + "/video/demo.mp4";
	public static final String SEARCH_HOST = "www.baidu.com";

	private ActionRoutes() {
	}

	static void register(StubServer server) {
		server.add(hit -> {
			if (AdRoutes.HOST.equals(hit.host)) {
				if (hit.path.startsWith("/lpg/")) {
					return page("<h1>Advertiser</h1><a href=\"" + APK + "\">demo.apk</a>");
				}
				if (hit.path.equals("/apk/demo.apk")) {
					return StubServer.Answer.ok("application/vnd.android.package-archive", file("demo.apk"));
				}
				if (hit.path.equals("/apk/broken.apk")) {
					// a damaged download: the first bytes of the package only
					return StubServer.Answer.ok("application/vnd.android.package-archive",
							java.util.Arrays.copyOf(file("demo.apk"), 100));
				}
				if (hit.path.equals("/video/demo.mp4")) {
					return StubServer.Answer.ok("video/mp4", file("demo.mp4"));
				}
			}
			if (SEARCH_HOST.equals(hit.host) && hit.path.equals("/s")) {
				return page("search: " + hit.query);
			}
			return null;
		});
	}

	private static StubServer.Answer page(String body) {
		return StubServer.Answer.ok("text/html; charset=utf-8",
				("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] file(String name) throws IOException {
		return Files.readAllBytes(Paths.get("stubs", "server", "files", name));
	}
}
