/*
 * Gives the whole app one LauncherApps wrapper, built on the application context. Queries per user
 * profile return an empty list or null in place of a null list or a missing package. Listeners of
 * the launcher's own interface are each wrapped in a LauncherApps.Callback that forwards every
 * event. The map from listener to wrapper lets removal unregister the very wrapper that was
 * registered.
 */
package com.miui.home.library.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared wrapper over LauncherApps: the launchable activities and applications of each user
 * profile, and callbacks when packages change.
 */
public class LauncherAppsCompat {
    private static final Object LOCK = new Object();
    /**
     * Created lazily under LOCK and then kept for the life of the process.
     */
    private static LauncherAppsCompat sInstance;

    private final Context mContext;
    private final LauncherApps mLauncherApps;
    /**
     * Guarded by synchronizing on itself; register and unregister calls to LauncherApps happen
     * outside that lock.
     */
    private final Map<OnAppsChangedCallbackCompat, WrappedCallback> mCallbacks = new HashMap<>();

    /**
     * Receives package changes of any user profile.
     */
    public interface OnAppsChangedCallbackCompat {
        void onPackageRemoved(String packageName, UserHandle user);

        void onPackageAdded(String packageName, UserHandle user);

        void onPackageChanged(String packageName, UserHandle user);

        /**
         * The default no-op bodies let implementers handle only the three single-package events.
         */
        default void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
        }

        default void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
        }

        default void onPackagesSuspended(String[] packageNames, UserHandle user) {
        }

        default void onPackagesUnsuspended(String[] packageNames, UserHandle user) {
        }

        default void onShortcutsChanged(String packageName, List<ShortcutInfo> shortcuts, UserHandle user) {
        }
    }

    private LauncherAppsCompat(Context context) {
        mContext = context;
        mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    public static LauncherAppsCompat getInstance(Context context) {
        synchronized (LOCK) {
            if (sInstance == null) {
                Context appContext = context.getApplicationContext();
                // The application context is preferred so the singleton does not keep an activity
                // alive; the given context is used only when it has none.
                sInstance = new LauncherAppsCompat(appContext != null ? appContext : context);
            }
            return sInstance;
        }
    }

    public List<LauncherActivityInfo> getActivityList(String packageName, UserHandle user) {
        List<LauncherActivityInfo> list = mLauncherApps.getActivityList(packageName, user);
        // Callers can iterate the result without a null check; the fallback list is a fresh one.
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * The launchable activity that the intent names for the user, or null.
     */
    public LauncherActivityInfo resolveActivity(Intent intent, UserHandle user) {
        if (intent == null) {
            // A null intent gives null before the system service is asked.
            return null;
        }
        return mLauncherApps.resolveActivity(intent, user);
    }

    /**
     * The application of the package for the user, or null when it is not installed there.
     */
    public ApplicationInfo getApplicationInfo(String packageName, int flags, UserHandle user) {
        if (packageName == null) {
            return null;
        }
        try {
            return mLauncherApps.getApplicationInfo(packageName, flags, user);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public boolean isActivityEnabledForProfile(ComponentName component, UserHandle user) {
        return mLauncherApps.isActivityEnabled(component, user);
    }

    public boolean isPackageEnabledForProfile(String packageName, UserHandle user) {
        return mLauncherApps.isPackageEnabled(packageName, user);
    }

    public void startActivityForProfile(ComponentName component, UserHandle user) {
        // No source bounds or options are passed, so the activity starts with the system's default
        // animation.
        mLauncherApps.startMainActivity(component, user, null, null);
    }

    public void addOnAppsChangedCallback(OnAppsChangedCallbackCompat callback) {
        // A new wrapper is made on each call; the map keeps the latest one for the listener.
        WrappedCallback wrapped = new WrappedCallback(callback);
        synchronized (mCallbacks) {
            mCallbacks.put(callback, wrapped);
        }
        mLauncherApps.registerCallback(wrapped);
    }

    public void removeOnAppsChangedCallback(OnAppsChangedCallbackCompat callback) {
        WrappedCallback wrapped;
        synchronized (mCallbacks) {
            wrapped = mCallbacks.remove(callback);
        }
        // A listener that was never added, or was already removed, is ignored.
        if (wrapped != null) {
            mLauncherApps.unregisterCallback(wrapped);
        }
    }

    /**
     * Forwards each LauncherApps event unchanged to the wrapped listener on whatever thread
     * LauncherApps calls back on.
     */
    private static class WrappedCallback extends LauncherApps.Callback {
        private final OnAppsChangedCallbackCompat mCallback;

        WrappedCallback(OnAppsChangedCallbackCompat callback) {
            mCallback = callback;
        }

        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            mCallback.onPackageRemoved(packageName, user);
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            mCallback.onPackageAdded(packageName, user);
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
            mCallback.onPackageChanged(packageName, user);
        }

        @Override
        public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
            mCallback.onPackagesAvailable(packageNames, user, replacing);
        }

        @Override
        public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
            mCallback.onPackagesUnavailable(packageNames, user, replacing);
        }

        @Override
        public void onPackagesSuspended(String[] packageNames, UserHandle user) {
            mCallback.onPackagesSuspended(packageNames, user);
        }

        @Override
        public void onPackagesUnsuspended(String[] packageNames, UserHandle user) {
            mCallback.onPackagesUnsuspended(packageNames, user);
        }

        @Override
        public void onShortcutsChanged(String packageName, List<ShortcutInfo> shortcuts, UserHandle user) {
            mCallback.onShortcutsChanged(packageName, shortcuts, user);
        }
    }
}
