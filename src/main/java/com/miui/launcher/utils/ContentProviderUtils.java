package com.miui.launcher.utils;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/** Talks to other apps' content providers without failing when they are absent. */
public class ContentProviderUtils {
    private static final String TAG = "ContentProviderUtils";

    /** Tells whether a provider answers for the uri's authority. */
    public static boolean isProviderExists(Context context, Uri uri) {
        if (uri == null || uri.getAuthority() == null) {
            return false;
        }
        return context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0) != null;
    }

    /**
     * Calls the method of the provider of that content uri ("content://authority"); returns null on
     * any failure.
     */
    public static Bundle getResultFromProvider(Context context, String uriString, String method,
            String arg, Bundle extras) {
        try (ContentProviderClient client = context.getContentResolver()
                .acquireUnstableContentProviderClient(Uri.parse(uriString))) {
            if (client == null) {
                return null;
            }
            return client.call(method, arg, extras);
        } catch (Exception e) {
            Log.w(TAG, "call " + method + " on " + uriString + " failed", e);
            return null;
        }
    }
}
