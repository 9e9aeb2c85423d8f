/*
 * Sends debug lines and exceptions to the platform log under one fixed tag.
 */
package com.fenlezo.hui800.utils;

import android.util.Log;

/**
 * 应用日志
 */
public class LogUtil {

	private static final String TAG = "hui800";

	public static void d(String msg) {
		// String.valueOf turns a null message into "null" before it reaches Log.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
