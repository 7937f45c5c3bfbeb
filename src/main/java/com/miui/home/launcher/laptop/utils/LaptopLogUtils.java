/*
 * Writes debug-level log lines under fixed per-area tags for laptop mode. Each print method passes
 * its content to log with its own tag, and log forwards it to Log.d.
 */
package com.miui.home.launcher.laptop.utils;

import android.util.Log;

public class LaptopLogUtils {
    public static void printIconRelatedLog(String content) {
        log("IconRelated", content);
    }

    public static void printDockRelatedLog(String content) {
        log("LaptopDock", content);
    }

    public static void printLaptopBlurRelatedLog(String content) {
        log("LaptopBlur", content);
    }

    public static void printFsgNavBar(String content) {
        log("FsgNavBar", content);
    }

    public static void printWidgetPickState(String content) {
        log("WidgetPickState", content);
    }

    public static void printShortcutMenu(String content) {
        log("ShortcutMenu", content);
    }

    public static void log(String tag, String content) {
        Log.d(tag, content);
    }
}
