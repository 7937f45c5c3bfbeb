/*
 * Sizes the home-screen grid on a foldable device, and each calGridSize call takes one of two
 * paths. The inner large screen gets side margins that are per-device fractions of the width, with
 * a portrait and a landscape variant. The outer screen gets a 3% margin and a cell size taken from
 * the width alone or from the smaller of width and height. Each path fixes a square cell,
 * recentres the columns, sizes the dock cell and takes every fixed part from the height. It then
 * passes the leftover to the base class's calOtherValues.
 */
package com.miui.home.launcher.compat;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.common.utils.GridConfigUtil;

import miui.os.Build;

public class FoldDeviceRules extends GridSizeCalRules {
    private static final String TAG = "FoldDeviceRules";

    /**
     * Set at the start of each calGridSize and read later by calHotseatMarginBottom, which the
     * base class calls from inside calOtherValues, so it reflects the screen of the latest
     * calculation.
     */
    boolean mIsLargeScreen;

    /**
     * 默认的内屏悬浮手势导航的间距,在portrait中不起作用
     */
    private final int mLandscapeInnerStableGestureLineSpace = 0;

    /**
     * 默认的竖向内屏悬浮手势导航的间距
     */
    private final int mPortraitInnerStableGestureLineSpace;

    /**
     * dock 在内屏预留的高度
     */
    private final int mDockIncreasedHeight;

    /**
     * Written by calPortraitScreen as the width times the portrait side scale; -1 until the first
     * inner portrait calculation.
     */
    private int mPortraitInnerWorkspaceCellSideDefault = -1;

    private int mLandscapeInnerWorkspaceCellSideDefault = -1;

    /**
     * 内屏格子的边距被设置为百分比 sidePercentage * maxGridWidth
     */
    private final Float mPortraitWorkspaceSideScale;
    /**
     * Landscape counterpart of the scale above; both come from the one pair looked up in the
     * constructor.
     */
    private final Float mLandscapeWorkspaceSideScale;

    /**
     * The base constructor stores the full width, which is then replaced by half of it in
     * large-screen or half split mode, e.g. 2200 becomes 1100. The side scales come from
     * GridConfigUtil, keyed by what Utilities.getMd5 returns for the bytes of Build.DEVICE.
     */
    public FoldDeviceRules(Context context, int maxGridWidth, int maxGridHeight, boolean portrait) {
        super(context, maxGridWidth, maxGridHeight, portrait);
        this.mMaxGridWidth = (DeviceConfig.isInFoldDeviceLargeScreen(context) || DeviceConfig.isInHalfSoscSplitMode()) ? maxGridWidth / 2 : maxGridWidth;

        Pair<Float, Float> innerScreenSideScale = GridConfigUtil.getInnerScreenSideScale(Utilities.getMd5(Build.DEVICE.getBytes()));
        mPortraitWorkspaceSideScale = innerScreenSideScale.first;
        mLandscapeWorkspaceSideScale = innerScreenSideScale.second;

        mPortraitInnerStableGestureLineSpace = context.getResources().getDimensionPixelOffset(R.dimen.portrait_inner_stable_gesture_lineSpace);
        mDockIncreasedHeight = context.getResources().getDimensionPixelOffset(R.dimen.dock_increased_height);
    }

    @Override
    public void updateScreenSize(Context context, int width, int height) {
        // Like the constructor, this halves in large-screen fold mode or half split mode.
        this.mMaxGridWidth = (DeviceConfig.isInFoldDeviceLargeScreen(context) || DeviceConfig.isInHalfSoscSplitMode()) ? width / 2 : width;
        this.mMaxGridHeight = height;
    }

    /**
     * When the accessibility display size is large, the requested row count is dropped and one
     * less than DeviceConfig.getCellCountYDef is used instead. Returns the changed flag from
     * calOtherValues.
     */
    @Override
    public boolean calGridSize(Context context, int cellCountX, int cellCountY, boolean isCalCellSizeByHeight) {
        mIsLargeScreen = DeviceConfig.isInFoldDeviceLargeScreenMode(context);
        if (Utilities.isAccessibilityDisplaySizeLarge()) {
            cellCountY = (DeviceConfig.getCellCountYDef() - 1);
        }
        return mIsLargeScreen ? calInnerScreen(cellCountX, cellCountY) : calExternalScreen(cellCountX, cellCountY, isCalCellSizeByHeight);
    }
    /**
     * On the inner screen the dock sits at the search bar's bottom margin. On the outer screen the
     * search bar height is added when the bar is shown, so the dock sits above the bar: margin 20
     * plus bar 100 gives 120.
     */
    @Override
    int calHotseatMarginBottom(int searchBarMarginBottom) {
        return mIsLargeScreen ? searchBarMarginBottom : searchBarMarginBottom + (mShowSearchBar ? mSearchBarHeight : 0);
    }

