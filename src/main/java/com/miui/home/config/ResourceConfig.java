package com.miui.home.config;

import android.content.Context;

import com.miui.home.resourcebrowser.download.DownloadStateReceiver;

/**
 * The download configuration shared by the update checker, the resource browser and the lock
 * screen, one per process; it hooks download listeners up to the system download manager's
 * completion broadcasts.
 */
public class ResourceConfig {
    private static ResourceConfig sInstance;

    private ResourceConfig() {
    }

    public static synchronized ResourceConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ResourceConfig();
        }
        return sInstance;
    }

    /** Lets the listener hear the outcome of downloads from now on. */
    public void registerDownloadListener(Context context, DownloadStateReceiver listener) {
        listener.register(context);
    }
}
