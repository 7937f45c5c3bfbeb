package com.miui.mihome.common.network;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Install identity, the install-allowed flag and the signed requests of the version checker, on
 * top of NetworkUtils.
 */
public class InstallHelper {
    private static final String PREFS = "install_helper";

    private InstallHelper() {
    }

    public static String getUuid(Context context) {
        return NetworkUtils.getUuid(context);
    }

    public static String getChannel(Context context) {
        return NetworkUtils.getChannelId(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /** Remembers whether the user allowed installing the downloaded package. */
    public static void setInstallAllowed(Context context, boolean allowed) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("install_allowed", allowed).apply();
    }

    /** Sends the signed request; fails with an IOException when no server answers. */
    public static String request(Uri uri, List<NameValuePair> params, Context context) throws IOException {
        return NetworkUtils.sendSignedUri(uri, params, context);
    }
}
