package com.miui.home.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts activities for the launcher's gadgets, from whatever context the gadget has.
 */
public class LauncherApplication {
    private static final String TAG = "LauncherApplication";

    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "cannot start " + intent, e);
        }
    }

    /** Starts for a result when the context is an activity; otherwise starts plainly. */
    public static void startActivityForResult(Context context, Intent intent, int requestCode) {
        if (!(context instanceof Activity)) {
            startActivity(context, intent);
            return;
        }
        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "cannot start " + intent, e);
        }
    }
}
