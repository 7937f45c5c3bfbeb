/*
 * Registers one IMiuiActivityObserver with the system activity service on a background thread and
 * keeps the most recently resumed component so callers can query or clear it. Registration goes
 * through reflection on ActivityManager's service first and falls back to ActivityTaskManager's
 * service when that fails. Resume events are handed to the main thread, which updates the top
 * activity and then tells every registered callback. A stop event for the package stored as the
 * recents implementation's last back-close app clears that record. If the home task is then on
 * top, it also clears the top activity and asks the launcher to refresh its back gesture status.
 */
package com.miui.home.recents;

import android.app.ActivityManager;
import android.app.IMiuiActivityObserver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.miui.home.common.LauncherClassProvider;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class ActivityObserverLauncherImpl implements Runnable {

    /**
     * Double-checked locking singleton. The field is volatile so a thread that sees a non-null
     * reference also sees a fully constructed instance.
     */
    private static volatile ActivityObserverLauncherImpl instance;
    /**
     * Guarded by its own monitor in add, remove and the resume dispatch, so callers on any thread
     * can change it while events arrive.
     */
    private final List<ActivityObserverLauncher.ActivityObserverCallback> mCallbacks = new ArrayList<>();
    private Handler mMainHandler;
    /**
     * Written by the resume dispatch on the main thread and read or cleared from other threads.
     * Volatile so each reader sees the latest value.
     */
    private volatile ComponentName mTopActivity;

    /**
     * Creates a background-priority HandlerThread and posts this Runnable to it. Registration in
     * run() therefore happens off the thread that first calls getInstance().
     */
    private ActivityObserverLauncherImpl() {
        mMainHandler = new Handler(Looper.getMainLooper());
        HandlerThread handlerThread = new HandlerThread("activity_observer_thread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        new Handler(handlerThread.getLooper()).post(this);
    }

    public static ActivityObserverLauncherImpl getInstance() {
        if (instance == null) {
            synchronized (ActivityObserverLauncherImpl.class) {
                if (instance == null) {
                    instance = new ActivityObserverLauncherImpl();
                }
            }
        }
        return instance;
    }

    public ComponentName getTopActivity() {
        return mTopActivity;
    }

    public void clearTopActivity() {
        mTopActivity = null;
    }

    /**
     * Reads the field once into a local so the null check and the class-name comparison use the
     * same value even if another thread changes it. It clears the field and returns true only when
     * that class name equals the launcher class name.
     */
    public boolean clearTopActivityIfItIsLauncher() {
        ComponentName topActivity = mTopActivity;
        if (topActivity != null && TextUtils.equals(topActivity.getClassName(),
                LauncherClassProvider.launcherClass.getName())) {
            mTopActivity = null;
            return true;
        }
        return false;
    }

    /**
     * Runs for every stop event. Suppose the last back-close app is package P: when an activity of
     * P stops, the record is reset to empty. After that, the top activity is cleared and the
     * launcher notified only if the first task returned is the home task. A stop for any other
     * package just logs and returns.
     */
    private void hideStubViewByUnExceptedResume(Intent intent) {
        MiuiHomeLog.debug("ActivityObserverLauncherImpl", "activityStopped pkg=" + ((intent == null || intent.getComponent() == null)
                ? " null"
                : intent.getComponent().getPackageName()));
        if (!equalLastBackCloseApp(intent)) {
            MiuiHomeLog.debug("ActivityObserverLauncherImpl", "activityStopped return equalLastBackCloseApp is false");
            return;
        }
        // Resetting the record means a second stop for the same package no longer matches.
        BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
        if (recentsImpl != null) {
            recentsImpl.setLastBackCloseApp("");
        }
        List<ActivityManager.RunningTaskInfo> tasks = ActivityManagerWrapper.getInstance().getVisibleOrRunningTask(1);
        MiuiHomeLog.debug("ActivityObserverLauncherImpl", "activityStopped execute tasks.get(0)="
                + (tasks != null && !tasks.isEmpty() ? tasks.get(0) : null));
        if (!homeTaskOnTop(tasks)) {
            return;
        }
        clearTopActivity();
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null) {
            launcher.notifyBackGestureStatus();
        }
    }

    /**
     * False for a null intent or a null component. Otherwise it compares the component's package
     * with the recents implementation's last back-close app.
     */
    private boolean equalLastBackCloseApp(Intent intent) {
        String recentsAnimTarget = "";
        BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
        if (intent != null && intent.getComponent() != null && TextUtils.equals(intent.getComponent().getPackageName(), recentsImpl != null ? recentsImpl.getLastBackCloseApp() : recentsAnimTarget)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Guards against a null list, an empty list and a null first element before asking whether the
     * first task is the home task.
     */
    private boolean homeTaskOnTop(List<ActivityManager.RunningTaskInfo> tasks) {
        return tasks != null
                && tasks.size() > 0
                && tasks.get(0) != null
                && ActivityManagerWrapper.getInstance().isHomeTask(tasks.get(0));
    }

    public void addCallback(ActivityObserverLauncher.ActivityObserverCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(ActivityObserverLauncher.ActivityObserverCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    /**
     * Runs once, on the background thread posted from the constructor, and uses the application
     * instance as the context.
     */
    @Override
    public void run() {
        registerMiuiActivityObserver(Application.getInstance(), mMiuiActivityObserver);
    }

    /**
     * Uses reflection to fetch the binder from ActivityManager's getService() and call its
     * registerActivityObserver with the observer and an empty Intent. Returns false when the
     * service is absent or any reflective step throws, so the caller can try the task-manager
     * route.
     */
    private boolean registerActivityObserverInAMS(Context context, IMiuiActivityObserver miuiActivityObserver) {
        boolean success = false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                Log.d("ActivityObserverLauncherImpl", "registerMiuiActivityObserver am = null");
                return false;
            } else {
                Object objIActivityManager = am.getClass().getDeclaredMethod("getService").invoke(am);
                objIActivityManager.getClass().getDeclaredMethod("registerActivityObserver", IMiuiActivityObserver.class, Intent.class).invoke(objIActivityManager, miuiActivityObserver, new Intent());
                success = true;
                Log.d("ActivityObserverLauncherImpl", "registerMiuiActivityObserver success");
                return success;
            }
        } catch (Exception e) {
            Log.d("ActivityObserverLauncherImpl", "registerMiuiActivityObserver error", e);
            return success;
        }
    }

    /**
     * Does the same reflective registration against the static ActivityTaskManager.getService().
     * Only the listed reflective exceptions are caught and logged; any other exception propagates
     * to the caller.
     */
    private void registerActivityObserverInATMS(IMiuiActivityObserver miuiActivityObserver) {
        try {
            Object objIActivityTaskManager = Class.forName("android.app.ActivityTaskManager").getDeclaredMethod("getService").invoke(null);
            objIActivityTaskManager.getClass().getDeclaredMethod("registerActivityObserver", IMiuiActivityObserver.class, Intent.class).invoke(objIActivityTaskManager, miuiActivityObserver, new Intent());
            Log.d("ActivityObserverLauncherImpl", "registerForAtLeastAndroidS success");
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.d("ActivityObserverLauncherImpl", "registerForAtLeastAndroidS error", e);
        }
    }

    /**
     * The ActivityTaskManager route is tried only when the ActivityManager route returns false.
     */
    public void registerMiuiActivityObserver(Context context, IMiuiActivityObserver miuiActivityObserver) {
        if (!registerActivityObserverInAMS(context, miuiActivityObserver)) {
            registerActivityObserverInATMS(miuiActivityObserver);
        }
    }

    /**
     * Binder stub that receives activity lifecycle events. Idle, paused and destroyed events are
     * only logged, and asBinder returns the stub itself.
     */
    private final IMiuiActivityObserver mMiuiActivityObserver = new IMiuiActivityObserver.Stub() {

        public void activityIdle(Intent intent) throws RemoteException {
            MiuiHomeLog.debug("ActivityObserverLauncherImpl", "activityIdle pkg=" + ((intent == null || intent.getComponent() == null)
                    ? " null"
                    : intent.getComponent().getPackageName()));
        }

        public void activityResumed(Intent intent) throws RemoteException {
            MiuiHomeLog.debug("ActivityObserverLauncherImpl", "activityResumed pkg=" + ((intent == null || intent.getComponent() == null)
                    ? " null"
                    : intent.getComponent().getPackageName()));
            // Posting to the main handler runs top-activity updates and callback dispatch on the
            // main thread, in the order the events arrive.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (intent != null &&  intent.getComponent() != null) {
                        // Stores a clone so the field holds its own ComponentName rather than the
                        // intent's. A resume without a component keeps the previous value, but
                        // callbacks are still notified.
                        mTopActivity = intent.getComponent().clone();
                    }
                    synchronized (mCallbacks) {
                        for (ActivityObserverLauncher.ActivityObserverCallback callback: mCallbacks) {
                            callback.activityResumed(intent);
                        }
                    }
                }
            });
        }

        public void activityPaused(Intent intent) throws RemoteException {
            MiuiHomeLog.debug("ActivityObserverLauncherImpl", "activityPaused pkg=" + ((intent == null || intent.getComponent() == null)
                    ? " null"
                    : intent.getComponent().getPackageName()));
        }

        // Not posted to a handler, so the stop handling runs on whichever thread delivers the
        // event.
        public void activityStopped(Intent intent) throws RemoteException {
            hideStubViewByUnExceptedResume(intent);
        }

        public void activityDestroyed(Intent intent) throws RemoteException {
            MiuiHomeLog.debug("ActivityObserverLauncherImpl", "activityDestroyed pkg=" + ((intent == null || intent.getComponent() == null)
                    ? " null"
                    : intent.getComponent().getPackageName()));
        }

        public IBinder asBinder() {
            return this;
        }
    };
}
