/*
 * Sends debug text, and exceptions with their stack traces, to the Android log under one fixed
 * tag.
 */
package com.fenlezo.android.framework.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "framework";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(Throwable t) {
		Log.e(TAG, String.valueOf(t), t);
	}
}
