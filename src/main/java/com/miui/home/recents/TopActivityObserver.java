/*
 * Tracks the top activity of the running task that RecentsModel reports while ignoring freeform
 * windows, and tells registered callbacks when that activity changes. getInstance creates one
 * shared instance on first use. Its constructor subscribes to task stack changes and small-window
 * state changes. Both events call updateTopActivityAndNotifyIfNeeded, which re-reads the task and
 * notifies callbacks only when the ComponentName differs from the cached one. Readers such as
 * getTopActivityIgnoreSmallWindow and isLauncherTopActivity return the cached value and do not
 * query again.
 */
package com.miui.home.recents;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.util.Log;

import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.system.TaskStackChangeListener;
import com.miui.home.launcher.Application;
import com.miui.home.smallwindow.SmallWindowStateHelper;

import java.util.concurrent.CopyOnWriteArrayList;

public class TopActivityObserver implements SmallWindowStateHelper.SmallWindowStateCallback {
    private static final String TAG = "TopActivityObserver";

    /**
     * Last top activity that was found. It stays null until the first successful lookup, and a
     * lookup that returns no task or no top activity leaves it unchanged.
     */
    private ComponentName mCurrentTopActivityIgnoreSmallWindow;
    /**
     * Copy-on-write, so notifyRegisteredCallbacks iterates over a snapshot while addCallback may
     * run on another thread. Nothing removes duplicates, so a callback added twice is notified
     * twice.
     */
    private final CopyOnWriteArrayList<ITopActivityObserverCallback> mCallbacks;
    /**
     * Volatile so the unlocked null check in getInstance sees a fully constructed instance.
     */
    private static volatile TopActivityObserver sInstance;

    private final TaskStackChangeListener mTaskStackChangeListener = new TaskStackChangeListener() {
        @Override
        public void onTaskStackChanged() {
            Log.d(TAG, "onTaskStackChanged: called");

            updateTopActivityAndNotifyIfNeeded();
        }
    };

    private TopActivityObserver() {
        mCallbacks = new CopyOnWriteArrayList<>();

        registerTaskStackChangeListener();
        // Seeds the cached value before any callback can be registered, so the first real change
        // is measured against it.
        updateTopActivity();
        // Small-window enter and exit also start a refresh, through onEnterOrExitSmallWindow.
        SmallWindowStateHelper.getInstance().addCallback(this);
    }

    @Override
    public void onEnterOrExitSmallWindow(boolean isInSmallWindow) {
        Log.d(TAG, "onEnterOrExitSmallWindow: call onTaskStackChanged by small window state change");
        updateTopActivityAndNotifyIfNeeded();
    }

    private void updateTopActivityAndNotifyIfNeeded() {
        // Notifies only on a real change, so repeated stack events for the same activity cause no
        // callbacks.
        if (updateTopActivity()) {
            notifyRegisteredCallbacks();
        }
    }

    public static TopActivityObserver getInstance() {
        // Double-checked locking: the second check inside the lock keeps two racing threads from
        // each building an instance.
        if (sInstance == null) {
            synchronized (TopActivityObserver.class) {
                if (sInstance == null) {
                    sInstance = new TopActivityObserver();
                }
            }
        }
        return sInstance;
    }

    public void addCallback(ITopActivityObserverCallback callback) {
        mCallbacks.add(callback);
    }

    public ComponentName getTopActivityIgnoreSmallWindow() {
        Log.d(TAG, "getTopActivityIgnoreSmallWindow: mCurrentTopActivityIgnoreSmallWindow=" + mCurrentTopActivityIgnoreSmallWindow);
        return mCurrentTopActivityIgnoreSmallWindow;
    }

    private void registerTaskStackChangeListener() {
        ActivityManagerWrapper.getInstance().registerTaskStackListener(mTaskStackChangeListener);
    }

    /**
     * Get top activity without small window, and if top activity is changed, return true, otherwise
     * return false.
     */
    private boolean updateTopActivity() {
        ActivityManager.RunningTaskInfo runningTaskInfo = RecentsModel.getInstance(Application.getInstance().getApplicationContext()).getTaskInfoIgnoreFreeform();
        if (runningTaskInfo != null && runningTaskInfo.topActivity != null) {

            Log.d(TAG, "updateTopActivity: mCurrentTopActivityIgnoreSmallWindow change, "
                    + "from=" + mCurrentTopActivityIgnoreSmallWindow + ", to=" + runningTaskInfo.topActivity);
            // The new name is compared against the old one, which may be null. For example, with a
            // cached null and a new top X, the result is true, so the first successful lookup
            // counts as a change.
            boolean topActivityChanged = !runningTaskInfo.topActivity.equals(mCurrentTopActivityIgnoreSmallWindow);
            mCurrentTopActivityIgnoreSmallWindow = runningTaskInfo.topActivity;
            return topActivityChanged;
        } else {
            Log.d(TAG, "updateTopActivity: getRunningTask() returns null, return");
            // A failed lookup never reports a change, so callbacks keep the last known value.
            return false;

        }
    }

    private void notifyRegisteredCallbacks() {
        // Callbacks are never handed a null component.
        if (mCurrentTopActivityIgnoreSmallWindow == null) {
            Log.d(TAG, "notifyRegisteredCallbacks: mCurrentTopActivityIgnoreSmallWindow is null, "
                    + "don't notify callbacks.");
            return;
        }

        for (ITopActivityObserverCallback callback : mCallbacks) {
            callback.onTopActivityChanged(mCurrentTopActivityIgnoreSmallWindow);
        }
    }

    public boolean isLauncherTopActivity() {
        ComponentName topActivity = mCurrentTopActivityIgnoreSmallWindow;
        if (topActivity == null) {
            Log.d(TAG, "isLauncherTopActivity: mCurrentTopActivityIgnoreSmallWindow is null, return false");
            return false;
        }
        // Only the class name is compared. An activity with this class name in any package
        // matches.
        return "com.miui.home.launcher.Launcher".equals(topActivity.getClassName());
    }

    public interface ITopActivityObserverCallback {
        /**
         * Will be invoked when top activity is changed.
         */
        void onTopActivityChanged(ComponentName topActivity);
    }
}
