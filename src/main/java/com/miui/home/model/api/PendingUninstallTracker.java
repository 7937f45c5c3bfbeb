/*
 * Keeps a process-wide set of package names: mark adds a name, unmark removes it, and
 * isPendingUninstall checks it.
 */
package com.miui.home.model.api;

import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Tracks packages that are being uninstalled so that
 * PACKAGE_CHANGED events for them can be skipped.
 */
public class PendingUninstallTracker {
    private static final String TAG = "Launcher.PendingUninstall";
    /**
     * Wrapped with synchronizedSet, so each add, remove and contains locks the set. Duplicate
     * marks collapse into one entry, so a single unmark clears a package.
     */
    private static final Set<String> sPendingUninstallPkgs =
            Collections.synchronizedSet(new HashSet<String>());

    public static void mark(String pkg) {
        // Null is never added, so isPendingUninstall(null) returns false.
        if (pkg != null) {
            sPendingUninstallPkgs.add(pkg);
            Log.d(TAG, "mark: " + pkg);
        }
    }

    public static void unmark(String pkg) {
        sPendingUninstallPkgs.remove(pkg);
        Log.d(TAG, "unmark: " + pkg);
    }

    public static boolean isPendingUninstall(String pkg) {
        boolean result = sPendingUninstallPkgs.contains(pkg);
        if (result) {
            Log.d(TAG, "skip PACKAGE_CHANGED for: " + pkg);
        }
        return result;
    }
}
