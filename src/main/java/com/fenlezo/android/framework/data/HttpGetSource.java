/*
 * Loads a URL's body for DataRequest and keeps the last good body in the cache directory, under
 * the MD5 of the URL. On submit, with a cached-data consumer and a decision that accepts the
 * file's age, the kept body is delivered first and the network fetch still follows. A good answer
 * then replaces the file.
 */
package com.fenlezo.android.framework.data;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * The "http.get" source: params is the full URL, the answer its body. Each good body is kept
 * per URL, so that a later submit of the same URL hands the kept copy out first.
 */
public class HttpGetSource implements DataRequest.ISource {

	public Object load(DataRequest request, boolean renew) throws Exception {
		String url = (String) request.getParams();
		File file = new File(Application.getInstance().getCacheDir(), "http/" + MD5Util.getMD5(url));
		// The order of tests matters: wantsCached is checked before getCacheDecision is used,
		// because the decision may be null.
		if (!renew && request.wantsCached() && file.exists()
				&& request.getCacheDecision().useCache(file.lastModified())) {
			InputStream in = new FileInputStream(file);
			try {
				request.deliverCached(NetworkService.read(in));
			} finally {
				in.close();
			}
		}
		HttpURLConnection conn = NetworkService.open(url);
		try {
			int status = conn.getResponseCode();
			String body = NetworkService.read(conn);
			if (status >= 400) {
				// The status becomes the error message, for example "404", which the consumer gets
				// in onDataError; the kept copy is left as it was.
				throw new IOException(String.valueOf(status));
			}
			// Creates the http directory on the first save.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(body.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return body;
		} finally {
			conn.disconnect();
		}
	}
}
