/*
 * Stand-in server answers for the net.cyneza banner SDK (001): the pictures and pages its forms
 * name and the click links with their redirects. Its own API addresses stay encoded in
 * EndpointTable (nothing decodes them), so no route answers those. Part of the stand-in server.
 */
package com.jallatix.stubs;

import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;

final class CynezaRoutes {

	static final String HOST = "www.cyneza.example";

	private CynezaRoutes() {
	}

	static void register(StubServer server) {
		server.add(hit -> {
			if (!HOST.equals(hit.host)) {
				return null;
			}
			if (hit.path.endsWith(".png") && Files.isRegularFile(Paths.get("stubs/server/files" + hit.path))) {
				return StubServer.Answer.ok("image/png", Files.readAllBytes(Paths.get("stubs/server/files" + hit.path)));
			}
			if (hit.path.endsWith(".html")) {
				return StubServer.Answer.ok("text/html; charset=utf-8", ("<html><body><a href=\"mtel://10086\">call</a>"
						+ "<button onclick=\"androidCallBack.goBack()\">back</button></body></html>").getBytes("UTF-8"));
			}
			if (hit.path.endsWith("/go") && hit.query != null && hit.query.startsWith("to=")) {
				// the click link: a redirect to the SDK's own scheme named in "to"
				StubServer.Answer answer = new StubServer.Answer(302, "text/plain", new byte[0]);
				answer.location = URLDecoder.decode(hit.query.substring(3), "UTF-8");
				return answer;
			}
			return null;
		});
	}
}
