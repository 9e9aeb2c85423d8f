package com.fenlezo.android.framework;

/**
 * Build constants sent to the server.
 */
public class Config {
	/** Product tag of this client. */
	public static final String CLIENT_TAG = "hui800";
	/** Channel (partner) the build was made for; "0" is the default channel. */
	public static final String PARTNER_ID = "0";
}
