package com.miui.maml.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

/** Stand-in for the markup renderer's large icon lookup (not served): has no large icons, so lookups give null. */
public final class LargeIconsHelper {
    private LargeIconsHelper() {
    }

    public static Drawable getLargeIconDrawable(Context context, String packageName, String activityName, String modeName,
            String additionalIconPair, int flags, UserHandle user) {
        return null;
    }

    public static Drawable getOriginLargeIconDrawable(Context context, String packageName, String activityName,
            String modeName, String additionalIconPair, String iconSize, int flags, UserHandle user) {
        return null;
    }
}
