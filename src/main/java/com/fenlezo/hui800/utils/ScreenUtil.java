/*
 * Stores the screen's pixel size in static fields, readable anywhere once setDisplay has run with
 * an activity.
 */
package com.fenlezo.hui800.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸(像素)，0 表示尚未读取
 */
public class ScreenUtil {

	public static int WIDTH;
	public static int HEIGHT;

	public static void setDisplay(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// These are the display's pixels as oriented at this call; a later rotation shows only
		// after setDisplay runs again.
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
	}
}
