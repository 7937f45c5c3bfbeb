/*
 * Holds the small (freeform) windows and the full-screen task that were in front, so they can be
 * brought back later. getInstance picks one implementation once: ForegroundTaskHelperUseRemember
 * when pinning small windows is not supported, otherwise ForegroundTaskHelperUseUnremember, whose
 * methods do nothing. init must supply a Context before anything is saved.
 */
package com.miui.home.recents;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.Context;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.miui.home.launcher.util.SmallWindowConfig;

import java.util.Set;

import miui.app.MiuiFreeFormManager;

public abstract class ForegroundTaskHelper {
    /**
     * Computed once at class load; it fixes which subclass getInstance creates.
     */
    public static final boolean IS_NEED_REMEMBER = !SmallWindowConfig.checkIsSupportPin();
    private static ForegroundTaskHelper sInstance;
    /**
     * Set by init; the remembering subclass uses it to query recent tasks.
     */
    public Context mContext;

    public static ForegroundTaskHelper getInstance() {
        if (sInstance == null) {
            sInstance = IS_NEED_REMEMBER ? new ForegroundTaskHelperUseRemember() : new ForegroundTaskHelperUseUnremember();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context;
    }

    public abstract void setForegroundSmallWindows(Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> smallWindowInfos);

    public abstract Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> getForegroundSmallWindows();

    public abstract void removeForegroundSmallWindow(Task task);

    public abstract void clearForegroundTasks();

    public abstract void clearFullScreenTask();

    public abstract ActivityManager.RunningTaskInfo getFullScreenTask();

    public abstract void setFullScreenTask(ActivityManager.RunningTaskInfo fullScreenTask);

    /** Brings the remembered full-screen task back to front with the options, then forgets it. */
    public void startForegroundFullScreenActivity(ActivityOptions activityOptions) {
        ActivityManager.RunningTaskInfo fullScreenTask = getFullScreenTask();
        if (fullScreenTask == null) {
            return;
        }
        // The task is cleared only after it is started, so a null task (nothing saved) is a no-op,
        // and a second call does not start the task again.
        ActivityManagerWrapper.getInstance().startActivityFromRecents(fullScreenTask.taskId, activityOptions);
        clearFullScreenTask();
    }

    public abstract void startForegroundSmallWindows();

    public abstract void saveForegroundSmallWinowsAndFullScreen();
}
