/*
 * Confirm button handler for the download prompt: it starts a download on a new thread, so the
 * click returns at once, then finishes the activity.
 */
package com.miui.home.lockscreen;

import android.content.Context;
import android.content.DialogInterface;

import com.miui.home.config.ResourceConfig;

class DownloadClickListener implements DialogInterface.OnClickListener {
    final InformDownloadMiHomeActivity activity;
    final ResourceConfig resourceLoader;
    final Context context;

    DownloadClickListener(InformDownloadMiHomeActivity activity, ResourceConfig resourceLoader, Context context) {
        this.activity = activity;
        this.resourceLoader = resourceLoader;
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The callback is registered before the thread starts, so it is already in place when
        // download events are reported.
        resourceLoader.registerDownloadListener(context, new DownloadCallback(this, resourceLoader));
        new Thread(new DownloadRunnable(this)).start();
        activity.finish();
    }
}
