/*
 * Answers whether the device is online, and whether it is online over Wi-Fi, from the
 * ConnectivityManager's active network; both checks share getActiveNetworkInfo and answer false
 * when no network is active.
 */
package com.lorvirio.alarmmobile.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks on the active network (needs the ACCESS_NETWORK_STATE permission).
 */
public class Connectivity {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No system service or no active network both yield null, which the public methods turn
        // into false.
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isConnected(Context context) {
        final NetworkInfo info = getActiveNetworkInfo(context);

        return info != null && info.isConnected();
    }

    /**
     * True when the active network is connected and is Wi-Fi.
     */
    public static boolean isConnectedWifi(Context context) {
        final NetworkInfo info = getActiveNetworkInfo(context);

        // A connected mobile network returns false here, even though isConnected returns true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
