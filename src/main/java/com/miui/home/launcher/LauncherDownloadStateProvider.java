/*
 * Content provider through which an allowed package reports download progress. insert passes
 * validated progress values to ProgressManager. delete asks ProgressManager to drop the entry for
 * a package named in the selection arguments. Calls from packages outside the one-entry allow list
 * are ignored. query, update and getType return fixed empty results.
 */
package com.miui.home.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.progress.ProgressManager;

import java.util.ArrayList;

public class LauncherDownloadStateProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.miui.home.launcher.download/downloadInfos");
    /**
     * insert and delete act only when the calling package is in this list, which holds a single
     * entry.
     */
    private static final ArrayList<String> DOWNLOAD_PROGRESS_SUPPORT_SOURCE_LIST = new ArrayList<>();
    static {
        DOWNLOAD_PROGRESS_SUPPORT_SOURCE_LIST.add("com.xiaomi.market");
    }

    private ProgressManager mProgressManager;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context != null) {
            // Left null when there is no context.
            mProgressManager = ProgressManager.getManager(context);
        }
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Requires a non-empty package_name and server and a status that is present, though an
        // empty status passes. Example: status "" with both other fields set is accepted.
        if (values != null && !TextUtils.isEmpty(values.getAsString("package_name"))
                && !TextUtils.isEmpty(values.getAsString("server"))
                && values.getAsString("status") != null) {
            // getCallingPackage identifies the caller. Any other caller is ignored without an
            // error.
            if (DOWNLOAD_PROGRESS_SUPPORT_SOURCE_LIST.contains(getCallingPackage())) {
                mProgressManager.handleProviderProgressUpdate(values);
                Log.d("LauncherDownloadStateProvider", "update download progress value: " + values);
            }
        }
        // Always returns null, even when the update was passed on, so callers get no row URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (selectionArgs != null && selectionArgs.length != 0) {
            if (DOWNLOAD_PROGRESS_SUPPORT_SOURCE_LIST.contains(getCallingPackage())) {
                // Only the first selection argument is read, as the package name; the selection
                // string itself is ignored.
                String packageName = selectionArgs[0];
                mProgressManager.handleProviderProgressDeletion(getCallingPackage(), packageName);
                Log.d("LauncherDownloadStateProvider", "Received remove icon ： " + packageName);
            }
        }
        // Always reports zero rows deleted, whether or not anything was removed.
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
