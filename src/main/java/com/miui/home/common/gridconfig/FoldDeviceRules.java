/*
 * Computes workspace and hotseat cell sizes for a foldable device, choosing formulas by whether
 * the large inner screen is active. The constructor and updateScreenSize halve the width on the
 * inner screen or in a half split, so every calculation works on half the display. calGridSize
 * routes to calInnerScreen, which splits into portrait and landscape with per-device side scales,
 * or to calExternalScreen, which uses width only or width and height. Each path fills the
 * inherited cell, hotseat and row-count fields, then hands the leftover vertical space to the
 * inherited calVariableValues. The mIsLargeScreen flag stored by calGridSize later drives
 * calHotseatMarginBottom, so that method reflects the most recent calGridSize call.
 */
package com.miui.home.common.gridconfig;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.miui.home.common.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.DeviceConfigUtils;
import com.miui.home.common.utils.GridConfigUtil;
import com.miui.home.common.utils.Md5Utils;
import com.miui.home.state.api.IStateCenter;

import miui.os.Build;

public class FoldDeviceRules extends GridSizeCalRules{
    private static final String TAG = "FoldDeviceRules";
    /**
     * Stays -1 until calPortraitScreen derives it from the portrait side scale.
     */
    private int mPortraitInnerWorkspaceCellSideDefault = -1;
    private final int mPortraitInnerStableGestureLineSpace;
    private int mLandscapeInnerWorkspaceCellSideDefault = -1;
    /**
     * Fixed at 0, so inner landscape layouts reserve no gesture line space even with full-screen
     * gestures.
     */
    private final int mLandscapeInnerStableGestureLineSpace = 0;
    private final int mDockIncreasedHeight;
    /**
     * Fractions of the possibly halved screen width used as each side margin on the inner screen,
     * looked up by an MD5 of the device name.
     */
    private final Float mPortraitWorkspaceSideScale;
    private final Float mLandscapeWorkspaceSideScale;
    boolean mIsLargeScreen;

    public FoldDeviceRules(Context context, int width, int height, boolean isPortrait) {
        super(context, width, height, isPortrait);
        // The superclass has already stored the full width, so it is halved in place here.
        if (DeviceConfigs.isInFoldDeviceLargeScreen(context) || IStateCenter.Companion.getInstance().getSoscEvent().isHalfSoscSplit()) {
            mScreenWidth = mScreenWidth / 2;
        }
        // first holds the portrait scale and second the landscape scale.
        Pair<Float, Float> sidePercent = GridConfigUtil.getInnerScreenSideScale(Md5Utils.getMd5(Build.DEVICE.getBytes()));
        mPortraitWorkspaceSideScale = sidePercent.first;
        mLandscapeWorkspaceSideScale = sidePercent.second;
        mPortraitInnerStableGestureLineSpace = context.getResources().getDimensionPixelOffset(R.dimen.portrait_inner_stable_gesture_lineSpace);
        mDockIncreasedHeight = context.getResources().getDimensionPixelOffset(R.dimen.dock_increased_height);
    }

    @Override
    public void updateScreenSize(Context context, int width, int height) {
        // Like the constructor, this halves for the unfolded inner screen or a half split.
        if (DeviceConfigs.isInFoldDeviceLargeScreen(context) || IStateCenter.Companion.getInstance().getSoscEvent().isHalfSoscSplit()) {
            // Derived from the passed width rather than the stored one, so repeated calls never
            // halve twice.
            mScreenWidth = width / 2;
        } else {
            mScreenWidth = width;
        }
        mScreenHeight = height;
    }

    @Override
    public boolean calGridSize(Context context, int cellCountX, int cellCountY, int stableWorkspaceCellPaddingTop, boolean shouldBelowVersionS, int hotSeatSpaceCount) {
        // Stored so that calHotseatMarginBottom follows the same branch as this calculation.
        mIsLargeScreen = DeviceConfigs.isInFoldDeviceLargeScreenMode(context);

        // A large accessibility display size overrides the caller's row count with one below the
        // default.
        if (DeviceConfigUtils.isAccessibilityDisplaySizeLarge()) {
            cellCountY = DeviceConfigs.getCellCountYDef() - 1;
        }
        if (mIsLargeScreen) {
            return calInnerScreen(cellCountX, cellCountY, stableWorkspaceCellPaddingTop);
        } else {
            return calExternalScreen(cellCountX, cellCountY, shouldBelowVersionS, stableWorkspaceCellPaddingTop);
        }
    }

    @Override
    protected boolean isSupportAutoMeasureCell(Context context, int searchType) {
        // Cells are auto-measured only on the outer screen.
        return !DeviceConfigs.isInFoldDeviceLargeScreenMode(context);
    }

    @Override
    public int calCellCountYWithVariableValues(int cellCountX, int statusHeightAnyway) {
        // Returns the count last stored by setCellCountY and ignores both arguments.
        return mCellCountY;
    }

