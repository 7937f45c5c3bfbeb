package miui.resourcebrowser.controller.online;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Network state and requests of the resource store. No store server is reachable from here, so
 * opening a request fails with an IOException, the callers' no-network path.
 */
public class NetworkHelper {
    public enum NetworkType {
        NONE, WIFI, DATA
    }

    private NetworkHelper() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.DATA;
    }

    /** The request to send for the URL: the URL itself, with its parameters. */
    public static RequestUrl buildRequest(RequestUrl url) {
        return url;
    }

    /** Opens the response of the request; fails, as no store server is reachable. */
    public static InputStream openStream(RequestUrl url) throws IOException, HttpStatusException {
        throw new IOException("no server reachable: " + url.getBaseUrl());
    }
}
