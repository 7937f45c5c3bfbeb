/*
 * Keeps one process-wide installer helper, created lazily as `PackageInstallerCompatVL`.
 * Subclasses track active install sessions and restoring apps by package name, and `Info` carries
 * a session's label, progress and icon.
 */
package com.miui.home.launcher.install;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

public abstract class PackageInstallerCompat {

    private static PackageInstallerCompat sInstance;

    private static final Object sInstanceLock = new Object();

    /**
     * The lock ensures that concurrent first calls create only one instance. Only the first
     * caller's context is passed to the constructor; later contexts are ignored.
     */
    public static PackageInstallerCompat getInstance(Context context) {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new PackageInstallerCompatVL(context);
            }
            return sInstance;
        }
    }

    public abstract boolean isRestoringApp(String packageName);

    public abstract HashMap<String, Info> getActiveSessions();

    public abstract void addActiveSession(String packageName);

    public abstract void removeActiveSession(String packageName);

    public abstract void removeRestoringApps(String packageName);

    public static class Info {

        public CharSequence label;

        public int progress;

        public Drawable icon;

        /**
         * The constructor is package-private, so only code in this package can create `Info`
         * objects.
         */
        Info(CharSequence label, int progress, Drawable icon) {
            this.label = label;
            this.progress = progress;
            this.icon = icon;
        }
    }
}
