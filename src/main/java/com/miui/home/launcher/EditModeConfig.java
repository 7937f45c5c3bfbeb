/*
 * Works out and caches the layout sizes used by the launcher's edit mode: top menu padding and
 * height, bottom entry height and margin, thumbnail sizes, and the factor and pivot used to shrink
 * the workspace. Values come from dimension resources chosen by orientation, gesture settings and
 * fold-device state, plus screen and cell metrics from DeviceConfig. updateConfig must run before
 * any getter is read, because the fields start at zero and are only filled there. The scale step
 * reads the top menu and bottom entry sizes, so it has to run after those two.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.miui.home.R;
import com.miui.home.launcher.common.Utilities;

public class EditModeConfig {
    private float mScreenScaleRatio;
    private float mQuickEditScreenRatio;
    private float mEditingAnimPivotyPatio;
    private int mTopMenuHeight;
    private int mTopMenuVerPadding;
    private int mTopMenuHorPadding;
    private int mLayoutPreviewTopMenuVerPadding;
    private int mLayoutPreviewTopMenuHorPadding;
    private int mLayoutPreviewBottomButtonGap;
    private int mBoardVerPadding;
    private int mIndicatorMarginBottom;

    private int mWorkspaceThumbnailWidth;
    private int mWorkspaceThumbnailHeight;

    private int mBottomEntryHeight;
    private int mBottomEntryMarginBottom;

    public float getEditingAnimPivotyRatio() {
        return mEditingAnimPivotyPatio;
    }

    /**
     * The order is required: calScreenScaleRatio subtracts mTopMenuHeight, mBottomEntryHeight and
     * mBottomEntryMarginBottom, so running it first would use zero or stale sizes.
     */
    public void updateConfig(Context context) {
        calTopMenu(context);
        calBottomEntry(context);
        calScreenScaleRatio(context);
        Log.d("EditModeConfig", "mTopMenuVerPadding=" + mTopMenuVerPadding
                + ",mTopMenuHorPadding=" + mTopMenuHorPadding
                + ",mTopMenuHeight=" + mTopMenuHeight
                + ",mLayoutPreviewTopMenuVerPadding=" + mLayoutPreviewTopMenuVerPadding
                + ",mLayoutPreviewTopMenuHorPadding=" + mLayoutPreviewTopMenuHorPadding
                + ",mBoardVerPadding=" + mBoardVerPadding
                + ",mQuickEditScreenRatio=" + mQuickEditScreenRatio
                + ",mIndicatorMarginBottom=" + mIndicatorMarginBottom
                + ",mBottomEntryHeight=" + mBottomEntryHeight
                + ",mBottomEntryMarginBottom=" + mBottomEntryMarginBottom
                + ",density=" + context.getResources().getConfiguration().densityDpi);
    }

    private void calTopMenu(Context context) {
        Resources resources = context.getResources();

        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTopMenuVerPadding = resources.getDimensionPixelOffset(R.dimen.landscape_edit_mode_top_menu_padding);
        } else {
            mTopMenuVerPadding = resources.getDimensionPixelOffset(R.dimen.edit_mode_top_menu_padding);
        }

        if (DeviceConfig.isInFoldDeviceLargeScreenMode(context)) {
            mTopMenuHorPadding = resources.getDimensionPixelOffset(R.dimen.large_edit_mode_top_menu_side_button_margin_screen_edge);
        } else {
            mTopMenuHorPadding = resources.getDimensionPixelOffset(R.dimen.edit_mode_top_menu_side_button_margin_screen_edge);
        }

        // The padding is counted above and below the menu, e.g. a 100px base with 10px padding
        // gives 120px.
        mTopMenuHeight = resources.getDimensionPixelSize(R.dimen.edit_mode_top_menu_height)
                + mTopMenuVerPadding * 2;
        mLayoutPreviewTopMenuVerPadding = resources.getDimensionPixelOffset(R.dimen.layout_preview_top_menu_padding);
        mLayoutPreviewTopMenuHorPadding = resources.getDimensionPixelOffset(R.dimen.layout_preview_top_menu_side_button_margin_screen_edge);
    }

    /**
     * availableSpace is the screen height left after the top margin, the top menu, the bottom
     * entry and its margin, and the board padding on both sides.
     */
    private void calScreenScaleRatio(Context context) {
        calBoardPadding(context);
        int availableSpace = DeviceConfig.getScreenHeight()
                - DeviceConfig.getScreenMarginTop()
                - mTopMenuHeight
                - mBottomEntryHeight
                - mBottomEntryMarginBottom
                - mBoardVerPadding * 2;
        int workspaceViewHeight = DeviceConfig.getCellHeight() * DeviceConfig.getCellCountY();

        int indicatorHeight = DeviceConfig.getWorkspaceIndicatorHeight();

        // This is the share of the unscaled grid height that fits in the space left after the
        // indicator, e.g. (1800 - 60) / 1500 = 1.16.
        float calcValue = (availableSpace - indicatorHeight) * 1.0f / workspaceViewHeight;
        // The value is clamped to 0.5 to 0.92, so 1.16 becomes 0.92. Because the factor never
        // exceeds 0.92, the (1 - ratio) divisor used for the pivot never drops below 0.08.
        mScreenScaleRatio = Utilities.boundToRange(calcValue, 0.5f, 0.92f);
        mQuickEditScreenRatio = mScreenScaleRatio;
        // Half of the space left over after the scaled grid and the indicator, e.g. (1800 - 1500 *
        // 0.92 - 60) / 2 = 180.
        int topBottomPadding = (int) ((availableSpace - workspaceViewHeight * mScreenScaleRatio - indicatorHeight) / 2);
        // animStartY is where the scaled grid's top should end up. It is the board padding plus
        // the leftover half, less the scaled cell top padding, shifted by the gap between the
        // edit-mode top (margin plus menu) and the normal workspace top padding.
        int animStartY = mBoardVerPadding + topBottomPadding
                - (int) (DeviceConfig.getWorkspaceCellPaddingTop() * mScreenScaleRatio)
                + (DeviceConfig.getScreenMarginTop() + mTopMenuHeight - DeviceConfig.getWorkspacePaddingTop(context));
        // Scaling by s about pivot p moves the top edge at y = 0 to p * (1 - s). Setting that
        // equal to animStartY gives p = animStartY / (1 - s), which is stored here as a fraction
        // of the screen height.
        mEditingAnimPivotyPatio = (animStartY * 1.0f)
                / ((1.0f - mScreenScaleRatio) * DeviceConfig.getScreenHeight());
        // The indicator sits above the bottom entry and its margin, plus the same leftover half
        // used on top.
        mIndicatorMarginBottom = topBottomPadding + mBottomEntryHeight + mBottomEntryMarginBottom;
    }

    /**
     * Only fold devices get vertical board padding; on other devices it is zero, so it drops out
     * of availableSpace.
     */
    private void calBoardPadding(Context context) {
        if (DeviceConfig.isFoldDevice()) {
            mBoardVerPadding = context.getResources().getDimensionPixelOffset(R.dimen.fold_edit_mode_board_ver_padding);
        } else {
            mBoardVerPadding = 0;
        }
    }

    private void calBottomEntry(Context context) {
        Resources resources = context.getResources();
        // The extra bottom margin is used only when gesture mode is on and the gesture line is
        // hidden.
        if (DeviceConfig.usingFsGesture() && !DeviceConfig.isShowGestureLine()) {
            mBottomEntryMarginBottom = resources.getDimensionPixelSize(R.dimen.edit_mode_bottom_entry_height_gesture_bottom_margin);
        } else {
            mBottomEntryMarginBottom = 0;
        }
        // In gesture mode in portrait, the large entry height is used; in every other case the
        // gesture-named dimension is used.
        if (DeviceConfig.usingFsGesture()
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
        ) {
            mBottomEntryHeight = resources.getDimensionPixelSize(R.dimen.large_edit_mode_bottom_entry_height);
        } else {
            mBottomEntryHeight = resources.getDimensionPixelSize(R.dimen.edit_mode_bottom_entry_height_gesture);
        }

        if (DeviceConfig.isInFoldDeviceLargeScreenMode(context)) {
            mWorkspaceThumbnailWidth = resources.getDimensionPixelOffset(R.dimen.large_edit_mode_thumbnail_width);
            mWorkspaceThumbnailHeight = resources.getDimensionPixelOffset(R.dimen.large_edit_mode_thumbnail_height);
        } else {
            mWorkspaceThumbnailWidth = resources.getDimensionPixelOffset(R.dimen.edit_mode_thumbnail_width);
            mWorkspaceThumbnailHeight = resources.getDimensionPixelOffset(R.dimen.edit_mode_thumbnail_height);
        }
        mLayoutPreviewBottomButtonGap = context.getResources().getDimensionPixelOffset(R.dimen.layout_preview_bottom_button_gap);
    }

    public float getScreenScaleRatio() {
        return mScreenScaleRatio;
    }

    public float getQuickEditScreenRatio() {
        return mQuickEditScreenRatio;
    }

    public int getTopMenuHorPadding() {
        return mTopMenuHorPadding;
    }

    public int getTopMenuVerPadding() {
        return mTopMenuVerPadding;
    }

    public int getLayoutPreviewTopMenuHorPadding() {
        return mLayoutPreviewTopMenuHorPadding;
    }

    public int getLayoutPreviewTopMenuVerPadding() {
        return mLayoutPreviewTopMenuVerPadding;
    }

    /**
     * Set by calScreenScaleRatio, so it depends on the bottom entry values that were current when
     * updateConfig last ran.
     */
    public int getWorkspaceIndicatorMarginBottomInEditMode() {
        return mIndicatorMarginBottom;
    }

    public int getBottomEntryHeight() {
        return mBottomEntryHeight;
    }

    public int getBottomEntryMarginBottom() {
        return mBottomEntryMarginBottom;
    }

    public int getLayoutPreviewBottomButtonGap() {
        return mLayoutPreviewBottomButtonGap;
    }

}
