package com.miui.home.recents.util;

import android.util.Log;

import com.miui.home.launcher.common.BackgroundThread;

/** Debug logs written off the calling thread, so hot gesture paths don't wait on the log. */
public class LogPersistenceHelper {
    public static void asyncFileLoggerLevelDebug(String tag, String msg) {
        BackgroundThread.post(() -> Log.d(tag, msg));
    }
}
