/*
 * Fetches a URL into a named file, on a new thread for each download. It reports through Messages
 * to the given Handler, whose own thread receives any progress messages and then either done or
 * failed. save streams the body in 8 KiB chunks and sends progress only when the whole percent
 * changes.
 */
package com.fenlezo.android.framework.net;

import android.content.Context;
import android.os.Handler;

import com.fenlezo.android.framework.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads a file into Application.getAppFilesPath() on a thread of its own and reports to the
 * caller's Handler: what=1 progress with arg1 the percent done (only when the size is known),
 * what=2 done, what=3 failed (the partial file is removed).
 */
public class FileDownload {

	public static final int MSG_PROGRESS = 1;
	public static final int MSG_DONE = 2;
	public static final int MSG_FAILED = 3;

	public FileDownload(Context context) {
	}

	public void download(final String url, final String name, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				// name is relative to getAppFilesPath, so a second download with the same name
				// overwrites the earlier file.
				File file = new File(Application.getAppFilesPath(), name);
				try {
					save(url, file, handler);
					// MSG_DONE carries the absolute path in obj.
					handler.obtainMessage(MSG_DONE, file.getAbsolutePath()).sendToTarget();
				} catch (IOException e) {
					file.delete();
					handler.obtainMessage(MSG_FAILED).sendToTarget();
				}
			}
		}.start();
	}

	private static void save(String url, File file, Handler handler) throws IOException {
		HttpURLConnection conn = NetworkService.open(url);
		try {
			int status = conn.getResponseCode();
			// Any status but 200, including 204 or 206, counts as a failure.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status);
			}
			// This is -1 when the server sends no length, and then no progress is reported.
			long total = conn.getContentLength();
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int percent = -1;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					// For example, with a total of 20000 bytes, reads reaching 8192, 16384 and
					// 20000 bytes give 40, 81 and 100 percent, three messages. Long arithmetic
					// keeps done*100 from overflowing on large files.
					if (total > 0 && (int) (done * 100 / total) != percent) {
						percent = (int) (done * 100 / total);
						handler.obtainMessage(MSG_PROGRESS, percent, 0).sendToTarget();
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
