/*
 * Remembers nothing: setters and start methods do nothing, getFullScreenTask returns null and
 * getForegroundSmallWindows an empty set, so the base class's full-screen restore never starts an
 * activity.
 */
package com.miui.home.recents;

import android.app.ActivityManager;

import androidx.collection.ArraySet;

import com.android.systemui.shared.recents.model.Task;

import java.util.Set;

import miui.app.MiuiFreeFormManager;

public class ForegroundTaskHelperUseUnremember extends ForegroundTaskHelper {
    @Override
    public void setForegroundSmallWindows(Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> smallWindowInfoSet) {
        // do nothing
    }

    public Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> getForegroundSmallWindows() {
        // A fresh empty set on each call, so callers that change it affect nothing.
        return new ArraySet<>();
    }

    @Override
    public void removeForegroundSmallWindow(Task task) {
        // do nothing
    }

    public void clearForegroundTasks() {
        // do nothing
    }

    @Override
    public void clearFullScreenTask() {
        // do nothing
    }

    @Override
    public ActivityManager.RunningTaskInfo getFullScreenTask() {
        return null;
    }

    @Override
    public void setFullScreenTask(ActivityManager.RunningTaskInfo fullScreenTask) {
        // do nothing
    }

    @Override
    public void startForegroundSmallWindows() {
        // do nothing
    }

    @Override
    public void saveForegroundSmallWinowsAndFullScreen() {
        // do nothing
    }
}
