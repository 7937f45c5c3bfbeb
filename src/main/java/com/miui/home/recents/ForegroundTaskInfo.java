/*
 * Records which free-form (small) windows and which full-screen task were in the foreground, then
 * relaunches them later. One lazily created shared instance holds this state, and init must supply
 * the Context before saveForegroundSmallWinowsAndFullScreen reads the visible task through
 * RecentsModel. Saving copies the small windows from SmallWindowStateHelper and stores the
 * full-screen task only when at least one small window exists. Restoring matches the saved windows
 * against the recents task views and relaunches each match, then starts the full-screen task by
 * its id. Each restore clears the state it consumed, so a second call does nothing.
 */
package com.miui.home.recents;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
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
import miui.app.MiuiFreeFormManager.MiuiFreeFormStackInfo;

/**
 * 保存前台小窗和全屏的信息
 */
public class ForegroundTaskInfo {
    private static final String TAG = "ForegroundTaskInfo";

    private static ForegroundTaskInfo sForegroundSmallWindowInfo;

    private Context mContext;
    /**
     * 前台小窗信息
     */
    private Set<MiuiFreeFormStackInfo> mSmallWindowInfoSet = new ArraySet<>();

    /**
     * 前台全屏app信息
     */
    private ActivityManager.RunningTaskInfo mFullScreenTask;

    /**
     * The null check runs again inside the lock so two threads racing on first use end up sharing
     * one instance.
     */
    public static ForegroundTaskInfo getInstance() {
        if (sForegroundSmallWindowInfo == null) {
            synchronized (ForegroundTaskInfo.class) {
                if (sForegroundSmallWindowInfo == null) {
                    sForegroundSmallWindowInfo = new ForegroundTaskInfo();
                }
            }
        }
        return sForegroundSmallWindowInfo;
    }

    private ForegroundTaskInfo() {

    }

    public void init(Context context) {
        mContext = context;
    }

    public Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> getForegroundSmallWindows() {
        // Returns the live internal set, not a copy, so callers see later clears and removals.
        return mSmallWindowInfoSet;
    }

    public void setForegroundSmallWindows(
            Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> smallWindowInfoSet) {
        // Replaces the contents rather than the reference, so a set obtained earlier from the
        // getter stays the one in use.
        mSmallWindowInfoSet.clear();
        mSmallWindowInfoSet.addAll(smallWindowInfoSet);
    }

    /**
     * 移除小窗信息.
     *
     * @param task task
     */
    public void removeForegroundSmallWindow(Task task) {
        final ComponentName baseComponent = task.getBaseComponent();
        final Task.TaskKey taskKey = task.key;

        // Without both values no saved entry can be matched, so nothing is removed.
        if (baseComponent == null || taskKey == null) {
            Log.e(TAG, "clearForegroundSmallWindow: baseComponent or taskKey is null, return");
            return;
        }

        // Every saved entry with the same package and user is dropped, so two windows of one app
        // for that user both go.
        mSmallWindowInfoSet.removeIf(
                miuiFreeFormStackInfo -> Objects.equals(miuiFreeFormStackInfo.packageName,
                        baseComponent.getPackageName())
                        && miuiFreeFormStackInfo.userId == taskKey.userId);
    }

    public void clearForegroundSmallWindows() {
        mSmallWindowInfoSet.clear();
    }

    public void setFullScreenTask(ActivityManager.RunningTaskInfo fullScreen) {
        mFullScreenTask = fullScreen;
    }

    public ActivityManager.RunningTaskInfo getFullScreenTask() {
        return mFullScreenTask;
    }

    public void clearFullScreenTask() {
        mFullScreenTask = null;
    }

    /* 分割线[清空规则处理] */

    public void clearForegroundTasks() {
        clearForegroundSmallWindows();
        clearFullScreenTask();
    }

    /* 分割线[恢复规则处理] */

