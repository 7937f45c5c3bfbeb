/*
 * Holds the shared state and final steps of launcher grid sizing. Subclasses implement calGridSize
 * to set the cell size, row count, dock cell size and a leftover unstable height, then call
 * calOtherValues. That method turns the leftover into workspace top padding, indicator height,
 * dock and search bar bottom margins and workspace bottom padding. Callers set margins, navigation
 * and search bar state through the update and set methods before sizing, then read results through
 * the getters. Subclasses place the dock against the search bar through calHotseatMarginBottom,
 * and can change how the leftover is split by overriding the ratio methods.
 */
package com.miui.home.launcher.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.miui.home.R;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.common.gridconfig.ChangeableValue;
import com.miui.home.launcher.common.Utilities;

public abstract class GridSizeCalRules {

    /**
     * 屏幕的最大宽度
     */
    protected int mMaxGridWidth;

    /**
     * 屏幕的最大高度
     */
    protected int mMaxGridHeight;

    /**
     * 计算格子大小时是否使用导航栏信息
     */
    protected boolean mCalGridUsingNav;

    /**
     * 是否使用全面屏手势
     */
    protected boolean mUsingFsGesture;

    /**
     * 格子尺寸
     */
    protected int mCellSize;

    /**
     * 格子与屏幕的边距
     */
    protected int mWorkspaceCellSideDefault = -1;

    /**
     * 可用的格子与屏幕的边距
     */
    protected int mWorkspaceCellSide;

    /**
     * 是否竖屏
     */
    protected boolean mPortrait;

    /**
     * 格子的纵向个数
     */
    protected int mCellCountY;

    /**
     * 底部预留长条的高度
     */
    protected int mGestureLineHeight;

    /**
     * 导航栏高度
     */
    protected int mNavigationBarHeight;

    /**
     * 老年机模式导航栏高度
     */
    protected int mElderlyNavigationBarHeight;

    /**
     * 搜索栏高度
     */
    protected int mSearchBarHeight;

    /**
     * 指示器的固定高度
     */
    protected int mStableIndicatorHeight;

    /**
     * 格子绘制区域和屏幕顶部的边距
     */
    protected ChangeableValue<Integer> mScreenMarginTop = new ChangeableValue<>(-1);

    /**
     * 屏幕底部边距
     */
    protected ChangeableValue<Integer> mScreenMarginBottom = new ChangeableValue<>(-1);

    /**
     * 屏幕起始位置到 格子之间的预留距离
     */
    protected int mStableWorkspaceCellPaddingTop;

    /**
     * Set in calVariableHeight as the stable top padding plus the variable share plus the screen
     * top margin; starts at -1.
     */
    protected ChangeableValue<Integer> mWorkspaceTopPadding = new ChangeableValue<>(-1);

    /**
     * 格子顶部的可变Padding
     */
    protected int mVariableWorkspaceCellPaddingTop;

    /**
     * dock 栏底部边距
     */
    protected ChangeableValue<Integer> mHotseatMarginBottom = new ChangeableValue<>(-1);

    /**
     * 搜索栏底部边距
     */
    protected ChangeableValue<Integer> mSearchBarMarginBottom = new ChangeableValue<>(-1);

    /**
     * 指示器索引距离dock的高度
     */
    protected ChangeableValue<Integer> mIndicatorHeightMarginBottom = new ChangeableValue<>(-1);

    /**
     * 指示器的高度
     */
    protected ChangeableValue<Integer> mIndicatorHeight = new ChangeableValue<>(-1);

    /**
     * 桌面格子标签底部和桌面底边的距离
     */
    protected ChangeableValue<Integer> mWorkspaceCellPaddingBottom = new ChangeableValue<>(-1);

    /**
     * 指示器的可变高度
     */
    protected int mVariableIndicatorHeight;

    /**
     * dock 格子高度
     */
    protected int mHotseatCellHeight;

