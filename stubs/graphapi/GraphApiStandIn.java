/*
 * Stand-in for the Facebook Graph API, an ad service that can't be reached here: a small HTTP
 * server on a free 127.0.0.1 port that takes the install report that FacebookHelper POSTs to
 * /<app id>/activities and answers 200 with a JSON made of the event and the app id it got;
 * anything else answers 404. Point the system property facebook.graph.url at url().
 * Left out of the plug-in's jar.
 */
package graphapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GraphApiStandIn {

	private static final Pattern ACTIVITIES = Pattern.compile("/([^/]+)/activities");

	/** The forms of the reports received, field by field, oldest first. */
	public final BlockingQueue<Map<String, String>> reports = new LinkedBlockingQueue<>();

	private final HttpServer server;

	public GraphApiStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Matcher path = ACTIVITIES.matcher(exchange.getRequestURI().getPath());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int code = 404;
		String answer = "{\"error\":\"not found\"}";
		if ("POST".equals(exchange.getRequestMethod()) && path.matches()) {
			Map<String, String> form = new HashMap<>();
			for (String pair : body.split("&")) {
				String[] field = pair.split("=", 2);
				form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
						field.length < 2 ? null : URLDecoder.decode(field[1], StandardCharsets.UTF_8));
			}
			reports.add(form);
			code = 200;
			answer = "{\"success\":true,\"event\":\"" + form.get("event") + "\",\"app_id\":\"" + path.group(1) + "\"}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
