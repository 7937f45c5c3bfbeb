/*
 * Computes and caches pixel sizes for the home screen's edit mode from dimension resources and
 * DeviceConfigs values, then serves them through getters. updateConfig fills the cached values in
 * a fixed order: top menu, then bottom entry, then the scale ratio, which reads the heights the
 * first two steps stored. Fields stay at Java's default of zero until updateConfig has run. After
 * that, they only change when it is called again, so they reflect the Context and DeviceConfigs
 * state at the latest call.
 */
package com.miui.home.common.device;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.miui.home.common.R;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.ValueUtils;

public class EditModeConfig {

    /**
     * Paddings in pixels, read from resources in calTopMenu and calBottomEntry; the vertical
     * padding is counted twice in mTopMenuHeight.
     */
    private int mTopMenuVerPadding;
    private int mTopMenuHorPadding;
    private int mBottomEntryMarginBottom;
    private int mLayoutPreviewTopMenuVerPadding;
    private int mLayoutPreviewTopMenuHorPadding;

    /**
     * Heights that calScreenScaleRatio subtracts from the screen height to find the space left for
     * the shrunk cell board.
     */
    private int mTopMenuHeight;
    private int mBottomEntryHeight;
    private int mLayoutPreviewBottomButtonGap;
    private int mBoardVerPadding;
    private int mIndicatorMarginBottom;

    /**
     * mScreenScaleRatio and mQuickEditScreenRatio are always set to the same clamped value,
     * between 0.5 and 0.92.
     */
    private float mScreenScaleRatio;
    private float mEditingAnimPivotyPatio;
    private float mQuickEditScreenRatio;

    private int mWorkspaceThumbnailWidth;
    private int mWorkspaceThumbnailHeight;

    private int mPreviewTopMenuWidth;
    private int mPreviewTopMenuHeight;

    public float getEditingAnimPivotyRatio() {
        return mEditingAnimPivotyPatio;
    }

    /**
     * Order matters: calScreenScaleRatio reads mTopMenuHeight and the bottom entry sizes, so
     * running it first would use the previous call's values or zero.
     */
    public void updateConfig(Context context) {
        calTopMenu(context);
        calBottomEntry(context);
        calScreenScaleRatio(context);

        Log.d(EditModeConfig.class.getSimpleName(),"mTopMenuVerPadding=" + mTopMenuVerPadding + ",mTopMenuHorPadding=" + mTopMenuHorPadding + ",mTopMenuHeight=" + mTopMenuHeight +
                ",mLayoutPreviewTopMenuVerPadding=" + mLayoutPreviewTopMenuVerPadding + ",mLayoutPreviewTopMenuHorPadding=" + mLayoutPreviewTopMenuHorPadding
                + ",mBoardVerPadding=" + mBoardVerPadding + ",mQuickEditScreenRatio=" + mQuickEditScreenRatio + ",mIndicatorMarginBottom=" + mIndicatorMarginBottom +
                ",mBottomEntryHeight=" + mBottomEntryHeight + ",mBottomEntryMarginBottom=" + mBottomEntryMarginBottom + ",density=" + context.getResources().getConfiguration().densityDpi);
    }

    private void calTopMenu(Context context) {
        Resources resources = context.getResources();
        // Landscape uses its own vertical padding resource; orientation is read from the current
        // Configuration at each call.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTopMenuVerPadding = resources.getDimensionPixelOffset(R.dimen.landscape_edit_mode_top_menu_padding);
        } else {
            mTopMenuVerPadding = resources.getDimensionPixelOffset(R.dimen.edit_mode_top_menu_padding);
        }
        if (DeviceConfigs.isInFoldDeviceLargeScreenMode(context)) {
            mTopMenuHorPadding = resources.getDimensionPixelOffset(R.dimen.large_edit_mode_top_menu_side_button_margin_screen_edge);
        } else {
            mTopMenuHorPadding = resources.getDimensionPixelOffset(R.dimen.edit_mode_top_menu_side_button_margin_screen_edge);
        }
        // Menu height includes padding above and below, e.g. a 100 px menu with 20 px padding
        // gives 140 px.
        mTopMenuHeight = resources.getDimensionPixelSize(R.dimen.edit_mode_top_menu_height) + mTopMenuVerPadding * 2;

        mLayoutPreviewTopMenuVerPadding = resources.getDimensionPixelOffset(R.dimen.layout_preview_top_menu_padding);
        mLayoutPreviewTopMenuHorPadding = resources.getDimensionPixelOffset(R.dimen.layout_preview_top_menu_side_button_margin_screen_edge);

