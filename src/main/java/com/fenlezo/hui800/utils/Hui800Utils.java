/*
 * Static helpers shared by the app's screens. They turn server strings and numbers into display
 * text, check form input against patterns, start system screens (dialer, speech input, network
 * settings), show dialogs and clear the cache. The only shared state is the progress dialog, kept
 * in a static field so showProgressDialog and disProgressDialog pair up across calls and screens.
 */
package com.fenlezo.hui800.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.util.Utils;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.components.CustomDialog;
import com.fenlezo.hui800.components.CustomProgressDialog;
import com.fenlezo.hui800.config.BundleFlag;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 公共工具方法
 */
public class Hui800Utils {

	/**
	 * Holds at most one progress dialog at a time; it is null when none is showing.
	 */
	private static CustomProgressDialog sProgressDialog;

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * null 或没有元素
	 */
	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * dp(sp) 转像素，例如密度 2 时 50 得 100
	 */
	public static int dipOrSp2px(Context context, float value) {
		// Adding 0.5 before the cast rounds to the nearest pixel for positive values, e.g. density
		// 1.5 and 15 give 22.5 + 0.5 = 23.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 比率转百分数，例如 "0.85" 得 "85%"；空、无法解析或为 0% 时得 ""
	 */
	public static String conversionPercen(String value) {
		try {
			// The sign is dropped and the result rounded, e.g. "-0.25" gives 25, while "0.004"
			// gives round(0.4) = 0 and so returns "".
			long percent = Math.round(Math.abs(Double.parseDouble(value)) * 100);
			return percent == 0 ? "" : percent + "%";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * "2013-05-31 23:59:59" 或 "2013-05-31T23:59:59+08:00" 得 "2013-05-31"
	 */
	public static String splitDate(String date) {
		// The split keeps everything before the first space or T; an empty string returns "".
		return date == null ? "" : date.split("[ T]")[0];
	}

	public static boolean isConnected(Context context) {
		return Utils.isConnected(context);
	}

	/**
	 * 去掉整数的 ".0"，例如 68.0 得 "68"，68.5 得 "68.5"
	 */
	public static String intercept0ByDouble(double value) {
		// The value equals its own long cast only when it has no fraction. NaN and values past the
		// long range fail that test and keep Double's own text, e.g. "1.0E20".
		return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
	}

	public static void phoneCall(Context context, String tel) {
		// ACTION_DIAL only fills in the dialer; the user still places the call.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

	/**
	 * 结果以请求码 1 回到 onActivityResult；没有语音识别时抛出 ActivityNotFoundException
	 */
	public static void startVoiceRecognition(Activity activity) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请说出要搜索的内容");
		activity.startActivityForResult(intent, BundleFlag.VOICE_REQUEST_CODE);
	}

	/**
	 * 手机上是否有处理语音识别的程序
	 */
	public static boolean hasVoiceModule(Context context) {
		// Flag 0 asks for every matching activity; an empty list means startVoiceRecognition would
		// find nothing to start.
		return !context.getPackageManager().queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
	}

	/**
	 * 只含小写字母
	 */
	public static boolean isPinYin(String str) {
		// An empty string fails, since + needs at least one letter.
		return str != null && str.matches("[a-z]+");
	}

	/**
	 * 删除线，用于原价
	 */
	public static void setPaintFlags(TextView tv) {
		tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}

	public static boolean isEmail(String str) {
		// Needs a local part of word characters, dots, plus or minus signs, then a domain whose
		// last label has at least two letters.
		return str != null && str.matches("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	}

	/**
	 * 5 到 11 位数字，不以 0 开头
	 */
	public static boolean isQQ(String str) {
		return str != null && str.matches("[1-9]\\d{4,10}");
	}

	/**
	 * 11 位手机号(1 开头)，或带区号的固定电话，如 010-12345678
	 */
	public static boolean isTel(String str) {
		// "-?" makes the hyphen optional, so a 0 plus a 2- or 3-digit area code may run straight
		// into the 7- or 8-digit number.
		return str != null && str.matches("1\\d{10}|0\\d{2,3}-?\\d{7,8}");
	}

	/**
	 * 距结束时间还剩多久："剩余N天"，不足一天时"剩余N小时"，已过时"已结束"；无法解析时原样返回
	 */
	public static String getCountdownTime(String endTime) {
		try {
			// ISO "T" separators become spaces. Text longer than 10 characters is parsed to the
			// minute; shorter text is parsed as a date at midnight.
			String time = endTime.replace('T', ' ');
			Date end = new SimpleDateFormat(time.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(time);
			long left = end.getTime() - System.currentTimeMillis();
			long hour = 60 * 60 * 1000L;
			// Whole days are truncated, e.g. 30 hours left gives "剩余1天".
			if (left >= 24 * hour) {
				return "剩余" + left / (24 * hour) + "天";
			}
			// Less than one hour still shows "剩余1小时" rather than 0; zero or less counts as ended.
			return left > 0 ? "剩余" + Math.max(1, left / hour) + "小时" : "已结束";
		} catch (Exception e) {
			return endTime;
		}
	}

	/**
	 * 距离(米)转显示文字，例如 "850" 得 "850m"，"1234" 得 "1.2km"；空或无法解析时得 ""
	 */
	public static String conversionKilometer(String distance) {
		try {
			double meter = Double.parseDouble(distance);
			// Below 1000 the value is rounded to whole metres; from 1000 up it shows one decimal
			// of km, e.g. 1234 gives "1.2km".
			return meter < 1000 ? Math.round(meter) + "m" : String.format("%.1fkm", meter / 1000);
		} catch (Exception e) {
			return "";
		}
	}

	public static void showExitDialog(final Activity activity) {
		// The dialog is cancelable, so back or an outside tap just closes it; only the left button
		// finishes the activity.
		new CustomDialog.Builder(activity).setCancelable(true).setMessage("确定要退出吗？")
				.setLeftButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				}).setRightButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	public static void showProgressDialog(Context context) {
		// Closes any earlier dialog first, so a second show never leaves the first one open and
		// out of reach.
		disProgressDialog();
		sProgressDialog = CustomProgressDialog.createDialog(context)
				.setMessage(context.getString(R.string.label_loading));
		sProgressDialog.show();
	}

	public static void disProgressDialog() {
		if (sProgressDialog != null && sProgressDialog.isShowing()) {
			sProgressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next show always starts fresh.
		sProgressDialog = null;
	}

	/**
	 * 打开系统的网络设置
	 */
	public static void setNetWork(Context context) {
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	/**
	 * 清除缓存：删除应用缓存目录(保存的网络数据、图片)里的全部文件
	 */
	public static void cleanCache() {
		// The cache directory itself stays; only what is inside it is removed.
		delete(Application.getInstance().getCacheDir());
	}

	private static void delete(File dir) {
		// listFiles returns null for a plain file or an unreadable directory, which ends the
		// recursion.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Children are deleted first because File.delete fails on a directory that still
				// has entries.
				delete(file);
				file.delete();
			}
		}
	}

	/**
	 * 两点间的球面距离(千米)
	 */
	public static double calcDistance(double lat1, double lng1, double lat2, double lng2) {
		double rLat1 = Math.toRadians(lat1), rLat2 = Math.toRadians(lat2);
		// Haversine formula: a is the squared half-chord between the two points on a unit sphere.
		double a = Math.pow(Math.sin((rLat2 - rLat1) / 2), 2)
				+ Math.cos(rLat1) * Math.cos(rLat2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		// 2·asin(√a) is the central angle in radians; multiplied by 6378.137 it gives kilometres.
		return 2 * 6378.137 * Math.asin(Math.sqrt(a));
	}
}
