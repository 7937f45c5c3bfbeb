package com.miui.home.launcher.anim;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Background of the default-screen thumbnail: the normal thumbnail background, plus the home
 * icon's round background, which is filled in the highlight color while the screen is the
 * default one.
 */
public class DefaultScreenBgAnim extends NormalThumbnailBgAnim {
    private GradientDrawable mHomeIconLayoutBackgroundDrawable;

    public DefaultScreenBgAnim(View view) {
        super(view);
    }

    public void setmHomeIconLayoutBackgroundDrawable(GradientDrawable drawable) {
        mHomeIconLayoutBackgroundDrawable = drawable;
        updateHomeIconBackground();
    }

    @Override
    public void updateBackground(BackgroundType type, boolean enableAnim) {
        super.updateBackground(type, enableAnim);
        updateHomeIconBackground();
    }

    @Override
    public void updateColor() {
        super.updateColor();
        updateHomeIconBackground();
    }

    private void updateHomeIconBackground() {
        if (mHomeIconLayoutBackgroundDrawable != null) {
            mHomeIconLayoutBackgroundDrawable.setColor(mPreType == BackgroundType.DEFAULT
                    ? mBackgroundDragInColor : mBackgroundNormalColor);
        }
    }
}