        mPreviewTopMenuWidth = resources.getDimensionPixelOffset(R.dimen.layout_preview_top_menu_width);
        mPreviewTopMenuHeight = resources.getDimensionPixelOffset(R.dimen.layout_preview_top_menu_height);
    }

    private void calScreenScaleRatio(Context context) {
        calBoardPadding(context);
        // Vertical space left for the board, e.g. screen 2400 minus top margin 100, top menu 140,
        // bottom entry 200, bottom margin 60 and no board padding gives 1900.
        int titleToShrinkHeight = DeviceConfigs.getScreenHeight() - DeviceConfigs.getScreenMarginTop() - mTopMenuHeight - mBottomEntryHeight - mBottomEntryMarginBottom - mBoardVerPadding * 2;
        int cellBoardHeight = DeviceConfigs.getCellHeight() * DeviceConfigs.getCellCountY();
        int indicatorHeight = DeviceConfigs.getWorkspaceIndicatorHeight();
        // Scale that would fit board plus indicator into that space: with 6 rows of 300 px and a
        // 40 px indicator, (1900 - 40) / 1800 is about 1.03, which the clamp cuts to 0.92. The
        // upper bound also keeps 1 - ratio above zero for the division below.
        float unboundedRatio = (titleToShrinkHeight - indicatorHeight) * 1.0f / (float) cellBoardHeight;
        mScreenScaleRatio = mQuickEditScreenRatio = ValueUtils.boundToRange(unboundedRatio, 0.5f, 0.92f);

        // Half the leftover space, shared above and below the board: (1900 - 1800 * 0.92 - 40) / 2
        // = 102 px.
        int gap = (int) (((titleToShrinkHeight - cellBoardHeight * mScreenScaleRatio) - indicatorHeight) / 2);
        int shrinkScreenTopGap = gap + mBoardVerPadding;
        // Offset between where edit mode content starts, below the top menu, and where the
        // workspace's own top padding places it.
        int workspaceScreenTopDelta = DeviceConfigs.getScreenMarginTop() + mTopMenuHeight - DeviceConfigs.getWorkspacePaddingTop(context);
        int shrinkScreenCellTop = shrinkScreenTopGap - (int) ((DeviceConfigs.getWorkspaceCellPaddingTop() * mScreenScaleRatio))
                + workspaceScreenTopDelta;

        // Scaling by s around pivot p moves y = 0 to p * (1 - s), so this fraction of screen
        // height makes that point land at shrinkScreenCellTop.
        mEditingAnimPivotyPatio = (shrinkScreenCellTop) / ((1 - mScreenScaleRatio) * DeviceConfigs.getScreenHeight());

        // The indicator sits gap pixels above the bottom entry and its margin; in the example 102
        // + 200 + 60 = 362.
        mIndicatorMarginBottom = gap + mBottomEntryHeight + mBottomEntryMarginBottom;
    }

    private void calBoardPadding(Context context) {
        if (DeviceTypeUtils.isFoldDevice()) {
            // Add margin at the top and the bottom of the board. Just for the 'Fold' series device.
            mBoardVerPadding = context.getResources().getDimensionPixelOffset(R.dimen.fold_edit_mode_board_ver_padding);
        } else {
            mBoardVerPadding = 0;
        }
    }

    private void calBottomEntry(Context context) {
        Resources resources = context.getResources();
        // A bottom margin applies only with full-screen gestures and the gesture line hidden;
        // otherwise it is zero.
        if (DeviceConfigs.usingFsGesture() && !DeviceConfigs.isShowGestureLine()) {
            mBottomEntryMarginBottom = resources.getDimensionPixelSize(R.dimen.edit_mode_bottom_entry_height_gesture_bottom_margin);
        } else {
            mBottomEntryMarginBottom = 0;
        }

        // The larger entry height is used only for full-screen gestures in portrait.
        if (DeviceConfigs.usingFsGesture()
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mBottomEntryHeight = resources.getDimensionPixelSize(R.dimen.large_edit_mode_bottom_entry_height);
        } else {
            mBottomEntryHeight = resources.getDimensionPixelSize(R.dimen.edit_mode_bottom_entry_height_gesture);
        }

        if (DeviceConfigs.isInFoldDeviceLargeScreenMode(context)) {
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

    public int getPreviewTopMenuWidth() {
        return mPreviewTopMenuWidth;
    }

    public int getPreviewTopMenuHeight() {
        return mPreviewTopMenuHeight;
    }
}
