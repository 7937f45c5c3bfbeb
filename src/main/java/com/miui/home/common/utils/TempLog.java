/*
 * Passes a warning message straight to android.util.Log.w with the given tag.
 */
package com.miui.home.common.utils;

import android.util.Log;

public class TempLog {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