    private boolean calExternalScreen(int cellCountX, int cellCountY, boolean isCalCellSizeByHeight) {
        int maxGridSide = mPortrait ? mMaxGridWidth : mMaxGridHeight;
        // Three percent of the short side, truncated: 1080 wide in portrait gives 32 from 32.4.
        mWorkspaceCellSideDefault = (int) (maxGridSide * 0.03f);
        return isCalCellSizeByHeight ? calByScreenOrAndHeight(cellCountX, cellCountY) : calByScreenWidth(cellCountX, cellCountY);
    }

    private boolean calByScreenWidth(int cellCountX, int cellCountY) {
        // With width 1080, margin 32 and 4 columns, (1080 - 64) / 4 = 254;
        // correctWorkspaceCellSide then recentres the 1016 pixels of cells, giving a side of 32.
        mCellSize = (mMaxGridWidth - 2 * mWorkspaceCellSideDefault) / cellCountX;
        correctWorkspaceCellSide(cellCountX);

        setCellCountY(cellCountY);

        //格子正方形
        mHotseatCellHeight = mHotseatCellWidth = mCellSize;
        int unStableHeight = mMaxGridHeight - mScreenMarginTop.getValue()
                - mStableWorkspaceCellPaddingTop
                - mCellCountY * mCellSize
                - mStableIndicatorHeight
                - mHotseatCellHeight
                - (mShowSearchBar ? mSearchBarHeight : 0);
        // With nav-based sizing and full-screen gestures, the bottom reserves the gesture line
        // space and the gesture line height; otherwise it reserves only the screen bottom margin.
        int gestureLineSpace = (mCalGridUsingNav && mUsingFsGesture) ? mStableGestureLineSpace : 0;
        int searchBarMarginBottom = (mCalGridUsingNav && mUsingFsGesture) ? mGestureLineHeight : mScreenMarginBottom.getValue();
        unStableHeight -= gestureLineSpace;
        unStableHeight -= searchBarMarginBottom;
        return calOtherValues(unStableHeight, mStableGestureLineSpace);
    }

    private void setCellCountY(int y){
        // A new Exception is passed so each call logs its caller's stack trace.
        Log.e(TAG,"setCellCountY y = " + y, new Exception());
        mCellCountY = y;
    }

    /**
     * 由短边决定格子的大小
     */
    private boolean calByScreenOrAndHeight(int cellCountX, int cellCountY) {
        int cellWidth = (mMaxGridWidth - 2 * mWorkspaceCellSideDefault) / cellCountX;
        // Rows and the dock are not subtracted yet, because the cell size depends on this height.
        // The bottom reserves the whole navigation bar height under nav-based sizing, else the
        // screen bottom margin.
        int unStableHeight = mMaxGridHeight - mScreenMarginTop.getValue()
                - mStableWorkspaceCellPaddingTop
                - mStableIndicatorHeight
                - (mShowSearchBar ? mSearchBarHeight : 0)
                - (mCalGridUsingNav ? getNavigationBarHeight() : mScreenMarginBottom.getValue());
        // The height is split into cellCountY + 1 equal rows, the extra row being the dock. The
        // cell is the smaller of this and the width-based size: 1800 / 6 = 300 against 254 gives
        // 254.
        int cellHeight = unStableHeight / (cellCountY + 1);
        setCellCountY(cellCountY);
        mCellSize = Math.min(cellHeight, cellWidth); // 格子的大小取宽和高的最小值

        correctWorkspaceCellSide(cellCountX);

        //格子正方形
        mHotseatCellHeight = mHotseatCellWidth = mCellSize; // 格子都是正方形
        // Under gestures with nav-based sizing, the part of the navigation bar beyond the gesture
        // line space and line height goes back to the leftover, e.g. 48 - 8 - 20 = 20.
        int searchBarMarginBottom = mCalGridUsingNav ? ((mUsingFsGesture) ? (getNavigationBarHeight() - mStableGestureLineSpace - mGestureLineHeight) : 0) : 0;
        // All rows plus the dock row are taken out only now, once the final cell size is known.
        unStableHeight -= cellCountY * mCellSize + mCellSize;
        unStableHeight += searchBarMarginBottom;
        return calOtherValues(unStableHeight, mStableGestureLineSpace);
    }

