package com.mi.globallauncher.util;

import android.util.Log;

/** Debug log of the commercial (search and ads) features. */
public class CommercialLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        Log.d("CommercialLogger", msg);
    }
}
