/*
 * Holds the single NetworkService and the single UpdateService of the process, made when the class
 * is first used. Because every caller shares them, the version that UpdateService remembers
 * between checkVersionSync and preDownload is seen by all callers.
 */
package com.fenlezo.android.framework;

import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.update.UpdateService;

/**
 * Process-wide services.
 */
public class ServiceManager {

	private static final NetworkService sNetworkService = new NetworkService();
	private static final UpdateService sUpdateService = new UpdateService();

	public static NetworkService getNetworkService() {
		return sNetworkService;
	}

	public static UpdateService getUpdateService() {
		return sUpdateService;
	}
}
