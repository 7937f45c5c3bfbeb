/*
 * Pairs a state name, used in logs, with its colors and passes wallpaper color changes to those
 * colors.
 */
package com.miui.home.launcher.multiselect;

import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import android.graphics.Color;

import com.miui.home.common.utils.WallpaperUtils;

public class TopMenuState implements WallpaperColorChangedListener {
    private String mStateName;
    private TopMenuColor mTopMenuColor;

    public TopMenuState(TopMenuColor topMenuContainerColor, String stateName) {
        mStateName = stateName;
        mTopMenuColor = topMenuContainerColor;
    }

    public TopMenuColor getTopMenuColor() {
        return mTopMenuColor;
    }

    @Override
    public void onWallpaperColorChanged() {
        mTopMenuColor.onWallpaperColorChanged();
    }

    public float getImageAlphaForFolmeAnim() {
        // Turns the image color's alpha into 0 to 1. For example, alpha 51 gives 0.2.
        return Color.alpha(mTopMenuColor.getImageViewColor()) / 255f;
    }

    public String getStateName() {
        return mStateName;
    }
}
