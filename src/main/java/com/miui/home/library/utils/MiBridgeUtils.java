package com.miui.home.library.utils;

import android.os.Process;
import android.util.Log;

/**
 * Bridge to the system's boost controls. Thread priorities of the launcher's own threads are set
 * through {@link Process}; CPU and GPU frequency control is not reachable from the app, so those
 * requests answer {@link #RESULT_UNAVAILABLE} and the permission check refuses.
 */
public class MiBridgeUtils {
    private static final String TAG = "MiBridgeUtils";
    public static final int RESULT_OK = 0;
    public static final int RESULT_UNAVAILABLE = -1;

    /** Frequency boosts need the system's boost service, which the app can't reach. */
    public static boolean checkPermission(String packageName, int uid) {
        return false;
    }

    public static int requestCpuHighFreq(int uid, int level, int timeout) {
        return RESULT_UNAVAILABLE;
    }

    public static int requestGpuHighFreq(int uid, int level, int timeout) {
        return RESULT_UNAVAILABLE;
    }

    public static int cancelCpuHighFreq(int uid) {
        return RESULT_UNAVAILABLE;
    }

    /**
     * Raises the first len threads to the level: 1 render thread, 2 high, 3 middle. Only
     * threads of the calling uid's own process can be changed.
     */
    public static int requestThreadLevelPriority(int uid, int[] tids, int len, int level) {
        if (uid != Process.myUid() || tids == null) {
            return RESULT_UNAVAILABLE;
        }
        int priority = level == 1 ? Process.THREAD_PRIORITY_URGENT_DISPLAY
                : level == 2 ? Process.THREAD_PRIORITY_DISPLAY : Process.THREAD_PRIORITY_FOREGROUND;
        try {
            for (int i = 0; i < Math.min(len, tids.length); i++) {
                Process.setThreadPriority(tids[i], priority);
            }
            return RESULT_OK;
        } catch (IllegalArgumentException | SecurityException e) {
            Log.w(TAG, "requestThreadLevelPriority failed", e);
            return RESULT_UNAVAILABLE;
        }
    }
}