    private boolean calExternalScreen(int cellCountX, int cellCountY, boolean shouldBelowVersionS, int hotSeatSpaceCount) {
        if (mPortrait) {
            // Side margin is 3% of width in portrait and 3% of height in landscape, e.g. 0.03 ×
            // 1080 = 32.
            mWorkspaceCellSideDefault = (int) (0.03f * mScreenWidth);
        } else {
            mWorkspaceCellSideDefault = (int) (0.03f * mScreenHeight);
        }
        if (shouldBelowVersionS) {
            return calByScreenOrAndHeight(cellCountX, cellCountY, hotSeatSpaceCount);
        }
        return calByScreenWidth(cellCountX, cellCountY, hotSeatSpaceCount);
    }
    private void setCellCountY(int cellCountY) {
        Log.e(TAG, "setCellCountY y = " + cellCountY);
        mCellCountY = cellCountY;
    }

    private boolean calByScreenWidth(int cellCountX, int cellCountY, int stableWorkspaceCellPaddingTop) {
        // Square cells fill the width minus both margins, e.g. (1080 − 2×32) / 4 = 254.
        mCellWidth = (mScreenWidth - 2 * mWorkspaceCellSideDefault) / cellCountX;
        mCellHeight = mCellWidth;
        correctWorkspaceCellSide(cellCountX);
        setCellCountY(cellCountY);
        mHotseatCellWidth = mCellWidth;
        mHotseatCellHeight = mCellWidth;

        // Height left after the top margin, padding, all rows, indicator, one hotseat row and any
        // large search bar.
        int statusHeight = mScreenHeight
                - mScreenMarginTop.getValue()
                - mStableWorkspaceCellPaddingTop
                - mCellCountY * mCellHeight
                - mStableIndicatorHeight.getValue()
                - mHotseatCellHeight
                - (mShowLargeSearchBar ? mSearchBarHeight : 0);

        // The gesture line is reserved only when both flags hold; otherwise the bottom margin is
        // used instead.
        int gestureLineSpace = (mCalGridUsingNav && mUsingFsGesture ? mStableGestureLineSpace : 0);
        int gestureHeight = mCalGridUsingNav && mUsingFsGesture ? mGestureLineHeight : mScreenMarginBottom.getValue();

        statusHeight = statusHeight - gestureLineSpace - gestureHeight;

        return calVariableValues(statusHeight, mStableGestureLineSpace, stableWorkspaceCellPaddingTop);
    }

    private boolean calByScreenOrAndHeight(int cellCountX, int cellCountY, int hotSeatSpaceCount) {
        // Width share per column before the height limit is applied.
        int cellWidth = (mScreenWidth  - 2 * mWorkspaceCellSideDefault) / cellCountX;
        int gestureHeight = mCalGridUsingNav ? getNavigationBarHeight() : mScreenMarginBottom.getValue();
        int viewsHeight = mScreenHeight - mScreenMarginTop.getValue() - mStableWorkspaceCellPaddingTop - mStableIndicatorHeight.getValue() - (mShowLargeSearchBar ? mSearchBarHeight : 0) - gestureHeight;
        // Dividing by one extra row leaves room for the hotseat.
        int cacl = viewsHeight / (cellCountY + 1);
        setCellCountY(cellCountY);
        // The cell side is the smaller of the two shares, e.g. min(2000 / 7 = 285, 254) = 254.
        int cellSide = Math.min(cacl, cellWidth);
        mCellWidth = cellSide;
        mCellHeight = cellSide;
        correctWorkspaceCellSide(cellCountX);
        mHotseatCellWidth = mCellWidth;
        mHotseatCellHeight = mCellWidth;

        // Subtracts the rows and a square hotseat whose side equals the cell width.
        int workspaceHeight = viewsHeight
                - mCellHeight * cellCountY
                - mCellWidth;
        // With full-screen gestures, the navigation bar height removed above is swapped for
        // gesture line space plus line height.
        if (mCalGridUsingNav && mUsingFsGesture) {
            workspaceHeight += getNavigationBarHeight();
            workspaceHeight -= mStableGestureLineSpace + mGestureLineHeight;
        }
        return calVariableValues(workspaceHeight, mStableGestureLineSpace, hotSeatSpaceCount);
    }

    private boolean calInnerScreen(int cellCountX, int cellCountY, int stableWorkspaceCellPaddingTop) {
        if (mPortrait) {
            // Only the portrait path gets the resource-based gesture line space; the landscape
            // field is 0.
            return calPortraitScreen(cellCountX, cellCountY, mPortraitInnerStableGestureLineSpace, stableWorkspaceCellPaddingTop);
        } else {
            return calLandscapeScreen(cellCountX, cellCountY, mLandscapeInnerStableGestureLineSpace, stableWorkspaceCellPaddingTop);
        }
    }

