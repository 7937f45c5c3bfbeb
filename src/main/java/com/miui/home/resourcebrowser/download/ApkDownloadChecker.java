package com.miui.home.resourcebrowser.download;

import android.content.Context;

/**
 * Downloads an app package through the system download manager (see AppDownloadChecker).
 */
public class ApkDownloadChecker {
    private ApkDownloadChecker() {
    }

    public static long download(Context context, Object config, String url, String path, String title,
            String description) {
        return AppDownloadChecker.enqueue(context, config, url, path, title, description);
    }
}
