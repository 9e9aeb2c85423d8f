/*
 * Reports whether an active network is connected or still connecting, looking up the connectivity
 * service once and caching it in a static field.
 */
package com.fenlezo.android.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    private static ConnectivityManager sConnectivityManager = null;

    public static boolean isConnected(Context context) {
        boolean ret = false;
        if (sConnectivityManager == null) {
            sConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkInfo activeNetwork = sConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // A network still in the CONNECTING state counts as connected; with no active network
            // the result stays false.
            ret = activeNetwork.isConnected()
                    || activeNetwork.getState() == NetworkInfo.State.CONNECTING;
        }

        return ret;
    }
}
