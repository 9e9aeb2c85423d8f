package com.fenlezo.android.framework;

import com.fenlezo.android.framework.net.NetworkService;

/**
 * Process-wide services.
 */
public class ServiceManager {

	private static final NetworkService sNetworkService = new NetworkService();

	public static NetworkService getNetworkService() {
		return sNetworkService;
	}
}
