/*
 * Collects analytics lines in a shared in-memory list and appends them to a file on flush. Each
 * record call builds its line at once, with the log header and time of that moment, and adds it
 * under the list's lock. flush copies and clears the list under the same lock, then writes outside
 * it, so recording threads never wait for file I/O. Lines recorded before setAnalyticsInfo have an
 * empty header.
 */
package com.fenlezo.android.framework.analytics;

import android.content.Context;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Records events and screen visits in memory, each an "e " line with the log header of the moment;
 * flush appends them to analytics.log in the app's files, after an "i " line with the info data.
 */
public class Analytics {

	private static AbstractAnalyticsInfo sInfo;
	private static final List<String> sPending = new ArrayList<String>();

	public static void setAnalyticsInfo(AbstractAnalyticsInfo info) {
		sInfo = info;
	}

	public static void onEvent(Context context, String eventId) {
		record(eventId, null);
	}

	/** params is a "k=v" payload, e.g. "s=1". */
	public static void onEvent(Context context, String eventId, String params) {
		record(eventId, params);
	}

	/** A screen comes to the front. */
	public static void onResume(Context context) {
		record("resume", "n=" + context.getClass().getSimpleName());
	}

	/** A screen leaves the front. */
	public static void onPause(Context context) {
		record("pause", "n=" + context.getClass().getSimpleName());
	}

	public static void flush() {
		StringBuilder sb = new StringBuilder();
		synchronized (sPending) {
			if (sPending.isEmpty()) {
				// With nothing pending there is no file write and no "i " line.
				return;
			}
			sb.append("i ").append(sInfo == null ? "" : sInfo.getInfoData()).append('\n');
			for (String line : sPending) {
				sb.append(line).append('\n');
			}
			sPending.clear();
		}
		try {
			// true opens the file in append mode, so each flush adds its block after the earlier
			// ones.
			OutputStream out = new FileOutputStream(new File(Application.getInstance().getFilesDir(), "analytics.log"), true);
			try {
				out.write(sb.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// On a write failure the drained lines are not put back in the list.
			LogUtil.e(e);
		}
	}

	private static void record(String eventId, String params) {
		// For example, onEvent(ctx, "share", "s=1") at time 123 gives the line "e
		// <header>&t=123&e=share&s=1".
		String line = "e " + (sInfo == null ? "" : sInfo.getLogHeader()) + "&t=" + System.currentTimeMillis() + "&e=" + eventId
				+ (params == null ? "" : "&" + params);
		synchronized (sPending) {
			sPending.add(line);
		}
	}
}
