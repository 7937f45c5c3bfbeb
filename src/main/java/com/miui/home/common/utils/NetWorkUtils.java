/*
 * Wraps ConnectivityManager queries for connection and Wi-Fi state, and keeps a process-wide flag
 * that stays true once set true.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

public class NetWorkUtils {
    private static boolean sIsConnectedToTheInternet = false;

    public static boolean isConnected(Context context) {
        NetworkInfo activeNetwork = getCurrentActiveNetwork(context);
        if (activeNetwork != null) {
            return activeNetwork.isConnected();
        }

        return false;
    }

    /**
     * Returns null when the service is unavailable or the lookup throws, which isConnected reports
     * as not connected.
     */
    private static NetworkInfo getCurrentActiveNetwork(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                return connectivityManager.getActiveNetworkInfo();
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Returns false when there is no active network or it has no capabilities.
     */
    public static boolean isNetWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return capabilities != null ? capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) : false;
    }

    /**
     * The flag latches: after a true value, later calls are ignored, so it can never be reset to
     * false.
     */
    public static void setIsConnectedToTheInternet(boolean isConnected) {
        if (!sIsConnectedToTheInternet) {
            sIsConnectedToTheInternet = isConnected;
        }
    }

    public static boolean getIsConnectedToTheInternet() {
        return sIsConnectedToTheInternet;
    }
}
