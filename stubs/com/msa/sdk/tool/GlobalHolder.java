package com.msa.sdk.tool;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/** Stand-in for the ad SDK's process globals (not served): the application context and a background handler. */
public final class GlobalHolder {
    private static Handler sBackgroundHandler;

    private GlobalHolder() {
    }

    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }

    public static synchronized Handler getBackgroundHandler() {
        if (sBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("msa-background");
            thread.start();
            sBackgroundHandler = new Handler(thread.getLooper());
        }
        return sBackgroundHandler;
    }
}
