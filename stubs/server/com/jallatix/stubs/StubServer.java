/*
 * Stand-in for the ad, configuration and tracking servers that the SDK calls (the hosts under
 * ".example" in the code). It is not those servers: it answers each request in the format that
 * the SDK's own parsing code reads, and records every request so that runs and tests can see what
 * reached the servers. stubs/hosts resolves the host names to 127.0.0.1, where it listens on port 80.
 */
package com.jallatix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;

public final class StubServer {

	/** One request that reached the server. */
	public static final class Hit {
		public final String method;
		public final String host;
		public final String path;
		public final String query;
		public final byte[] body;

		Hit(String method, String host, String path, String query, byte[] body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		public String url() {
			return "http://" + host + path + (query == null ? "" : "?" + query);
		}

		@Override
		public String toString() {
			return method + " " + url() + (body.length > 0 ? " (" + body.length + " bytes)" : "");
		}
	}

	/** Answers the requests of one server; returns null when the request is not its own. */
	public interface Route {
		Answer answer(Hit hit) throws IOException;
	}

	/** What a route sends back. */
	public static final class Answer {
		final int status;
		final String type;
		final byte[] body;
		/** A redirect's target (Location header), or null. */
		public String location;
		/** Sends the body chunked, without a Content-Length header. */
		public boolean chunked;

		public Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Answer ok(String type, byte[] body) {
			return new Answer(200, type, body);
		}

		public static Answer text(String text) {
			return ok("text/plain; charset=utf-8", text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
	}

	private static final String KEY = "com.jallatix.stubs.server";

	public final List<Hit> hits = new CopyOnWriteArrayList<Hit>();
	private final List<Route> routes = new ArrayList<Route>();
	private final Set<String> failing = new CopyOnWriteArraySet<String>();
	private final HttpServer server;

	private StubServer() throws IOException {
		// A server left by an earlier run in this JVM (another test's class loader) is stopped first.
		Object old = System.getProperties().get(KEY);
		if (old != null) {
			try {
				old.getClass().getMethod("stop", int.class).invoke(old, 0);
			} catch (Exception e) {
				// it was stopped already
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 80)), 50);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		System.getProperties().put(KEY, server);
	}

	/** Starts the server with the routes of every part of the program. */
	public static StubServer start() throws IOException {
		StubServer s = new StubServer();
		AdsRoutes.register(s);
		CynezaRoutes.register(s);
		CydeniaRoutes.register(s);
		AggRoutes.register(s);
		CoreRoutes.register(s);
		AdRoutes.register(s);
		ActionRoutes.register(s);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
		System.getProperties().remove(KEY);
	}

	public void add(Route route) {
		routes.add(route);
	}

	/** Requests whose host or path contains the given text answer 500 until {@link #recover}. */
	public void fail(String hostOrPath) {
		failing.add(hostOrPath);
	}

	public void recover() {
		failing.clear();
	}

	/** The requests whose URL contains the given text. */
	public List<Hit> hits(String urlPart) {
		List<Hit> found = new ArrayList<Hit>();
		for (Hit hit : hits) {
			if (hit.url().contains(urlPart)) {
				found.add(hit);
			}
		}
		return found;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host != null && host.indexOf(':') > 0) {
				host = host.substring(0, host.indexOf(':'));
			}
			Hit hit = new Hit(ex.getRequestMethod(), host, ex.getRequestURI().getRawPath(),
					ex.getRequestURI().getRawQuery(), readAll(ex.getRequestBody()));
			hits.add(hit);
			Answer answer = null;
			for (String f : failing) {
				if (hit.url().contains(f)) {
					answer = new Answer(500, "text/plain", new byte[0]);
				}
			}
			for (int i = 0; answer == null && i < routes.size(); i++) {
				answer = routes.get(i).answer(hit);
			}
			if (answer == null) {
				answer = new Answer(404, "text/plain", new byte[0]);
			}
			ex.getResponseHeaders().set("Content-Type", answer.type);
			if (answer.location != null) {
				ex.getResponseHeaders().set("Location", answer.location);
			}
			ex.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.chunked ? 0 : answer.body.length);
			if (answer.body.length > 0) {
				OutputStream out = ex.getResponseBody();
				out.write(answer.body);
				out.close();
			}
		} finally {
			ex.close();
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
