package com.miui.home.thememanager;

import android.content.Context;
import android.os.Bundle;

/**
 * Theme extras of the theme screens' intents: the components to apply (apply flags) also choose
 * the kind of resources the browser lists.
 */
public class ThemeBundleHelper {
    static final String EXTRA_APPLY_FLAGS = "com.android.thememanager.extra_theme_apply_flags";

    private ThemeBundleHelper() {
    }

    /** Lists the resources of the apply flags, unless the bundle names a resource type already. */
    public static Bundle addThemeExtras(Bundle bundle, String kind, Context context) {
        long flags = bundle.getLong(EXTRA_APPLY_FLAGS, -1L);
        if (flags != -1L && !bundle.containsKey("REQUEST_RESOURCE_TYPE")) {
            bundle.putLong("REQUEST_RESOURCE_TYPE", flags);
        }
        return bundle;
    }

    /** Whether the flags name one component. */
    public static boolean isModuleFlag(long flags) {
        return flags > 0 && (flags & (flags - 1)) == 0;
    }

    /** Whole themes and lock screen styles are made for a screen resolution. */
    public static boolean hasResolution(long flags) {
        return flags == -1L || flags == 4096L;
    }
}