    private boolean calPortraitScreen(int cellCountX, int cellCountY, int gestureLineSpace, int stableWorkspaceCellPaddingTop) {
        // Margin scales the halved width, e.g. 1000 × 0.05 = 50, giving cells of (1000 − 100) /
        // cellCountX.
        mPortraitInnerWorkspaceCellSideDefault = (int) (mScreenWidth * mPortraitWorkspaceSideScale);
        mCellWidth = (mScreenWidth - 2 * mPortraitInnerWorkspaceCellSideDefault) / cellCountX;
        mCellHeight = mCellWidth;
        correctWorkspaceCellSide(cellCountX);
        setCellCountY(cellCountY);

        mHotseatCellWidth = mCellWidth;
        mHotseatCellHeight = mCellWidth;

        // Unlike the outer-screen paths, no search bar height is subtracted here.
        int statusHeight = mScreenHeight
                - mScreenMarginTop.getValue()
                - mStableWorkspaceCellPaddingTop
                - mStableIndicatorHeight.getValue()

                - mHotseatCellHeight
                - cellCountY * mCellHeight;

        // Gesture line space is subtracted for full-screen gestures even when mCalGridUsingNav is
        // false.
        int gestureHeight = mUsingFsGesture ? gestureLineSpace : 0;
        int gestureLineHeight = mCalGridUsingNav && mUsingFsGesture ? mGestureLineHeight : mScreenMarginBottom.getValue();
        return calVariableValues(statusHeight - gestureHeight - gestureLineHeight, gestureLineSpace, stableWorkspaceCellPaddingTop);
    }

    /**
     * 巨幕横屏时的网格大小计算
     */
    private boolean calLandscapeScreen(int cellCountX, int cellCountY, int gestureLineSpace, int stableWorkspaceCellPaddingTop) {
        mLandscapeInnerWorkspaceCellSideDefault = (int) (mScreenWidth * mLandscapeWorkspaceSideScale);
        mCellWidth = (mScreenWidth - 2 * mLandscapeInnerWorkspaceCellSideDefault) / cellCountX;
        mCellHeight = mCellWidth;
        correctWorkspaceCellSide(cellCountX);
        setCellCountY(cellCountY);

        // The hotseat is left out here because its height is chosen below from what remains.
        int statusHeight = mScreenHeight
                - mScreenMarginTop.getValue()
                - mStableWorkspaceCellPaddingTop
                - mStableIndicatorHeight.getValue()
                - cellCountY * mCellHeight;

        int gestureHeight = mUsingFsGesture ? gestureLineSpace : 0;
        int gestureLineHeight = mCalGridUsingNav && mUsingFsGesture ? mGestureLineHeight : mScreenMarginBottom.getValue();
        statusHeight = statusHeight - gestureHeight - gestureLineHeight;

        // When less than one cell height remains, the hotseat shrinks to min(dock increase + 0.676
        // × cell, remaining), e.g. min(40 + 135, 150) = 150 for a 200 px cell.
        if (statusHeight - mCellHeight < 0) {
            mHotseatCellWidth = mCellWidth;
            mHotseatCellHeight = Math.min((int) (mDockIncreasedHeight + 0.676f * mCellHeight), statusHeight);
        } else {
            mHotseatCellWidth = mCellWidth;
            mHotseatCellHeight = mCellWidth;
        }

        // Subtracts whichever hotseat height was chosen, which may leave zero.
        statusHeight = statusHeight - mHotseatCellHeight;
        return calVariableValues(statusHeight, gestureLineSpace, stableWorkspaceCellPaddingTop);
    }

    @Override
    public int getCurrentGridHeightWithSearchType(int mCellCountX, int mSearchBarHeightType) {
        // Uses the hotseat width, which equals the height except when inner landscape shrinks the
        // height; both parameters are ignored.
        int workspaceHeight = mScreenHeight
                - mScreenMarginTop.getValue()
                - mStableWorkspaceCellPaddingTop
                - mStableIndicatorHeight.getValue()
                - mHotseatCellWidth
                - (mShowLargeSearchBar ? mSearchBarHeight : 0);
        int gestureLineSpace = mCalGridUsingNav && mUsingFsGesture ? mStableGestureLineSpace : 0;
        int gestureHeight = mCalGridUsingNav && mUsingFsGesture ? mGestureLineHeight : mScreenMarginBottom.getValue();
        return workspaceHeight - gestureLineSpace - gestureHeight;
    }

    @Override
    int calHotseatMarginBottom(int hotSeatSpaceCount) {
        // On the inner screen the search bar height is not added to the margin.
        if (mIsLargeScreen) {
            return hotSeatSpaceCount;
        } else {
            return hotSeatSpaceCount + (mShowLargeSearchBar ? mSearchBarHeight : 0);
        }
    }
}
