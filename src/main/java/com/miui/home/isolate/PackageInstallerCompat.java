/*
 * Gives shared access to an install-session tracker keyed by package name, where each session is
 * an Info holding a label, a progress value and an icon. The concrete subclass comes from
 * sGenerator, which must be assigned before the first getInstance call. The first call builds one
 * shared instance from its context, and later calls return that same instance whatever context
 * they pass.
 */
package com.miui.home.isolate;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

public abstract class PackageInstallerCompat {
    /**
     * This must be set before getInstance runs, because the first call invokes it without a null
     * check.
     */
    public static Generator sGenerator;
    private static volatile PackageInstallerCompat sInstance;
    private static final Object sInstanceLock = new Object();

    public interface Generator {
        PackageInstallerCompat generate(Context context);
    }

    public static class Info {
        public CharSequence label;
        public int progress;
        public Drawable icon;

        public Info(CharSequence label, int progress, Drawable icon) {
            this.label = label;
            this.progress = progress;
            this.icon = icon;
        }
    }

    public abstract void addActiveSession(String packageName);

    public abstract HashMap<String, Info> getActiveSessions();

    public abstract boolean isRestoringApp(String packageName);

    public abstract void removeActiveSession(String packageName);

    public abstract void removeRestoringApps(String packageName);

    public static PackageInstallerCompat getInstance(Context context) {
        // Double-checked lock: later calls skip synchronization once the instance exists, and
        // sInstance is volatile.
        if (sInstance == null) {
            synchronized (sInstanceLock) {
                if (sInstance == null) {
                    // Only the context passed to the first successful call reaches the generator,
                    // and later contexts are ignored.
                    sInstance = sGenerator.generate(context);
                }
            }
        }
        return sInstance;
    }
}
