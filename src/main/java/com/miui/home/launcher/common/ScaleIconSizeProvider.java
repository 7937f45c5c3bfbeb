package com.miui.home.launcher.common;

import android.content.Context;

import com.miui.home.launcher.compat.LauncherThemeCompat;

/**
 * Holds an icon scale and a content ratio taken from the shortcut icon settings. mScale is 0 until
 * setScale is called.
 */
public class ScaleIconSizeProvider {

    private float mIconContentRation;
    private float mScale;
    private Context mContext;
    private LauncherThemeCompat mThemeCompat;

    public ScaleIconSizeProvider(Context context) {
        mContext = context;
        mThemeCompat = LauncherThemeCompat.getInstance(context);
        resetContentRation();
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        this.mScale = scale;
    }

    public void enableAndResetCache() {
        resetContentRation();
    }

    private void  resetContentRation() {
        mIconContentRation = Utilities.getShortcutIconContentRation(mContext);
        // A zero ratio is replaced with 1 so it never acts as a zero factor.
        if (mIconContentRation == 0) {
            mIconContentRation = 1;
        }
    }
}
