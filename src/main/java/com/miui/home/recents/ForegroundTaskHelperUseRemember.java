/*
 * Remembers which small windows were open, and the full-screen task behind them, so they can be
 * restored after leaving recents. saveForegroundSmallWinowsAndFullScreen captures the current
 * normal small windows and, only when there are some, the visible non-home task.
 * startForegroundSmallWindows later matches the saved windows against the recents task views,
 * restarts them as freeform activities, then forgets them. The base class restores the full-screen
 * task, and entries drop out through removeForegroundSmallWindow.
 */
package com.miui.home.recents;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArraySet;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.miui.home.launcher.Application;
import com.miui.home.recents.views.TaskView;
import com.miui.home.smallwindow.SmallWindowStateHelper;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import miui.app.MiuiFreeFormManager;

public class ForegroundTaskHelperUseRemember extends ForegroundTaskHelper {
    private static final String TAG = "ForegroundTaskHelper";
    /**
     * Saved windows; replaced wholesale by setForegroundSmallWindows and cleared after a restore.
     */
    private Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> mSmallWindowInfoSet = new ArraySet<>();
    /**
     * Null when there is no full-screen task to restore.
     */
    private ActivityManager.RunningTaskInfo mFullScreenTask;

    @Override
    public void setForegroundSmallWindows(Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> smallWindowInfoSet) {
        // Copies into the owned set, so later changes to the caller's set do not affect what is
        // restored.
        mSmallWindowInfoSet.clear();
        mSmallWindowInfoSet.addAll(smallWindowInfoSet);
    }

    /**
     * Returns the live set, not a copy; a caller that changes it changes the saved state.
     */
    public Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> getForegroundSmallWindows() {
        return mSmallWindowInfoSet;
    }

    @Override
    public void removeForegroundSmallWindow(Task task) {
        ComponentName baseComponent = task.getBaseComponent();
        Task.TaskKey taskKey = task.key;
        if (baseComponent == null || taskKey == null) {
            Log.e(TAG, "clearForegroundSmallWindow: baseComponent or taskKey is null, return");
            return;
        }
        // Removes every saved window with the task's package and user, so two windows of one
        // package for the same user are both dropped.
        mSmallWindowInfoSet.removeIf(smallWindowInfo ->
                        TextUtils.equals(smallWindowInfo.packageName, baseComponent.getPackageName()) &&
                        smallWindowInfo.userId == taskKey.userId);
    }

    public void clearForegroundSmallWindows() {
        mSmallWindowInfoSet.clear();
    }

    @Override
    public void setFullScreenTask(ActivityManager.RunningTaskInfo fullScreenTask) {
        mFullScreenTask = fullScreenTask;
    }

    public ActivityManager.RunningTaskInfo getFullScreenTask() {
        return mFullScreenTask;
    }

    @Override
    public void clearFullScreenTask() {
        mFullScreenTask = null;
    }

    @Override
    public void clearForegroundTasks() {
        clearForegroundSmallWindows();
        clearFullScreenTask();
    }

    @Override
    public void startForegroundSmallWindows() {
        Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> startSaveSmallWindows = getForegroundSmallWindows();
        if (startSaveSmallWindows == null || startSaveSmallWindows.isEmpty()) {
            Log.d(TAG, "startForegroundSmallWindows: startSaveSmallWindows is empty");
            return;
        }
        List<TaskView> taskViews = getTaskViews();
        // Returns before clearing, so the saved windows are kept when recents has no task views to
        // match them against.
        if (taskViews == null || taskViews.isEmpty()) {
            Log.e(TAG, "startForegroundSmallWindows: taskViews is empty");
            return;
        }
        // Restarts windows in order of last activity, oldest first, so the most recently used one
        // starts last. TaskViews with a null task are dropped before the sort reads getTask().
        List<Task> startSmallWindowTasks = taskViews.stream()
                .filter(taskView -> taskView.getTask() != null)
                .sorted((taskView, otherTaskView) -> Long.compare(taskView.getTask().key.lastActiveTime, otherTaskView.getTask().key.lastActiveTime))
                .map(taskView -> findSmallWindows(startSaveSmallWindows, taskView.getTask()))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        startSmallWindows(startSmallWindowTasks);
        // Cleared after starting, so a second call starts nothing.
        clearForegroundSmallWindows();
    }

    private void startSmallWindows(List<Task> smallWindowTasks) {
        for (Task smallWindowTask : smallWindowTasks) {
            ActivityManagerWrapper.getInstance().startFreeformActivity(smallWindowTask.getBaseComponent(), smallWindowTask, true);
        }
    }

    public void saveForegroundSmallWinowsAndFullScreen() {
        Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> smallWindows =
                SmallWindowStateHelper.getInstance().getNormalSmallWindows();
        setForegroundSmallWindows(smallWindows);
        // No small windows means nothing to restore, so any older full-screen task is dropped
        // rather than kept.
        if (smallWindows.isEmpty()) {
            clearFullScreenTask();
        } else {
            // A null result is stored as is; the null check below guards only the log, and the
            // base class skips the restore when no task is set.
            ActivityManager.RunningTaskInfo fullScreenTaskInfo = RecentsModel.getInstance(mContext).getVisibleTaskIgnoreHome();
            setFullScreenTask(fullScreenTaskInfo);
            if (fullScreenTaskInfo != null && fullScreenTaskInfo.baseActivity != null)
                Log.d(TAG, "performAppToRecents: fullScreen = " + fullScreenTaskInfo.baseActivity.getPackageName());
        }
    }

    /**
     * Returns the task itself when it belongs to one of the saved windows, else null, which the
     * stream filters out; a task with no component or key counts as no match.
     */
    private Task findSmallWindows(Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> startSaveSmallWindows, Task task) {
        ComponentName baseComponent = task.getBaseComponent();
        Task.TaskKey taskKey = task.key;
        if (baseComponent == null || taskKey == null) {
            Log.e(TAG, "findSmallWindows: baseComponent or taskKey is null, return");
            return null;
        }
        String packageName = baseComponent.getPackageName();
        if (task.isInSmallWindow(startSaveSmallWindows)) {
            Log.d(TAG, "findSmallWindows: packageName = " + packageName + ", lastActiveTime = " + taskKey.lastActiveTime);
            return task;
        }
        return null;
    }

    /**
     * Walks from the launcher to the recents view to the task stack, returning null if any link is
     * missing.
     */
    private List<TaskView> getTaskViews() {
        if (Application.getLauncher() == null
                || Application.getLauncher().getRecentsView() == null
                || Application.getLauncher().getRecentsView().getTaskStackView() == null
                || Application.getLauncher().getRecentsView().getTaskStackView().getTaskViews() == null) {
            return null;
        }
        return Application.getLauncher().getRecentsView().getTaskStackView().getTaskViews();
    }
}
