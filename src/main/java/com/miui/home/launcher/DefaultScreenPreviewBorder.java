/*
 * Draws the thumbnail border for the default screen, with a home icon that shows whether this
 * screen is the default one. Background drawing and select transitions go to a DefaultScreenBgAnim
 * built in the constructor. onFinishInflate must run before updateBackgroundType, because that
 * method uses the home icon view found during inflation. A wallpaper color change first retints
 * the home icon, then asks the animation controller to refresh its own colors.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miui.home.app.R;
import com.miui.home.launcher.anim.BackgroundType;
import com.miui.home.isolate.wallpaper.WallpaperUtil;
import com.miui.home.launcher.anim.DefaultScreenBgAnim;

/**
 * 默认屏幕缩略图
 */
public class DefaultScreenPreviewBorder extends ThumbnailContainerBorder {
    private final DefaultScreenBgAnim mSelectAnimController;
    private ImageView mHomeImageView;
    private ColorStateList mHomeImageViewColorStateList;

    public DefaultScreenPreviewBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelectAnimController = new DefaultScreenBgAnim(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mHomeImageView = findViewById(R.id.home_icon);

        // mutate() gives this view its own drawable state, so changes the controller makes to the
        // shape do not reach other views that share the same resource background. The cast
        // requires the home icon background to be a GradientDrawable.
        GradientDrawable gradientDrawable = (GradientDrawable) mHomeImageView.getBackground().mutate();
        mSelectAnimController.setmHomeIconLayoutBackgroundDrawable(gradientDrawable);
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        mSelectAnimController.drawBackground(canvas);
    }

    @Override
    public void updateBackgroundType(BackgroundType backgroundType, boolean animationEnabled) {
        // Only the DEFAULT background type marks the home icon as selected. Any other type clears
        // the selection before the controller updates the background.
        mHomeImageView.setSelected(backgroundType == BackgroundType.DEFAULT);
        mSelectAnimController.updateBackground(backgroundType, animationEnabled);
    }

    @Override
    public void onWallpaperColorChanged() {
        updateColor();
        mSelectAnimController.updateColor();
    }

    protected void updateColor() {
        // A light wallpaper selects the dark icon colors and any other wallpaper selects the light
        // ones, so the icon stays readable against the wallpaper.
        mHomeImageViewColorStateList = WallpaperUtil.hasAppliedLightWallpaper() ?
                getResources().getColorStateList(R.color.default_screen_home_icon_color_dark) :
                getResources().getColorStateList(R.color.default_screen_home_icon_color_light);
        // updateColor can run before inflation has found the icon. In that case the color list is
        // only stored.
        if (mHomeImageView != null) {
            mHomeImageView.setImageTintList(mHomeImageViewColorStateList);
        }
    }
}
