/*
 * Serves in-memory pages over HTTP on a loopback port chosen by the system. One handler on the
 * root context looks up each path in pages and its Content-Type in types, defaulting to UTF-8
 * HTML, and answers 404 when nothing is stored. put stores a page and returns its full URL. url
 * builds on the bound port, which exists once the constructor has started the server, and close
 * stops it without waiting.
 */
package kgs.textpage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

/**
 * A small HTTP server on 127.0.0.1 for the tests: serves the pages put into it, and answers
 * /echo with a page that shows the request's method, query and body.
 */
class TestServer implements AutoCloseable {
	final HttpServer server;
	final Map<String, byte[]> pages = new HashMap<String, byte[]>();
	final Map<String, String> types = new HashMap<String, String>();

	TestServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body;
			String type = types.getOrDefault(path, "text/html; charset=UTF-8");
			if (path.equals("/echo")) {
				String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
						+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + " agent: "
						+ exchange.getRequestHeaders().getFirst("User-Agent");
				// The body is read in full and the query stays raw. & and < are escaped so the
				// request shows as text inside pre, and a missing query or header prints as null.
				body = ("<title>Echo</title><pre>" + request.replace("&", "&amp;").replace("<", "&lt;") + "</pre>")
						.getBytes(StandardCharsets.UTF_8);
			} else
				body = pages.get(path);
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", type);
				// The length is known in advance, so a fixed Content-Length is sent; the -1 for a
				// 404 means no body.
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	String put(String path, String html) {
		pages.put(path, html.getBytes(StandardCharsets.UTF_8));
		return url(path);
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void close() {
		server.stop(0);
	}
}
