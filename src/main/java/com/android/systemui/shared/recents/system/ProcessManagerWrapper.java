/*
 * Keeps a per-user set of locked package names in a private shared-preferences file and removes
 * recent tasks through the activity task manager service. The clean methods walk a list of tasks
 * or task ids. For each key or id, they skip it when it is an excepted id or when its package is
 * white-listed or locked for its user, and remove it otherwise. doSwapUPClean removes without any
 * of these checks. Lock state is read from preferences on every check, so a change made by
 * updateApplicationLockedState is seen by the next clean.
 */
package com.android.systemui.shared.recents.system;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.android.systemui.shared.recents.model.Task;
import com.miui.home.launcher.Application;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Clears recent tasks (removing a task also ends its app's processes when nothing else of the app
 * runs) and keeps the user's locked apps, which clearing leaves alone.
 */
public class ProcessManagerWrapper {
    private static final String TAG = "ProcessManagerWrapper";
    private static final String PREFS_NAME = "recents_locked_apps";
    /**
     * Each user's set is stored under this prefix plus the user id, so user 0's locked apps sit
     * under the key locked_0.
     */
    private static final String KEY_LOCKED_PREFIX = "locked_";

    private static SharedPreferences getLockedPrefs() {
        return Application.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static List<String> getLockedApplication(int userId) {
        // Copies the stored set into a new list, so callers can change the list without touching
        // preferences; a key never written gives an empty list.
        return new ArrayList<>(getLockedPrefs().getStringSet(KEY_LOCKED_PREFIX + userId, new HashSet<>()));
    }

    public static boolean isLockedApplication(String packageName, int userId) {
        return getLockedApplication(userId).contains(packageName);
    }

    /** Locks or unlocks the app for the user; false when no package is given. */
    public static boolean updateApplicationLockedState(String packageName, int userId, boolean locked) {
        if (packageName == null) {
            return false;
        }
        // Works on a fresh set because the set returned by getStringSet must not be changed in
        // place; adding a name already present or removing an absent one leaves the stored set the
        // same.
        Set<String> lockedApps = new HashSet<>(getLockedApplication(userId));
        if (locked) {
            lockedApps.add(packageName);
        } else {
            lockedApps.remove(packageName);
        }
        // commit writes synchronously and its result is returned, so false also means the write
        // failed.
        return getLockedPrefs().edit().putStringSet(KEY_LOCKED_PREFIX + userId, lockedApps).commit();
    }

    /**
     * Clear all: removes every task (given as task ids or as tasks) except the excepted ids and
     * the tasks of white-listed or locked packages.
     */
    public static void doOneKeyClean(List<?> tasks, List<String> whiteList, List<Integer> exceptTaskIds) {
        // Items that are neither a Task nor an Integer are passed over without removing anything.
        for (Object item : tasks) {
            if (item instanceof Task) {
                Task task = (Task) item;
                // A task with multiple tasks is handled as its two keys, cti1Key and cti2Key, each
                // checked on its own, so one can stay (excepted, white-listed or locked) while the
                // other goes; if either key is null, the task's own key is used instead.
                if (task.hasMultipleTasks() && task.cti1Key != null && task.cti2Key != null) {
                    removeTaskIfAllowed(task.cti1Key, whiteList, exceptTaskIds);
                    removeTaskIfAllowed(task.cti2Key, whiteList, exceptTaskIds);
                } else {
                    removeTaskIfAllowed(task.key, whiteList, exceptTaskIds);
                }
            } else if (item instanceof Integer) {
                removeTaskIdIfAllowed((Integer) item, whiteList, exceptTaskIds);
            }
        }
    }

    /** Clearing for a game: the same rules as clear all. */
    public static void doGameClean(List<Integer> allTaskIds, List<String> protectedPkgNames, List<Integer> exceptTaskIds) {
        // The protected package names play the part of the white list.
        doOneKeyClean(allTaskIds, protectedPkgNames, exceptTaskIds);
    }

    /** A card swiped up: its task (both halves of a pair) goes. */
    public static void doSwapUPClean(Task task) {
        // Unlike the clean methods, this applies no white-list, lock or exception checks.
        if (task.hasMultipleTasks() && task.cti1Key != null && task.cti2Key != null) {
            removeTask(task.cti1Key.id);
            removeTask(task.cti2Key.id);
        } else {
            removeTask(task.key.id);
        }
    }

    private static void removeTaskIfAllowed(Task.TaskKey key, List<String> whiteList, List<Integer> exceptTaskIds) {
        // A null key is skipped, and a null exceptTaskIds or whiteList means no exceptions of that
        // kind.
        if (key == null || (exceptTaskIds != null && exceptTaskIds.contains(key.id))) {
            return;
        }
        String packageName = key.getPackageName();
        // A key with no package name can't match the white list or a lock, so its task is removed.
        if (packageName != null && ((whiteList != null && whiteList.contains(packageName))
                || isLockedApplication(packageName, key.userId))) {
            return;
        }
        removeTask(key.id);
    }

    private static void removeTaskIdIfAllowed(int taskId, List<String> whiteList, List<Integer> exceptTaskIds) {
        if (exceptTaskIds != null && exceptTaskIds.contains(taskId)) {
            return;
        }
        ActivityManager am = Application.getInstance().getSystemService(ActivityManager.class);
        // Looks the id up among the recent tasks, excluded ones included, to learn its package and
        // user; an id not found there, or one without a base intent or component, reaches
        // removeTask with no package check.
        for (ActivityManager.RecentTaskInfo info
                : am.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_WITH_EXCLUDED)) {
            if (info.taskId == taskId && info.baseIntent != null) {
                ComponentName component = info.baseIntent.getComponent();
                String packageName = component != null ? component.getPackageName() : null;
                if (packageName != null && ((whiteList != null && whiteList.contains(packageName))
                        || isLockedApplication(packageName, info.userId))) {
                    return;
                }
            }
        }
        removeTask(taskId);
    }

    private static void removeTask(int taskId) {
        try {
            // Failures are only logged, so one bad id does not stop a clean loop over the
            // remaining tasks.
            ActivityTaskManager.getService().removeTask(taskId);
        } catch (RemoteException | RuntimeException e) {
            Log.w(TAG, "Failed to remove task " + taskId, e);
        }
    }
}
