package com.android.thememanager.util;

import android.app.Activity;
import android.content.Context;

/**
 * Ends a theme screen when a screen it started to finish applying reports success.
 */
public class ActivityResultHelper {
    private ActivityResultHelper() {
    }

    public static void handleResult(Context context, int requestCode, int resultCode) {
        if (resultCode == Activity.RESULT_OK && context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
