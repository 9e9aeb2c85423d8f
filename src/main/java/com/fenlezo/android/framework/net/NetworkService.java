/*
 * Sends HTTP requests through HttpURLConnection and reports each result once, on the main looper.
 * get, post and postMultipart queue a job on a shared cached thread pool. The job builds the body
 * when needed, runs send, and passes the status and body to respond, turning any IOException into
 * NO_RESPONSE with an empty body. HttpGetSource and FileDownload call open and read directly, so
 * the server override and the timeouts apply to them too.
 */
package com.fenlezo.android.framework.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * HTTP client of the app. Requests run off the UI thread and each callback runs on the UI thread
 * with the HTTP status and a body that is never null. Cookies are kept by the CookieHandler that
 * Application.onCreate installs.
 */
public class NetworkService {

	public interface ICallback {
		void onResponse(int statusCode, String result);
	}

	/** Status reported when no HTTP answer arrived at all (no network, refused, timed out). */
	private static final int NO_RESPONSE = HttpURLConnection.HTTP_UNAVAILABLE;

	private static final Executor sExecutor = Executors.newCachedThreadPool();

	/**
	 * Opens a connection for url. When the system property hui800.server is set (for example
	 * "http://127.0.0.1:8080"), every request goes to that server, keeping the path and query.
	 */
	public static HttpURLConnection open(String url) throws IOException {
		// For example, for a url whose path and query are "/deal/list?page=2", the request goes to
		// the property value followed by "/deal/list?page=2", and the host of url is dropped.
		String server = System.getProperty("hui800.server");
		if (server != null) {
			url = server + new URL(url).getFile();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Both values are in milliseconds: 15 s to connect and 30 s between reads; a timeout
		// surfaces as an IOException.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	/** The body of the answer, read from the error stream for an error status; "" when none. */
	public static String read(HttpURLConnection conn) throws IOException {
		// getResponseCode sends the request if it has not been sent yet. Error bodies come only
		// from getErrorStream, which is null when the server sent none.
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (in == null) {
			return "";
		}
		try {
			return read(in);
		} finally {
			in.close();
		}
	}

	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		// The body is decoded as UTF-8 whatever charset the server names.
		return out.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	public void get(final String url, final ICallback callback) {
		request(url, null, null, callback);
	}

	public void post(String url, Map<String, String> params, ICallback callback) {
		try {
			request(url, "application/x-www-form-urlencoded", form(params), callback);
		} catch (IOException e) {
			// A failure in form is still reported through the callback on the main looper, never
			// thrown to the caller.
			respond(callback, NO_RESPONSE, "");
		}
	}

	/** Blocking form POST for worker threads; returns the body whatever the status. */
	public String postSync(String url, Map<String, String> params) throws IOException {
		// The status goes into a throwaway array; callers that need it must use the callback
		// methods.
		return send(url, "application/x-www-form-urlencoded", form(params), new int[1]);
	}

	/** multipart/form-data POST; a value is a String field or a File to upload. */
	public void postMultipart(final String url, final Map<String, Object> params, final ICallback callback) {
		sExecutor.execute(new Runnable() {
			public void run() {
				// A random UUID serves as the boundary, so field text or file bytes are unlikely
				// to contain it.
				String boundary = UUID.randomUUID().toString();
				int[] status = new int[1];
				String body;
				try {
					// The body is built on the worker thread, so files are read there, and it is
					// held whole in memory before sending.
					body = send(url, "multipart/form-data; boundary=" + boundary, multipart(params, boundary), status);
				} catch (IOException e) {
					status[0] = NO_RESPONSE;
					body = "";
				}
				respond(callback, status[0], body);
			}
		});
	}

	private void request(final String url, final String type, final byte[] data, final ICallback callback) {
		sExecutor.execute(new Runnable() {
			public void run() {
				// status is an array so that send can return the body and set the status in one
				// call.
				int[] status = new int[1];
				String body;
				try {
					body = send(url, type, data, status);
				} catch (IOException e) {
					status[0] = NO_RESPONSE;
					body = "";
				}
				respond(callback, status[0], body);
			}
		});
	}

	/** GET when data is null, otherwise POST of data. status[0] gets the HTTP status. */
	private static String send(String url, String type, byte[] data, int[] status) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			if (data != null) {
				// Output, method and content type must be set before getOutputStream opens the
				// request; after that they can no longer change.
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", type);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			// This is read after the body is written; for a GET, this call is what sends the
			// request.
			status[0] = conn.getResponseCode();
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	private static void respond(final ICallback callback, final int status, final String body) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResponse(status, body);
			}
		});
	}

	private static byte[] form(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Pairs follow the map's iteration order; for example, {a=1, b=x y} gives "a=1&b=x+y".
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString().getBytes("UTF-8");
	}

	private static byte[] multipart(Map<String, Object> params, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			// Each part is "--boundary", the disposition header (plus filename and Content-Type
			// for a File), a blank line, the content and a CRLF; the closing "--boundary--" ends
			// the body.
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append('"');
			if (e.getValue() instanceof File) {
				File file = (File) e.getValue();
				// The type is guessed from the file name's extension; an unknown one is sent as
				// application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(file.getName());
				head.append("; filename=\"").append(file.getName()).append("\"\r\n")
						.append("Content-Type: ").append(type == null ? "application/octet-stream" : type);
			}
			out.write(head.append("\r\n\r\n").toString().getBytes("UTF-8"));
			if (e.getValue() instanceof File) {
				InputStream in = new FileInputStream((File) e.getValue());
				try {
					copy(in, out);
				} finally {
					in.close();
				}
			} else {
				// A value that is not a File is sent as its String.valueOf text, so null becomes
				// "null".
				out.write(String.valueOf(e.getValue()).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
