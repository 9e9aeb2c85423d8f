/*
 * Builds the two query-style strings of the analytics log. getInfoData comes from build and
 * package constants, and getLogHeader from the device id plus the four values a subclass supplies.
 * Analytics calls getLogHeader for every recorded line and getInfoData once per flush.
 */
package com.fenlezo.android.framework.analytics;

import android.content.Context;
import android.os.Build;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.base.DeviceInfo;

/**
 * What the analytics log says about the device and the user. The app supplies the user, city
 * and phone; both strings are rebuilt on each call, so they follow the current values.
 */
public abstract class AbstractAnalyticsInfo {

	protected Context context;

	public AbstractAnalyticsInfo(Context context) {
		// Only the application context is kept, so an info object made from a screen does not hold
		// that screen alive.
		this.context = context.getApplicationContext();
	}

	/** The device and the app: model, system version, app version, product and channel. */
	public String getInfoData() {
		return "m=" + Build.MODEL + "&os=" + Build.VERSION.RELEASE + "&v=" + Application.getInstance().getVersionName()
				+ "&p=" + Config.CLIENT_TAG + "&ch=" + Config.PARTNER_ID;
	}

	/** Who and where: device id, user, phone number, city and request key. */
	public String getLogHeader() {
		// A null user, phone, city or key becomes an empty value; for example, with nothing set
		// the header reads "d=<id>&u=&pn=&c=&k=".
		return "d=" + DeviceInfo.getDeviceId() + "&u=" + text(getUserId()) + "&pn=" + text(getPhoneNum())
				+ "&c=" + text(getCityId()) + "&k=" + text(getRequestKey());
	}

	/** The phone number, or null or "" when the SIM does not give it. */
	protected abstract String getPhoneNum();

	protected abstract String getUserId();

	protected abstract String getCityId();

	protected abstract String getRequestKey();

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
