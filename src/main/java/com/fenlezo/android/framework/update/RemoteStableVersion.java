/*
 * Holds what the start-up config says about the offered version; Partner reads it from a JSON
 * object with the opt getters.
 */
package com.fenlezo.android.framework.update;

import org.json.JSONObject;

/**
 * The newest stable version the server offers.
 */
public class RemoteStableVersion {

	/**
	 * The version offered to this client's channel, read from the "soft" object of the start-up
	 * config: version_code, description, must_update and url (of the APK).
	 */
	public static class Partner {
		public int remoteVersionCode;
		/** What changed; line breaks may come as a literal backslash-n. */
		public String description;
		/** The user may not go on with the installed version. */
		public boolean mustUpdate;
		/** The APK to download. */
		String url;

		Partner(JSONObject soft) {
			// Missing fields give 0, "" and false, so a config without version_code never looks
			// newer than an installed build.
			remoteVersionCode = soft.optInt("version_code");
			description = soft.optString("description");
			mustUpdate = soft.optBoolean("must_update");
			// url is package-private and is read by UpdateService for the download.
			url = soft.optString("url");
		}
	}
}
