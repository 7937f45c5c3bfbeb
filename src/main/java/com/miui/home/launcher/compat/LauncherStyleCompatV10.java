/*
 * Supplies a fixed dialog padding of 1 for both top and bottom.
 */
package com.miui.home.launcher.compat;

import android.content.Context;

class LauncherStyleCompatV10 extends LauncherStyleCompat {
    /**
     * Kept for subclasses such as LauncherStyleCompatV11, which read resources through it.
     */
    protected Context mContext;

    LauncherStyleCompatV10(Context context) {
        this.mContext = context;
    }

    @Override
    public int getLauncherDialogPaddingBottom() {
        return 1;
    }

    @Override
    public int getLauncherDialogPaddingTop() {
        return 1;
    }
}
