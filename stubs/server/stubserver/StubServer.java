// Stands in for the app's servers, which can't be reached here.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Stands in for the app's servers: an HTTP server on a free loopback port, in this process. It
 * routes by path alone (the hosts in the app's URLs differ and don't matter) and answers from
 * data.json. The framework's HTTP code sends every request to the server named by the system
 * property hui800.server, keeping path and query.
 */
public final class StubServer {
	public static final String PROPERTY = "hui800.server";

	/** Path pattern to handler, tried in order. */
	private static final Map<Pattern, Handler> ROUTES = new LinkedHashMap<Pattern, Handler>();
	private static String base;

	static {
		route("/api/checkconfig", CheckConfig::answer);
		route("/v1/android/shops/search.json", ShopSearch::answer);
		route("/img/.+", StubServer::image);
		route("/dl/.+", StubServer::download);
		Accounts.routes();
		Coupons.routes();
		Home.routes();
		Shops.routes();
		Offers.routes();
	}

	private StubServer() {
	}

	/** Starts the server once, points hui800.server at it and returns its base URL. */
	public static synchronized String start() {
		if (base == null) {
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				server.createContext("/", StubServer::serve);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}));
				// Started from a daemon thread, the server's dispatcher thread is a daemon too, so
				// the server never keeps the process alive.
				Thread starter = new Thread(server::start);
				starter.setDaemon(true);
				starter.start();
				starter.join();
				base = "http://127.0.0.1:" + server.getAddress().getPort();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IllegalStateException(e);
			}
		}
		System.setProperty(PROPERTY, base);
		return base;
	}

	static void route(String pathPattern, Handler handler) {
		ROUTES.put(Pattern.compile(pathPattern), handler);
	}

	private static void serve(HttpExchange exchange) throws IOException {
		Response response;
		try {
			response = dispatch(new Request(exchange));
		} catch (Exception e) {
			response = Response.json(500, "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
		}
		exchange.getResponseHeaders().set("Content-Type", response.type);
		if (response.cookie != null) {
			exchange.getResponseHeaders().set("Set-Cookie", response.cookie);
		}
		exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(response.body);
		}
	}

	private static Response dispatch(Request request) throws Exception {
		for (Map.Entry<Pattern, Handler> route : ROUTES.entrySet()) {
			Matcher m = route.getKey().matcher(request.path);
			if (m.matches()) {
				request.match = m;
				return route.getValue().answer(request);
			}
		}
		return Response.json(404, "{\"error\":" + JSONObject.quote("no stand-in for " + request.path) + "}");
	}

	/** A solid placeholder picture, its colour taken from the path; "_s." names a small one. */
	private static Response image(Request request) throws IOException {
		boolean small = request.path.contains("_s.");
		BufferedImage picture = new BufferedImage(small ? 120 : 480, small ? 90 : 360, BufferedImage.TYPE_INT_RGB);
		int colour = 0x404040 | (request.path.hashCode() & 0xbfbfbf);
		Arrays.fill(((DataBufferInt) picture.getRaster().getDataBuffer()).getData(), colour);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);
		return new Response(200, "image/png", png.toByteArray());
	}

	/** A small file in place of a download (e.g. an APK). */
	private static Response download(Request request) {
		byte[] body = ("stand-in download of " + request.path + "\n").getBytes(StandardCharsets.UTF_8);
		return new Response(200, "application/octet-stream", body);
	}

	interface Handler {
		Response answer(Request request) throws Exception;
	}

	/**
	 * One request: its path, the groups its route matched, its query parameters and those of a
	 * form body (last wins), its Cookie header ("" when none), its Content-Type ("" when none)
	 * and its body.
	 */
	static final class Request {
		final String path;
		final Map<String, String> params = new HashMap<String, String>();
		final String cookies;
		final String type;
		final byte[] body;
		Matcher match;

		Request(HttpExchange exchange) throws IOException {
			path = exchange.getRequestURI().getRawPath();
			// The app encodes query values without turning spaces into '+', so '+' is literal there;
			// a form body is encoded by URLEncoder, where '+' is a space.
			parse(exchange.getRequestURI().getRawQuery(), true);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			this.type = type == null ? "" : type;
			body = exchange.getRequestBody().readAllBytes();
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8), false);
			}
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			cookies = cookie == null ? "" : cookie;
		}

		private void parse(String encoded, boolean plusIsLiteral) {
			for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					String value = pair.substring(eq + 1);
					params.put(pair.substring(0, eq), URLDecoder.decode(plusIsLiteral ? value.replace("+", "%2B") : value, StandardCharsets.UTF_8));
				}
			}
		}

		/** The parameter, or "" when it is absent. */
		String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value.trim();
		}

		int getInt(String name, int absent) {
			try {
				return Integer.parseInt(get(name));
			} catch (NumberFormatException e) {
				return absent;
			}
		}

		/** The parameter as a number, or NaN when it is absent or no number. */
		double getDouble(String name) {
			try {
				return Double.parseDouble(get(name));
			} catch (NumberFormatException e) {
				return Double.NaN;
			}
		}
	}

	static final class Response {
		final int status;
		final String type;
		final byte[] body;
		/** A Set-Cookie header to send, or null. */
		String cookie;

		Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Response json(int status, String json) {
			return new Response(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}

		static Response json(Object json) {
			return json(200, json.toString());
		}
	}
}
