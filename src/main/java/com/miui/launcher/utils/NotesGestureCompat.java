/*
 * Caches the installed Notes app's version code and answers whether gesture height expansion is
 * supported; updateNotesVersionCode must be called to fill or refresh the cache.
 */
package com.miui.launcher.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class NotesGestureCompat {

    private static final String PACKAGE_MI_NOTES = "com.miui.notes";
    /**
     * 0 means either that no update has run yet or that the Notes package is not installed.
     */
    private static int sCurrentNotesVersion = 0;

    private static final int SUPPORT_GESTURE_HEIGHT_EXPANSION_MIN_NOTES_VERSION = 1250;

    private static int getNotesVersionCode(Context context) {
        return getAppVersionCode(context, PACKAGE_MI_NOTES);
    }

    public static void updateNotesVersionCode(Context context) {
        sCurrentNotesVersion = getNotesVersionCode(context);
    }

    /**
     * Whether the installed Notes version is at least the minimum that supports gesture height expansion.
     */
    private static boolean notesLayerAboveGestureLayer() {
        return sCurrentNotesVersion >= SUPPORT_GESTURE_HEIGHT_EXPANSION_MIN_NOTES_VERSION;
    }

    public static boolean supportsGestureHeightExpansion() {
        // True when the version is unknown (0) or at least 1250; for example, 1249 gives false and
        // 1250 gives true.
        return sCurrentNotesVersion == 0 || notesLayerAboveGestureLayer();
    }

    private static int getAppVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
