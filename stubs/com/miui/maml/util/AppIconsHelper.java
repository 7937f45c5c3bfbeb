package com.miui.maml.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

/** Stand-in for the markup renderer's themed icon cache (not served): has no themed icons, so lookups give null. */
public final class AppIconsHelper {
    private AppIconsHelper() {
    }

    public static Drawable getIconDrawable(Context context, String packageName, String className, long version, UserHandle user) {
        return null;
    }

    /** Empties the cache, which holds nothing. */
    public static void clearCache() {
    }
}