    /**
     * dock 格子宽度
     */
    protected int mHotseatCellWidth;

    /**
     * dock 底部的可变边距
     */
    protected int mVariableHotSeatMarginBottom;

    /**
     * 底部是否显示手势提示线
     */
    protected boolean mShowGestureLine;

    protected boolean mShowSearchBar;

    /**
     * Gesture line space read from resources; outer-screen sizing both subtracts it and passes it
     * to calSearchBarMarginBottom.
     */
    protected int mStableGestureLineSpace;

    /**
     * Fixed dimensions and the SystemUiData heights are read only here and kept in fields, so a
     * resource or overlay change needs a new instance.
     */
    public GridSizeCalRules(Context context, int width, int height, boolean portrait) {
        this.mMaxGridWidth = width;
        this.mMaxGridHeight = height;
        this.mPortrait = portrait;
        Resources resources = context.getResources();
        mStableWorkspaceCellPaddingTop = resources.getDimensionPixelOffset(R.dimen.stable_workspace_top_padding);
        mStableGestureLineSpace = resources.getDimensionPixelOffset(R.dimen.stable_gesture_line_space);
        mStableIndicatorHeight = resources.getDimensionPixelOffset(R.dimen.stable_indicator_height);
        mSearchBarHeight = resources.getDimensionPixelOffset(R.dimen.search_bar_height);

        SystemUiData systemUiData = new SystemUiData(context);
        mGestureLineHeight = systemUiData.getGestureLineHeight();
        mNavigationBarHeight = systemUiData.getNavigationBarHeight();
        mElderlyNavigationBarHeight = systemUiData.getElderlyNavigationBarHeight();
    }

    public void updateScreenSize(Context context, int width, int height) {
        this.mMaxGridWidth = width;
        this.mMaxGridHeight = height;
    }

    public void updateCalGridUsingNav(boolean useNav) {
        this.mCalGridUsingNav = useNav;
    }

    public void updateShowSearchBar(boolean showSearchBar) {
        this.mShowSearchBar = showSearchBar;
    }

    public void updateUsingFsGesture(boolean useFsGesture) {
        this.mUsingFsGesture = useFsGesture;
    }

    public void updateShowGestureLine(boolean showGestureLine) {
        this.mShowGestureLine = showGestureLine;
    }

    public abstract boolean calGridSize(Context context, int cellCountX, int cellCountY, boolean isCalCellSizeByHeight);

    public int getCellHorizontalSpacing() {
        return 0;
    }

    public int getCellVerticalSpacing() {
        return 0;
    }

    public int getCellSize() {
        return mCellSize;
    }

    public int getWorkspaceCellSide() {
        return mWorkspaceCellSide;
    }

    /**
     * Sizing subtracts this margin, so it is set before calGridSize; the result of setValue is
     * handed straight back.
     */
    public boolean setScreenMarginTop(int newScreenMarginTop) {
        return mScreenMarginTop.setValue(newScreenMarginTop);
    }

    /**
     * Share of the leftover given to workspace top padding. With 0.5 here, 0.5 for the indicator
     * and 0 for the dock margin, a leftover of 300 splits 150/150/0.
     */
    protected float getScreenTopRation() {
        return 0.5F;
    }

    public int getWorkspaceCellPaddingTop() {
        return 0;
    }

    public int getWorkspacePaddingTop() {
        return mWorkspaceTopPadding.getValue();
    }

    public int getCellCountY() {
        return mCellCountY;
    }

    protected float getIndicatorRation() {
        return 0.5F;
    }

    public int getWorkspaceCellPaddingBottom() {
        return mWorkspaceCellPaddingBottom.getValue();
    }

    public int getIndicatorHeight() {
        return mIndicatorHeight.getValue();
    }

    public int getWorkspaceIndicatorMarginBottom() {
        return mIndicatorHeightMarginBottom.getValue();
    }

    public int getHotseatWidth() {
        return mHotseatCellWidth;
    }

