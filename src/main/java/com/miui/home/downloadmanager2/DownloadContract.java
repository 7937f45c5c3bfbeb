package com.miui.home.downloadmanager2;

import android.net.Uri;

/**
 * Where the app's download provider lives: its authority and the address of the download table.
 */
public final class DownloadContract {
    private static final String AUTHORITY = "com.miui.home.downloadmanager2.DownloadProvider";
    private static Uri sContentUri;

    private DownloadContract() {
    }

    /** Sets up the addresses; safe to call more than once. */
    public static synchronized void initialize() {
        if (sContentUri == null) {
            sContentUri = Uri.parse("content://" + AUTHORITY + "/download");
        }
    }

    public static String getAuthority() {
        return AUTHORITY;
    }

    /** The table of download tasks; one task is this address plus its id. */
    public static Uri getContentUri() {
        initialize();
        return sContentUri;
    }
}
