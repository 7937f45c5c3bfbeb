/*
 * Animates a workspace thumbnail's background colour between drag and selection states on fold
 * devices, and hands other devices to the parent animation. updateBackground records the requested
 * type, sets the controller's start and end colours from the previous and requested types, and
 * starts a 400 ms animator. mPreType then holds the shown type, so a repeat of the same type is
 * skipped. initColor chooses colour sets by wallpaper brightness, and scaling runs only while
 * either type is DRAGGING_IN.
 */
package com.miui.home.launcher.anim;

import android.content.res.Resources;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.common.utils.WallpaperUtils;

public class FoldThumbnailBgAnim extends NormalThumbnailBgAnim {

    private int mFoldBackgroundSelectColor;

    private int mFoldBackgroundNotDragingColor;

    /**
     * Target type of the latest request; updateTargetScale checks it together with mPreType.
     */
    private BackgroundType mCurrtype;
    public FoldThumbnailBgAnim(View targetView) {
        super(targetView);

        mBackgroundAnimator.setDuration(400);
    }

    @Override
    public void updateBackground(BackgroundType type, boolean animate) {
        if (mPreType == type) {
            // do nothing, If the background is consistent with the current, the background cannot be set repeatedly，
            return;
        }
        // Recorded before the fold check, so updateTargetScale sees the requested type on every
        // device.
        mCurrtype = type;
        if (!DeviceConfig.isFoldDevice()) {
            super.updateBackground(type, animate);
            return;
        }
        // For example, NORMAL to DRAGGING fades from the normal colour to the fold select colour.
        mBackgroundController.updateStartEndColor(getBackgroundTypeColor(mPreType), getBackgroundTypeColor(mCurrtype));
        mBackgroundAnimator.start();
        // Updated only after the animator starts, so the start colour above comes from the type
        // shown before this call.
        mPreType = type;
    }

    @Override
    protected int getBackgroundTypeColor(BackgroundType type) {
        switch (type) {
            case NORMAL: return mBackgroundNormalColor;

            case SELECT:
            case DRAGGING:
                return mFoldBackgroundSelectColor;
            case DRAGGING_IN: return mBackgroundDragInColor;

            case NOT_DRAGGING: return mFoldBackgroundNotDragingColor;
        }
        // Any type without a case above falls back to the normal colour.
        return mBackgroundNormalColor;
    }


    @Override
    public void updateTargetScale(float value) {
        if (mCurrtype == BackgroundType.DRAGGING_IN || mPreType == BackgroundType.DRAGGING_IN) {
            super.updateTargetScale(value);
        }
    }

    @Override
    protected void initColor() {
        // Parent colours load first; this method then replaces the normal colour and does not set
        // the drag-in colour.
        super.initColor();

        Resources resources = mTargetView.getResources();
        // A light wallpaper selects the dark colour set.
        if (WallpaperUtils.hasAppliedLightWallpaper()) {


            mBackgroundNormalColor = resources.getColor(R.color.fold_edit_mode_workspace_thumbnail_background_normal_color_dark);
            mFoldBackgroundSelectColor = resources.getColor(R.color.fold_edit_mode_workspace_thumbnail_background_select_color_dark);

            mFoldBackgroundNotDragingColor = resources.getColor(R.color.fold_edit_mode_workspace_thumbnail_background_not_draging_color_dark);
        } else {


            mBackgroundNormalColor = resources.getColor(R.color.fold_edit_mode_workspace_thumbnail_background_normal_color);
            mFoldBackgroundSelectColor = resources.getColor(R.color.fold_edit_mode_workspace_thumbnail_background_select_color);

            mFoldBackgroundNotDragingColor = resources.getColor(R.color.fold_edit_mode_workspace_thumbnail_background_not_draging_color);
        }
    }
}
