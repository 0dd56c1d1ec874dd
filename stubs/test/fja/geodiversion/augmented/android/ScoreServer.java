package fja.geodiversion.augmented.android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's score server, on 127.0.0.1. POST /insert_score.php stores the posted
 * form fields nick, points, maxfreq and mintime; GET /get_scores.php answers every stored score,
 * one a line as nick,points,maxfreq,mintime. The app reaches it as its HTTP proxy, so no request
 * leaves this machine.
 */
public class ScoreServer {
	private static final String[] FIELDS = { "nick", "points", "maxfreq", "mintime" };

	/** The stored scores, oldest first, each in the line form that get_scores.php answers. */
	public final List<String> scores = new ArrayList<String>();

	private final HttpServer server;

	public ScoreServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/insert_score.php", exchange -> {
			Map<String, String> form = parseForm(exchange.getRequestBody());
			int status = 200;
			if (!exchange.getRequestMethod().equals("POST")) status = 405;
			else if (!form.keySet().containsAll(Arrays.asList(FIELDS))) status = 400;
			else {
				StringBuilder line = new StringBuilder();
				for (String field : FIELDS) line.append(line.length() > 0 ? "," : "").append(form.get(field));
				synchronized (scores) {
					scores.add(line.toString());
				}
			}
			answer(exchange, status, "");
		});
		server.createContext("/get_scores.php", exchange -> {
			StringBuilder body = new StringBuilder();
			synchronized (scores) {
				for (String line : scores) body.append(line).append('\n');
			}
			answer(exchange, 200, body.toString());
		});
		server.start();
	}

	/** Points the JVM's HTTP requests at this server, as their proxy. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> parseForm(InputStream in) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
