package com.miui.home.launcher.compat;

import android.content.Context;

/**
 * Theme helper that stores the context it was built with; its cache reset does nothing.
 */
public class LauncherThemeCompatBorderless extends LauncherThemeCompat {
    protected Context mContext;

    LauncherThemeCompatBorderless(Context context) {
        mContext = context;
    }

    @Override
    public void enableAndResetCache() {
    }
}
