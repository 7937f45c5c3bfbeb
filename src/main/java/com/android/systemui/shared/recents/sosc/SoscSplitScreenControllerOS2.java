package com.android.systemui.shared.recents.sosc;

import android.app.ActivityManager;
import android.os.Bundle;
import android.util.Log;

/**
 * The split-screen controller of OS2. Its shell has no call that opens a recent task as a small
 * window, so that request answers null and callers take their own path.
 */
public class SoscSplitScreenControllerOS2 extends SoscSplitScreenController {
    private static final String TAG = "SoscSplitScreenControllerOS2";
    private static SoscSplitScreenControllerOS2 sInstance;

    public static synchronized SoscSplitScreenControllerOS2 getInstance() {
        if (sInstance == null) {
            sInstance = new SoscSplitScreenControllerOS2();
        }
        return sInstance;
    }

    protected SoscSplitScreenControllerOS2() {
    }

    /** Null: the small window must be started another way. */
    public Bundle startSmallFreeformFromRecent(ActivityManager.RunningTaskInfo taskInfo, int windowMode) {
        Log.d(TAG, "startSmallFreeformFromRecent not offered by the shell, task=" + (taskInfo != null ? taskInfo.taskId : -1));
        return null;
    }
}
