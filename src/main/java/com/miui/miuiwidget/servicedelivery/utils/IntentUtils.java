/*
 * Checks whether an intent resolves to an activity, turning a null intent and any lookup failure
 * into false.
 */
package com.miui.miuiwidget.servicedelivery.utils;

import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

public class IntentUtils {
    private IntentUtils() {
    }

    private static final String TAG = "IntentUtils";

    /**
     * Same as passing isInternal as false.
     */
    public static boolean canBeResolved(final Context context, final Intent intent) {
        return canBeResolved(context, intent, false);
    }

    public static boolean canBeResolved(final Context context, final Intent intent, final boolean isInternal) {
        if (intent == null) {
            return false;
        }
        try {
            // A failed cast to ApplicationPackageManager or a null context throws inside the try,
            // so both also yield false.
            ApplicationPackageManager packageManager = (ApplicationPackageManager)
                    context.getPackageManager();
            ResolveInfo resolveInfo;
            if (isInternal) {
                // The internal case resolves for user id 999 instead of the context's own user;
                // flags are 0 in both branches.
                resolveInfo = packageManager.resolveActivityAsUser(intent, 0, 999);
            } else {
                resolveInfo = packageManager.resolveActivity(intent, 0);
            }
            return resolveInfo != null;
        } catch (Exception e) {
            Log.e(TAG, "canIntentBeResolved", e);
            return false;
        }
    }
}
