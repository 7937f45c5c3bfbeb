package com.miui.home.safemode;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * The safe mode's view of processes and tasks: its own process name, the running tasks, and
 * clearing tasks away.
 */
public class ProcessUtil {
    private static final String TAG = "ProcessUtil";

    /** The name of the process this code runs in, or null when it can't be found. */
    public static String getCurrentProcessName(Context context) {
        String name = android.app.Application.getProcessName();
        if (name != null) {
            return name;
        }
        ActivityManager am = context.getSystemService(ActivityManager.class);
        int pid = android.os.Process.myPid();
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /** The most recent running tasks, at most maxNum of them. */
    @SuppressWarnings("deprecation")
    public static List<ActivityManager.RunningTaskInfo> getRunningTasks(Context context, int maxNum) {
        ActivityManager am = context.getSystemService(ActivityManager.class);
        return am.getRunningTasks(maxNum);
    }

    /**
     * Removes the tasks of taskIds, except those also in keepTaskIds. Tasks carry no user here, so
     * keepUserIds does not narrow the list.
     */
    public static void doOneKeyClean(List<Integer> taskIds, List<Integer> keepTaskIds, List<Integer> keepUserIds) {
        for (Integer taskId : taskIds) {
            if (taskId == null || keepTaskIds.contains(taskId)) {
                continue;
            }
            try {
                ActivityTaskManager.getInstance().removeTask(taskId);
            } catch (RuntimeException e) {
                Log.w(TAG, "removeTask failed: " + taskId, e);
            }
        }
    }
}
