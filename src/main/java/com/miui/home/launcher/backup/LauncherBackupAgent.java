package com.miui.home.launcher.backup;

/**
 * Tells whether a restore of the launcher's data is under way, so that state readers can hold
 * back while the restore rewrites it.
 */
public class LauncherBackupAgent {
    private static volatile boolean sRestoring;

    public static boolean isRestoring() {
        return sRestoring;
    }

    public static void setRestoring(boolean restoring) {
        sRestoring = restoring;
    }
}
