package com.miui.mihome.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * HTTP front of the app's report and update code. No server is reachable from here, so every
 * request fails with an IOException, which the callers already handle.
 */
public class NetworkClient {
    private NetworkClient() {
    }

    /** The active network's type (ConnectivityManager.TYPE_*), or -1 when none is connected. */
    public static int getActiveNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static String doGet(Context context, URL url) throws IOException {
        throw unreachable(url.toString());
    }

    public static String doGetWithOptions(Context context, URL url, boolean gzip, String userAgent, String encoding,
            Map headers) throws IOException {
        throw unreachable(url.toString());
    }

    public static String doPost(Context context, String url, List params, Map headers, String userAgent,
            String encoding) throws IOException {
        throw unreachable(url);
    }

    private static IOException unreachable(String url) {
        return new IOException("no server reachable: " + url);
    }
}
