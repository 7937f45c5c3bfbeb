package com.miui.home.downloadmanager2.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the app's download service for any broadcast it is given that is not handled by the
 * subclass, so queued tasks resume.
 */
public abstract class BaseDownloadReceiver extends BroadcastReceiver {
    /** The app's side of the download manager. */
    public abstract DownloadDelegate createDelegate(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {
        createDelegate(context).startDownloadService(context);
    }
}
