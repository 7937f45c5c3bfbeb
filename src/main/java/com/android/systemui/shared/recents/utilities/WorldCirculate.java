package com.android.systemui.shared.recents.utilities;

import android.app.ActivityManager;
import android.app.TaskInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Handing an app over to another device (world circulate). The circulate service runs its hand-off
 * activity in the app's task; tasks topped by it are marked, and a hand-off is started by asking
 * that activity to take the task.
 */
public class WorldCirculate {
    private static final String TAG = "WorldCirculate";
    private static final String CIRCULATE_PACKAGE = "com.milink.service";
    private static final ComponentName APP_CIRCULATE_ACTIVITY = new ComponentName(CIRCULATE_PACKAGE,
            "com.miui.circulate.world.AppCirculateActivity");
    private static final ComponentName CIRCULATE_WORLD_ACTIVITY = new ComponentName(CIRCULATE_PACKAGE,
            "com.miui.circulate.world.CirculateWorldActivity");

    /** What the circulate service shows in a task. */
    public static class WorldCirculateInfo {
        public final boolean isWorldCirculate;
        public final boolean isVtCamera;

        public WorldCirculateInfo(boolean isWorldCirculate, boolean isVtCamera) {
            this.isWorldCirculate = isWorldCirculate;
            this.isVtCamera = isVtCamera;
        }
    }

    /** Null for a task the circulate service has nothing in. */
    public static WorldCirculateInfo getWorldCirculateInfo(TaskInfo taskInfo, Context context) {
        if (taskInfo == null) {
            return null;
        }
        ComponentName top = taskInfo.topActivity;
        boolean isWorldCirculate = APP_CIRCULATE_ACTIVITY.equals(top) || CIRCULATE_WORLD_ACTIVITY.equals(top);
        boolean isVtCamera = top != null && top.getPackageName().contains("vtcamera");
        if (!isWorldCirculate && !isVtCamera) {
            return null;
        }
        return new WorldCirculateInfo(isWorldCirculate, isVtCamera);
    }

    /** Asks the circulate service to hand the task's app over to another device. */
    public static void startWorldCirculate(Context context, ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(APP_CIRCULATE_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("taskId", taskInfo.taskId);
        if (taskInfo.baseActivity != null) {
            intent.putExtra("packageName", taskInfo.baseActivity.getPackageName());
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "startWorldCirculate failed", e);
        }
    }
}
