/*
 * Holds runnables until the given activity is resumed. addTask posts at once through
 * Utilities.useViewToPost when LauncherUtils.isResumed is true and queues it otherwise;
 * handleRemainingTasksOnResume later posts and clears the queue, and onDestroy drops pending
 * tasks.
 */
package com.miui.home.launcher.common;

import android.app.Activity;

import com.miui.launcher.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.List;

public class ForegroundTaskQueue {
    private List<Runnable> mMessageList = new ArrayList();

    public void handleRemainingTasksOnResume(Activity activity) {
        if (LauncherUtils.isResumed(activity)) {
            for (Runnable task : this.mMessageList) {
                Utilities.useViewToPost(task);
            }
            this.mMessageList.clear();
        }
    }

    private void handleTask(Activity activity, Runnable runnable) {
        if (LauncherUtils.isResumed(activity)) {
            Utilities.useViewToPost(runnable);
        } else {
            this.mMessageList.add(runnable);
        }
    }

    public void addTask(Activity activity, Runnable runnable) {
        // Re-adding a queued runnable removes the earlier copy, so it is never queued twice and
        // moves to the end.
        if (this.mMessageList.contains(runnable)) {
            this.mMessageList.remove(runnable);
        }
        handleTask(activity, runnable);
    }

    public void onDestroy() {
        this.mMessageList.clear();
    }
}
