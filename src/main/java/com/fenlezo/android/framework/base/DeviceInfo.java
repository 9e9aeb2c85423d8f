/*
 * Gives a device id that stays the same across calls. It is the system's ANDROID_ID when the
 * device has one; otherwise it is a random UUID saved in the preferences table on first use. The
 * result is cached in a static field, so the lookup and any database access happen once per
 * process.
 */
package com.fenlezo.android.framework.base;

import android.provider.Settings;
import android.text.TextUtils;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.store.beans.Preferences;

import java.util.UUID;

/**
 * Identifies this device to the server when no user is logged in.
 */
public class DeviceInfo {

	private static String sDeviceId;

	/**
	 * The system's ANDROID_ID; on a device without one, an id made once and kept in Preferences.
	 */
	public static String getDeviceId() {
		if (sDeviceId == null) {
			String id = Settings.Secure.getString(Application.getInstance().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(id)) {
				Preferences prefs = Preferences.getInstance();
				id = prefs.get("device_id");
				// Preferences.get returns "" for a missing key, and that is what marks the first
				// run here.
				if (id.length() == 0) {
					id = UUID.randomUUID().toString();
					prefs.save("device_id", id);
				}
			}
			sDeviceId = id;
		}
		return sDeviceId;
	}
}
