/*
 * Stand-in server answers for the core SDK (com.jallatix.android): the configuration mirrors
 * (config.vendor-a..e.example/cfg/cfg.js, server domains), the config server they name
 * (cfg.vendor-a.example/cfg/cfg.js, settings) and the tracking server (trc.vendor-a.example
 * /trc/sdk/x.gif). Part of the stand-in server (see StubServer). The answers are the JSON that
 * JallaTixConfigureModule parses.
 */
package com.jallatix.stubs;

import java.nio.charset.StandardCharsets;

final class CoreRoutes {

	static final String VERSION = "2";

	/** The server domains: ads, tracking and config servers, and the five config mirrors. */
	static final String DOMAIN = "{\"version\":\"" + VERSION + "\","
			+ "\"svr\":{\"desvr\":\"http://mobi.vendor-a.example\",\"trcsvr\":\"http://trc.vendor-a.example\","
			+ "\"cfgsvr\":\"http://cfg.vendor-a.example\"},"
			+ "\"cfg\":{\"svrcfginfo1\":\"http://config.vendor-a.example\",\"svrcfginfo2\":\"http://config.vendor-b.example\","
			+ "\"svrcfginfo3\":\"http://config.vendor-c.example\",\"svrcfginfo4\":\"http://config.vendor-d.example\","
			+ "\"svrcfginfo5\":\"http://config.vendor-e.example\"}}";

	/** The settings that JallaTixConfigureModule.getConfigureData is asked for. */
	static final String SETTINGS = "{\"intervaltime\":15,\"intervalcountlimit\":0,\"intervalswitchtype\":0,"
			+ "\"enablelocation\":true,\"adanimation\":0,\"adswitch\":true,\"bsa\":true,\"calltype\":0,"
			+ "\"track_on\":1,\"iso\":1}";

	/** A 1x1 transparent GIF, the tracking pixel. */
	static final byte[] PIXEL = java.util.Base64.getDecoder().decode(
			"R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

	private CoreRoutes() {
	}

	static void register(StubServer server) {
		server.add(hit -> {
			String host = hit.host == null ? "" : hit.host;
			if (host.matches("config\\.vendor-[a-e]\\.example") && hit.path.equals("/cfg/cfg.js")) {
				String body = new String(hit.body, StandardCharsets.UTF_8);
				// {"c":"svrinfo","f":"version"} asks only for the version of the domain list
				if (body.contains("\"f\":\"version\"")) {
					return json("{\"version\":\"" + VERSION + "\"}");
				}
				return json(DOMAIN);
			}
			if (host.equals("cfg.vendor-a.example") && hit.path.equals("/cfg/cfg.js")) {
				return json(SETTINGS);
			}
			if (host.equals("trc.vendor-a.example") && hit.path.equals("/trc/sdk/x.gif")) {
				return StubServer.Answer.ok("image/gif", PIXEL);
			}
			return null;
		});
	}

	private static StubServer.Answer json(String text) {
		return StubServer.Answer.ok("application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
