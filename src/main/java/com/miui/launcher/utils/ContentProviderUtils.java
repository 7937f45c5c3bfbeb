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

    /** Calls the method of the provider of that authority; returns null on any failure. */
    public static Bundle getResultFromProvider(Context context, String authority, String method,
            String arg, Bundle extras) {
        try (ContentProviderClient client = context.getContentResolver()
                .acquireUnstableContentProviderClient(authority)) {
            if (client == null) {
                return null;
            }
            return client.call(method, arg, extras);
        } catch (Exception e) {
            Log.w(TAG, "call " + method + " on " + authority + " failed", e);
            return null;
        }
    }
}
