/*
 * Stand-in server answers for the ad server (desvr) of the core SDK (com.jallatix.android): the ad
 * request, the ad template and the resource the ad names. Part of the stand-in server (see
 * StubServer). The answer is the JSON that JallaTixAdReqSlot parses: "template" (the URL of an HTML
 * template, fetched and cached once) and "data" (the ads, put in the template's [{#data#}]).
 */
package com.jallatix.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

final class AdRoutes {

	static final String HOST = "mobi.vendor-a.example";
	static final String BASE = "http://" + HOST;

	/**
	 * One plain picture ad (action 1: its landing page opens in the SDK's own screen). Each answer is
	 * another creative, numbered n, with its own picture URL, as an ad server gives each slot its own.
	 */
	static String ad(int n) {
		return "{\"template\":\"" + BASE + "/sdk/tpl/plain.html\",\"data\":[{"
				+ "\"adid\":\"" + n + "\",\"adgroupid\":\"2001\",\"token\":\"stubtoken\",\"action\":\"1\","
				+ "\"adwidth\":300,\"adheight\":250,"
				+ "\"img\":\"" + BASE + "/sdk/res/plain.png?n=" + n + "\",\"lpg\":\"" + BASE + "/lpg/1001.html\","
				+ "\"imptrack\":\"url=http%3A%2F%2Ftrc.vendor-a.example%2Ftrc%2Fsdk%2Fx.gif%3Fev%3Dimp%26adid%3D" + n + "\","
				+ "\"cache_items\":[\"img\"]}]}";
	}

	private static final AtomicInteger served = new AtomicInteger(1000);

	private AdRoutes() {
	}

	static void register(StubServer server) {
		server.add(hit -> {
			if (!HOST.equals(hit.host)) {
				return null;
			}
			switch (hit.path) {
			case "/sdk/default.js":
				return StubServer.Answer.ok("application/json; charset=utf-8", ad(served.incrementAndGet()).getBytes(StandardCharsets.UTF_8));
			case "/sdk/tpl/plain.html":
				return StubServer.Answer.ok("text/html; charset=utf-8", file("ad_plain.html"));
			case "/sdk/res/plain.png":
				return StubServer.Answer.ok("image/png", file("ad_plain.png"));
			default:
				return null;
			}
		});
	}

	private static byte[] file(String name) throws IOException {
		return Files.readAllBytes(Paths.get("stubs", "server", "files", name));
	}
}
