/*
 * Keeps one shared task-stack observer and reports the package of the top running task to the
 * registered listeners, but only when that package differs from the last one reported. Adding the
 * first listener registers the observer with the activity manager wrapper. Removing the last
 * listener unregisters it, so stack callbacks arrive only while someone is listening. The listener
 * list, the last package and the registration flag are all guarded by the instance lock.
 */
package com.android.systemui.shared.recents;

import android.app.ActivityManager;
import android.content.ComponentName;

import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.system.TaskStackChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Tells listeners the package of the app in front whenever it changes. */
public class AppObserver extends TaskStackChangeListener {
    /** Hears the front app's package change. */
    public interface ForegroundListener {
        void onForegroundChanged(String packageName);
    }

    /**
     * Created on first use inside the synchronized getInstance, so concurrent first calls still
     * get a single instance.
     */
    private static AppObserver sInstance;
    private final List<ForegroundListener> mListeners = new ArrayList<>();
    private String mForegroundPackageName;
    private boolean mRegistered;

    public static synchronized AppObserver getInstance() {
        if (sInstance == null) {
            sInstance = new AppObserver();
        }
        return sInstance;
    }

    public synchronized void addForegroundInfoListener(ForegroundListener listener) {
        // A listener already in the list is not added twice, so it is called once per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        if (!mRegistered) {
            mRegistered = true;
            ActivityManagerWrapper.getInstance().registerTaskStackListener(this);
        }
    }

    public synchronized void removeForegroundInfoListener(ForegroundListener listener) {
        // Removing a listener that was never added changes nothing in the list. Unregistering
        // happens only when the list ends up empty while still registered.
        mListeners.remove(listener);
        if (mListeners.isEmpty() && mRegistered) {
            mRegistered = false;
            ActivityManagerWrapper.getInstance().unregisterTaskStackListener(this);
        }
    }

    @Override
    public void onTaskStackChanged() {
        // Asks for at most one running task, the top one. A null or empty result counts as no
        // foreground package (null), and a change to null is reported like any other change.
        List<ActivityManager.RunningTaskInfo> tasks = ActivityManagerWrapper.getInstance().getRunningTasks(1);
        ComponentName top = tasks != null && !tasks.isEmpty() ? tasks.get(0).topActivity : null;
        String packageName = top != null ? top.getPackageName() : null;
        List<ForegroundListener> listeners;
        synchronized (this) {
            // Objects.equals treats two nulls as equal, so repeated stack changes with no top task
            // notify only once.
            if (Objects.equals(packageName, mForegroundPackageName)) {
                return;
            }
            mForegroundPackageName = packageName;
            // Listeners are called on a copy and outside the lock. A callback may then add or
            // remove listeners without changing the list mid-loop, and the lock is not held while
            // listener code runs.
            listeners = new ArrayList<>(mListeners);
        }
        for (ForegroundListener listener : listeners) {
            listener.onForegroundChanged(packageName);
        }
    }
}
