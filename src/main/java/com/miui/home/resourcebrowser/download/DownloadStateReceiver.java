/*
 * Listens for the system download manager's completion broadcast and turns each one into a
 * callback for subclasses. register and unregister share one flag under the object lock, so the
 * receiver is attached to the application context at most once. onReceive looks up the finished
 * download by its id and calls the success, failure or cancel hook according to its status row.
 */
package com.miui.home.resourcebrowser.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

/**
 * Hears the system download manager finish downloads and reports each one: succeeded or failed,
 * with its file path and description, or cancelled when the download is gone. It hears nothing
 * until registered.
 */
public abstract class DownloadStateReceiver extends BroadcastReceiver {
    protected final Object mConfig;
    private boolean mRegistered;

    protected DownloadStateReceiver(Object config) {
        mConfig = config;
    }

    public synchronized void register(Context context) {
        if (!mRegistered) {
            // The application context keeps the registration apart from whichever component called
            // register; unregister goes through the same application context.
            context.getApplicationContext().registerReceiver(this,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
            mRegistered = true;
        }
    }

    public synchronized void unregister(Context context) {
        if (mRegistered) {
            context.getApplicationContext().unregisterReceiver(this);
            mRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // A broadcast without an id yields -1 and is ignored, as is a device without the download
        // service.
        if (id < 0 || dm == null) {
            return;
        }
        try (Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id))) {
            // No row for the id means the download was removed, so it is reported as cancelled;
            // try-with-resources still closes the cursor on this early return.
            if (cursor == null || !cursor.moveToFirst()) {
                onDownloadCanceled(id);
                return;
            }
            int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            String localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            String description = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_DESCRIPTION));
            String path = localUri == null ? null : Uri.parse(localUri).getPath();
            // Only successful and failed statuses produce a callback; any other status is dropped
            // without a call.
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                onDownloadSuccess(path, description);
            } else if (status == DownloadManager.STATUS_FAILED) {
                onDownloadFailed(path, description);
            }
        }
    }

    protected abstract void onDownloadSuccess(String path, String description);

    protected abstract void onDownloadFailed(String path, String description);

    /** The download was removed before it finished. */
    public abstract void onDownloadCanceled(long downloadId);
}