    public int getHotseatHeight() {
        return mHotseatCellHeight;
    }

    public int getHotseatMarginBottom() {
        return mHotseatMarginBottom.getValue();
    }

    public int getSearchBarMarginBottom() {
        return mSearchBarMarginBottom.getValue();
    }

    protected float getScreenBottomRation() {
        return 0.f;
    }

    public boolean setScreenMarginBottom(int newScreenMarginBottom) {
        return mScreenMarginBottom.setValue(newScreenMarginBottom);
    }

    /**
     * Under full-screen gestures this is the gesture line height when the line is shown and 0 when
     * hidden; with button navigation it is the navigation bar height for the current mode.
     */
    public int getNavScreenMarginBottom() {
        return mUsingFsGesture ? (mShowGestureLine ? mGestureLineHeight : 0) : getNavigationBarHeight();
    }

    public int getRealScreenMarginBottom() {
        return mScreenMarginBottom.getValue();
    }

    /**
     * Reads navigation_bar_height from the framework package and from two overlay packages,
     * scaling each by the density ratio once at construction.
     */
    private static final class SystemUiData {
        private final Context mContext;
        private final int NAVIGATION_BAR_HEIGHT;
        private final int GESTURE_LINE_HEIGHT;
        private final int ELDERLY_NAVIGATION_BAR_HEIGHT;
        private final float ratio;

        public SystemUiData(Context context) {
            mContext = context;
            // Set before the init calls below, since getNavigationHeight multiplies by it.
            ratio = Utilities.getTargetAndOriginDensityRatio();
            Log.i("TargetAndOriginDensityRatio", "ratio=" + ratio);
            NAVIGATION_BAR_HEIGHT = initNavigationBarHeight();
            GESTURE_LINE_HEIGHT = initGestureLineHeight();
            ELDERLY_NAVIGATION_BAR_HEIGHT = initElderlyNavigationBarHeight();
        }

        private int initNavigationBarHeight() {
            return getNavigationHeight("/system/framework/framework-res.apk", "android");
        }

        private int initGestureLineHeight() {
            return getNavigationHeight("/product/overlay/GestureLineOverlay.apk", "com.android.systemui.gesture.line.overlay");
        }

        private int initElderlyNavigationBarHeight() {
            return getNavigationHeight("/product/overlay/ElderlyNavigationBarOverlay.apk", "com.android.systemui.navigation.bar.overlay");
        }

        /**
         * Loads the APK at the given path into a fresh AssetManager through the reflective
         * addAssetPath call. It wraps that in Resources built with the host's display metrics and
         * configuration, so the dimension resolves for the current density.
         */
        private int getNavigationHeight(String overlayApkPath, String packageName) {
            AssetManager assetManager = null;
            try {
                assetManager = AssetManager.class.newInstance();
                assetManager.getClass().getMethod("addAssetPath", String.class).invoke(assetManager, overlayApkPath);
                Resources hostResources = mContext.getResources();
                Resources res = new Resources(assetManager, hostResources.getDisplayMetrics(), hostResources.getConfiguration());
                @SuppressLint("DiscouragedApi") int resourceId = res.getIdentifier("navigation_bar_height", "dimen", packageName);
                // An id of 0 means the dimen is absent from that package, which falls through to
                // the fallback below.
                if (resourceId > 0) {
                    // Rounded after scaling, e.g. 132 × 0.9 = 118.8 gives 119.
                    return Math.round(res.getDimensionPixelSize(resourceId) * ratio);
                }
            } catch (Exception e) {
                Log.d("SystemUiData", "getNavigationHeight from = " + overlayApkPath + ",error = " + e.getMessage());
            } finally {
                // finally also runs after the return above, so the AssetManager is closed on every
                // path where it was created.
                if (assetManager != null) {
                    assetManager.close();
                }
            }
            // Used when the dimen is missing or any step throws; this value is not multiplied by
            // ratio.
            return Utilities.getNavigationBarHeight(mContext);
        }

