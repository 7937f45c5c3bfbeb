package com.miui.home.launcher.common;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

/**
 * Asks the theme manager's provider to grant read access to files under its storage. A null
 * answer means no grant (no provider, no result or a failed call), so callers fall back to paths.
 */
public class ThemeProviderHelper {
    private static final String TAG = "ThemeProviderHelper";
    private static final Uri THEME_PROVIDER_URI = Uri.parse("content://com.android.thememanager.theme_provider");
    private static final String METHOD_REQUEST_GRANT_THEME_FILES = "requestGrantThemeFiles";

    /** The granted content uris for the theme-relative path, or null when nothing was granted. */
    public static List<Uri> requestGrantThemeFiles(Context context, String path, Bundle extras) {
        ContentProviderClient client = context.getContentResolver()
                .acquireUnstableContentProviderClient(THEME_PROVIDER_URI);
        if (client == null) {
            return null;
        }
        try {
            // The provider answers under the method's own key, as its other calls do.
            Bundle result = client.call(METHOD_REQUEST_GRANT_THEME_FILES, path, extras);
            return result == null ? null : result.<Uri>getParcelableArrayList(METHOD_REQUEST_GRANT_THEME_FILES);
        } catch (Exception e) {
            Log.w(TAG, "requestGrantThemeFiles " + path + " failed: " + e.getMessage());
            return null;
        } finally {
            client.close();
        }
    }
}
