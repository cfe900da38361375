/*
 * Stand-in server answers for the aggregator (com.jallatix.android.agg): its configuration and app
 * level on the config server (POST .../cfg/cfg.js with {"key":publishId,"c":"ag"|"mobi_l"}), the
 * decision engine that picks the network of each round (POST mobi.vendor-a.example/sdkbox/default.js)
 * and the connectivity check (HEAD www.baidu.com, www.sina.com, www.163.com). Part of the stand-in
 * server (see StubServer). The answers are the JSON that AdSageManager and AdSageAggDeService parse.
 */
package com.jallatix.stubs;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AggRoutes {

	/** The settings: rotation every 2 seconds, a banner close button, tracking on. */
	static final String EXTRA = "\"extra\":{\"update_date\":20140101,\"cycle_time\":2,\"location_on\":0,"
			+ "\"btnBannerClose\":1,\"setfsTimeUp\":0,\"country_on\":\"0\",\"track_on\":\"1\",\"click_on\":\"0\","
			+ "\"transition\":5,\"background_color_rgb\":{\"red\":255,\"green\":255,\"blue\":255,\"alpha\":1},"
			+ "\"text_color_rgb\":{\"red\":0,\"green\":0,\"blue\":0,\"alpha\":1}}";

	/** Adwo, given no key: its SDK fails every request. */
	static final String ADWO = "{\"adPlatformID\":3,\"adsRatio\":25,\"adPriority\":2,\"key\":\"\",\"status\":1}";

	/**
	 * The example publisher's configuration (the same as its offline asset
	 * src/main/assets/adSageAgg_&lt;publishId&gt;.config): four banner networks, JallaTix (0), Adwo (3),
	 * Vpon (5) and WiYun (11), and JallaTix for full screen.
	 */
	static final String CONFIG = "{" + EXTRA + ","
			+ "\"cn_banner_rations\":["
			+ "{\"adPlatformID\":0,\"adsRatio\":25,\"adPriority\":1,\"key\":\"a1b2c3d4e5f60718293a4b5c6d7e8f90\",\"status\":1},"
			+ ADWO + ","
			+ "{\"adPlatformID\":5,\"adsRatio\":25,\"adPriority\":3,\"key\":\"vpon-license-key\",\"status\":1},"
			+ "{\"adPlatformID\":11,\"adsRatio\":25,\"adPriority\":4,\"key\":\"wiyun-res-id\",\"status\":1}],"
			+ "\"cn_fullscreen_rations\":["
			+ "{\"adPlatformID\":0,\"adsRatio\":100,\"adPriority\":1,\"key\":\"a1b2c3d4e5f60718293a4b5c6d7e8f90\",\"status\":1}],"
			+ "\"cn_startscreen_rations\":[]}";

	/** A second publisher, whose only network is Adwo: each of its rounds ends in failure. */
	static final String FAILING_PUBLISHER = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";

	static final String FAILING_CONFIG = "{" + EXTRA + ",\"cn_banner_rations\":[" + ADWO + "]}";

	static final List<String> CHECK_HOSTS = Arrays.asList("www.baidu.com", "www.sina.com", "www.163.com");

	private AggRoutes() {
	}

	static void register(StubServer server) {
		// the network of the last round: the decision engine goes round the offered networks in turn
		final AtomicInteger last = new AtomicInteger(-1);
		server.add(hit -> {
			String body = new String(hit.body, StandardCharsets.UTF_8);
			if (hit.path.equals("/cfg/cfg.js") && body.contains("\"c\":\"ag\"")) {
				return json(body.contains(FAILING_PUBLISHER) ? FAILING_CONFIG : CONFIG);
			}
			if (hit.path.equals("/cfg/cfg.js") && body.contains("\"c\":\"mobi_l\"")) {
				return json("{\"AppGrade\":\"A\"}");
			}
			if (hit.path.equals("/sdkbox/default.js")) {
				long offered = number(body, "tmask") & ~number(body, "emask");
				int type = -1;
				for (int i = 1; i <= 64 && type < 0; i++) {
					int next = (last.get() + i) % 64;
					if ((offered & (1L << next)) != 0) {
						type = next;
					}
				}
				if (type < 0) {
					return new StubServer.Answer(404, "text/plain", new byte[0]);
				}
				last.set(type);
				return json("{\"pv\":3,\"token\":\"" + UUID.randomUUID().toString().replace("-", "")
						+ "\",\"net\":" + (1L << type) + "}");
			}
			if (CHECK_HOSTS.contains(hit.host) && hit.path.equals("/")) {
				return json("");
			}
			return null;
		});
	}

	/** A number field of the request's JSON, e.g. "tmask":41. */
	private static long number(String body, String name) {
		Matcher m = Pattern.compile("\"" + name + "\":(-?\\d+)").matcher(body);
		return m.find() ? Long.parseLong(m.group(1)) : 0;
	}

	private static StubServer.Answer json(String text) {
		return StubServer.Answer.ok("application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