    /**
     * Portrait reserves the dimension-based gesture line space. Landscape passes 0, so it reserves
     * none and the search bar margin gets no gesture space.
     */
    private boolean calInnerScreen(int cellCountX, int cellCountY) {
        return mPortrait ? calPortraitScreen(cellCountX, cellCountY, mPortraitInnerStableGestureLineSpace) : calLandscapeScreen(cellCountX, cellCountY, mLandscapeInnerStableGestureLineSpace);
    }

    private boolean calPortraitScreen(int cellCountX, int cellCountY, int realStableGestureLineSpace) {
        // The margin is the per-device scale times the width, e.g. 0.05 × 1100 = 55, leaving (1100
        // - 110) / 6 = 165 per column.
        mPortraitInnerWorkspaceCellSideDefault = (int) (mMaxGridWidth * mPortraitWorkspaceSideScale);
        mCellSize = (mMaxGridWidth - 2 * mPortraitInnerWorkspaceCellSideDefault) / cellCountX;

        correctWorkspaceCellSide(cellCountX);
        setCellCountY(cellCountY);

        //格子正方形
        mHotseatCellHeight = mHotseatCellWidth = mCellSize;
        int unStableHeight = mMaxGridHeight - mScreenMarginTop.getValue()
                - mStableWorkspaceCellPaddingTop
                - mStableIndicatorHeight
                - mHotseatCellHeight
                - cellCountY * mCellSize;
        // Unlike the outer screen, this space is reserved whenever full-screen gestures are on,
        // with or without nav-based sizing.
        unStableHeight -= mUsingFsGesture ? realStableGestureLineSpace : 0;
        int searchBarMarginBottom = (mCalGridUsingNav && mUsingFsGesture) ? mGestureLineHeight : mScreenMarginBottom.getValue();
        unStableHeight -= searchBarMarginBottom;
        return calOtherValues(unStableHeight, realStableGestureLineSpace);
    }

    private boolean calLandscapeScreen(int cellCountX, int cellCountY, int realStableGestureLineSpace) {
        mLandscapeInnerWorkspaceCellSideDefault = (int) (mMaxGridWidth * mLandscapeWorkspaceSideScale);
        mCellSize = (mMaxGridWidth - 2 * mLandscapeInnerWorkspaceCellSideDefault) / cellCountX;

        correctWorkspaceCellSide(cellCountX);
        setCellCountY(cellCountY);

        // The dock is left out here so the check below can see whether a full square dock row
        // still fits.
        int unStableHeight = mMaxGridHeight - mScreenMarginTop.getValue()
                - mStableWorkspaceCellPaddingTop
                - mStableIndicatorHeight
                - cellCountY * mCellSize;
        unStableHeight -= mUsingFsGesture ? realStableGestureLineSpace : 0;
        int searchBarMarginBottom = (mCalGridUsingNav && mUsingFsGesture) ? mGestureLineHeight : mScreenMarginBottom.getValue();
        unStableHeight -= searchBarMarginBottom;
        // 剩余空间放不下整格时压缩 dock 高度
        if ((unStableHeight - mCellSize) < 0) {
            mHotseatCellWidth = mCellSize;
            // With cell 200 and extra dock height 20 this gives 155 (135.2 + 20, truncated). If
            // only 150 is left, the dock becomes 150 tall and leaves 0 for the variable spacing.
            mHotseatCellHeight = Math.min((int) (0.676f * mCellSize + mDockIncreasedHeight), unStableHeight);
        } else {
            mHotseatCellWidth = mCellSize;
            mHotseatCellHeight = mCellSize;
        }
        unStableHeight -= mHotseatCellHeight;
        return calOtherValues(unStableHeight, realStableGestureLineSpace);
    }

}
