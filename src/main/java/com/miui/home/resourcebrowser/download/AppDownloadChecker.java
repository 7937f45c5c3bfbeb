package com.miui.home.resourcebrowser.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * Starts downloads of app and resource files through the system download manager and tells
 * whether a URL is downloading. The callers' download configuration is handed over as they hold
 * it; the system download manager needs nothing from it. The file's onlineId, when given, travels
 * as the download's description, so the completion receiver can report it.
 */
public class AppDownloadChecker {
    private static final String TAG = "AppDownloadChecker";

    private AppDownloadChecker() {
    }

    private static DownloadManager manager(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The id of the new download, or -1 when it could not be queued. */
    public static long enqueue(Context context, Object config, String url, String path, String title,
            String description) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return -1L;
        }
        DownloadManager dm = manager(context);
        if (dm == null) {
            return -1L;
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationUri(Uri.fromFile(new File(path)));
            if (title != null) {
                request.setTitle(title);
            }
            if (description != null) {
                request.setDescription(description);
            }
            return dm.enqueue(request);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot queue " + url, e);
            return -1L;
        }
    }

    public static long startDownload(Context context, Object config, String url, String path, String title,
            String description) {
        return enqueue(context, config, url, path, title, description);
    }

    /** Whether a download of the URL is waiting, running or paused. */
    public static boolean isDownloading(Context context, Object config, String url) {
        DownloadManager dm = manager(context);
        if (dm == null || TextUtils.isEmpty(url)) {
            return false;
        }
        DownloadManager.Query query = new DownloadManager.Query().setFilterByStatus(
                DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);
        try (Cursor cursor = dm.query(query)) {
            if (cursor == null) {
                return false;
            }
            int uriColumn = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
            while (cursor.moveToNext()) {
                if (url.equals(cursor.getString(uriColumn))) {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot query downloads", e);
        }
        return false;
    }

    /** True when the URL is downloading already, so there is nothing more to start. */
    public static boolean checkAndDownload(Context context, Object config, String url) {
        return isDownloading(context, config, url);
    }
}
