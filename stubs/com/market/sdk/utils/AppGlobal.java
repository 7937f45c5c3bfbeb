package com.market.sdk.utils;

import android.app.ActivityThread;
import android.content.ContentResolver;

/** Stand-in for the market SDK's app globals (not served): the application's content resolver. */
public final class AppGlobal {
    private AppGlobal() {
    }

    public static ContentResolver getContentResolver() {
        return ActivityThread.currentApplication().getContentResolver();
    }
}
