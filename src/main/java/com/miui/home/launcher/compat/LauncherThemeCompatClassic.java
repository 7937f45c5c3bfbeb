package com.miui.home.launcher.compat;

import android.content.Context;

/**
 * Classic variant that inherits all behaviour, including the empty cache reset, unchanged.
 */
public class LauncherThemeCompatClassic extends LauncherThemeCompatBorderless {
    LauncherThemeCompatClassic(Context context) {
        super(context);
    }
}
