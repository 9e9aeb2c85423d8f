/*
 * Small string helpers: a null-or-empty test and a thin wrapper over String.format that uses the
 * default locale.
 */
package com.fenlezo.android.framework.util;

public class StringUtil {

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** String.format, e.g. simpleFormat("SELECT * FROM %s", "city"). */
	public static String simpleFormat(String format, Object... args) {
		return String.format(format, args);
	}
}
