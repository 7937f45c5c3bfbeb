/*
 * Forwards a temporary trace message to Android's warning log under the given tag.
 */
package com.miui.home.launcher.util;

import android.util.Log;

public class TempLog {
    public static void w(String TAG, String tempTrace) {
        Log.w(TAG, tempTrace);
    }
}