    public void startForegroundSmallWindows() {
        final Set<MiuiFreeFormStackInfo> startSaveSmallWindows = getForegroundSmallWindows();
        // The getter never returns null, so in practice only the empty check can end the call
        // here.
        if (startSaveSmallWindows == null || startSaveSmallWindows.isEmpty()) {
            Log.d(TAG, "startForegroundSmallWindows: startSaveSmallWindows is empty");
            return;
        }

        final List<TaskView> taskViews = getTaskViews();

        // Null means the launcher or some link in its recents view chain is absent; either way no
        // window can be matched.
        if (taskViews == null || taskViews.isEmpty()) {
            Log.e(TAG, "startForegroundSmallWindows: taskViews is empty");
            return;
        }

        // Restore the small windows from the oldest to the most recently active task
        taskViews.stream()
                .filter(taskView -> taskView.getTask() != null)
                .sorted((o1, o2) -> Long.compare(o1.getTask().key.lastActiveTime,
                        o2.getTask().key.lastActiveTime))
                .map(taskView -> findSmallWindowsToStart(startSaveSmallWindows, taskView.getTask()))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // Runs once matching has finished, even when no task view matched, so the saved windows
        // are restored at most once.
        clearForegroundSmallWindows();
    }

    /**
     * Relaunches the task as a free-form window if it matches a saved window, returning it, or
     * returns null so the caller's filter drops it.
     */
    private Task findSmallWindowsToStart(Set<MiuiFreeFormStackInfo> startSaveSmallWindows, Task task) {

        final ComponentName baseComponent = task.getBaseComponent();
        final Task.TaskKey taskKey = task.key;

        if (baseComponent == null || taskKey == null) {
            Log.e(TAG, "findSmallWindowsToStart: baseComponent or taskKey is null, return");
            return null;
        }

        String packageName = baseComponent.getPackageName();
        // For example, with lastActiveTime values 100 and 200, both matching, the task at 100 is
        // started first.
        if (task.isInSmallWindow(startSaveSmallWindows)) {
            Log.d(TAG, "findSmallWindowsToStart: packageName = "
                    + packageName
                    + ", lastActiveTime = "
                    + taskKey.lastActiveTime);

            ActivityManagerWrapper.getInstance().startFreeformActivity(
                    baseComponent, task, true);
            return task;
        }

        return null;
    }

    public void startForegroundFullScreenActivity(ActivityOptions activityOptions) {
        ActivityManager.RunningTaskInfo fullScreenTaskInfo =
                getFullScreenTask();
        if (fullScreenTaskInfo == null) {
            Log.d(TAG, "startForegroundFullScreenActivity: fullScreenTaskInfo is null");
            return;
        }

        // The task is brought back by its saved id with the caller's options.
        ActivityManagerWrapper.getInstance().startActivityFromRecentsAsync(
                fullScreenTaskInfo.taskId, activityOptions, null, null, true);

        Log.d(TAG, "startFullScreenActivity: packageName = "
                + (fullScreenTaskInfo.baseActivity == null
                ? null : fullScreenTaskInfo.baseActivity.getPackageName()));

        // Clearing afterwards makes a repeated call log and return without starting the task
        // again.
        clearFullScreenTask();
    }

    /**
     * getTaskViews.
     *
     * @return List<TaskView>
     */
    private List<TaskView> getTaskViews() {
        // Each link in the chain is checked before the next is called, so a missing launcher or
        // view yields null rather than an exception.
        if (Application.getLauncher() == null
                || Application.getLauncher().getRecentsView() == null
                || Application.getLauncher().getRecentsView().getTaskStackView() == null
                || Application.getLauncher().getRecentsView().getTaskStackView().getTaskViews()
                == null) {
            return null;
        }

        final List<TaskView> taskViews = Application.getLauncher().getRecentsView()
                .getTaskStackView().getTaskViews();
        return taskViews;
    }

    /**
     * saveForegroundSmallWinowsAndFullScreen.
     */
    public void saveForegroundSmallWinowsAndFullScreen() {
        final Set<MiuiFreeFormStackInfo> smallWindows = SmallWindowStateHelper.getInstance()
                .getNormalSmallWindows();
        setForegroundSmallWindows(smallWindows);
        // A full-screen task is kept only alongside small windows; with none, any earlier one is
        // cleared so restore skips it.
        if (!smallWindows.isEmpty()) {
            final ActivityManager.RunningTaskInfo fullScreen = RecentsModel.getInstance(mContext).getVisibleTaskIgnoreHome();
            // Stored before the null check, so a null result also wipes the earlier full-screen
            // task.
            setFullScreenTask(fullScreen);
            if (fullScreen == null || fullScreen.baseActivity == null) {
                return;
            }
            Log.d(TAG, "performAppToRecents: fullScreen = "
                    + fullScreen.baseActivity.getPackageName());
        } else {
            clearFullScreenTask();
        }
    }
}