        public int getNavigationBarHeight() {
            return NAVIGATION_BAR_HEIGHT;
        }

        public int getGestureLineHeight() {
            return GESTURE_LINE_HEIGHT;
        }

        public int getElderlyNavigationBarHeight() {
            return ELDERLY_NAVIGATION_BAR_HEIGHT;
        }
    }

    protected int getNavigationBarHeight() {
        // Elderly mode reads the height from the elderly navigation bar overlay instead of the
        // framework value.
        return LauncherModeController.isElderlyManMode() ? mElderlyNavigationBarHeight : mNavigationBarHeight;
    }

    /**
     * Centres the columns using the remainder lost to integer division: width 1080, cell 203 and 5
     * columns give (1080 - 1015) / 2 = 32.
     */
    protected void correctWorkspaceCellSide(int cellCountX) {
        int cellsWidth = mCellSize * cellCountX;
        mWorkspaceCellSide = (mMaxGridWidth - cellsWidth) / 2;
    }

    /**
     * Order matters: calVariableHeight needs the search bar margin, the indicator margin needs the
     * dock margin that calVariableHeight sets, and the bottom padding needs the indicator height.
     * Every setValue result is OR-ed into the returned flag.
     */
    public boolean calOtherValues(int unStableHeight, int stableGestureLineSpace) {
        boolean changed = calSearchBarMarginBottom(stableGestureLineSpace);
        changed |= calVariableHeight(unStableHeight);
        changed |= mIndicatorHeightMarginBottom.setValue(mHotseatMarginBottom.getValue() + mHotseatCellHeight);
        changed |= mWorkspaceCellPaddingBottom.setValue(mIndicatorHeightMarginBottom.getValue() + mIndicatorHeight.getValue());
        return changed;
    }

    /**
     * Non-zero only with nav-based sizing and full-screen gestures. It is then the gesture line
     * space, plus the gesture line height when the line is hidden: 20 + 30 = 50.
     */
    private boolean calSearchBarMarginBottom(int stableGestureLineSpace) {
        if (mCalGridUsingNav) {
            int searchBarSpace = 0;
            if (mUsingFsGesture) {
                searchBarSpace += stableGestureLineSpace;
                if (!mShowGestureLine) {
                    searchBarSpace += mGestureLineHeight;
                }
                return mSearchBarMarginBottom.setValue(searchBarSpace);
            } else {
                return mSearchBarMarginBottom.setValue(0);
            }
        } else {
            return mSearchBarMarginBottom.setValue(0);
        }
    }

    /**
     * Math.round on a float rounds halves up, so a leftover of 301 gives 151 each to top padding
     * and indicator. The dock margin goes through calHotseatMarginBottom, so the search bar margin
     * must already be set.
     */
    protected boolean calVariableHeight(int unStableHeight) {
        mVariableWorkspaceCellPaddingTop = Math.round(getScreenTopRation() * unStableHeight);
        mVariableIndicatorHeight = Math.round(getIndicatorRation() * unStableHeight);
        mVariableHotSeatMarginBottom = Math.round(unStableHeight * getScreenBottomRation());
        boolean changed = mWorkspaceTopPadding.setValue(mStableWorkspaceCellPaddingTop + mVariableWorkspaceCellPaddingTop + mScreenMarginTop.getValue());
        changed |= mIndicatorHeight.setValue(mStableIndicatorHeight + mVariableIndicatorHeight);

        changed |= mHotseatMarginBottom.setValue(calHotseatMarginBottom(mSearchBarMarginBottom.getValue()) + mVariableHotSeatMarginBottom);
        return changed;
    }

    /**
     * Receives the search bar's bottom margin and returns the dock's base bottom margin, before
     * the variable share is added.
     */
    abstract int calHotseatMarginBottom(int searchBarMarginBottom);
}
