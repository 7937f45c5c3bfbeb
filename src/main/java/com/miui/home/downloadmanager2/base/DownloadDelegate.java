package com.miui.home.downloadmanager2.base;

import android.content.Context;

import java.io.File;

/**
 * What the download manager needs from the app: where files go and how to start its service.
 */
public interface DownloadDelegate {
    /** The folder downloaded files are written to. */
    File getDownloadDirectory();

    /** Starts the app's download service so that queued tasks run. */
    void startDownloadService(Context context);
}
