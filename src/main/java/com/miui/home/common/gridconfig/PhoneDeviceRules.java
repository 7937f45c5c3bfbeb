/*
 * Computes the phone home-screen grid: a square cell size, the row count, and the vertical space
 * left over, which the base class's calVariableValues then spreads out. With fixed rows, the cell
 * size is the smaller of the width-limited and height-limited sizes. With variable rows, the cell
 * width depends only on the column count, and rows come from the grid height available for a
 * layout type and search bar type. Grid heights subtract the top margin, top padding, indicator,
 * one hotseat row, an optional search bar, and either the navigation bar or the bottom margin. The
 * current layout comes from the LauncherLayoutType singleton and the current search type from
 * SearchBarConfig.
 */
package com.miui.home.common.gridconfig;

import android.content.Context;
import android.util.Log;

import com.miui.home.common.LauncherLayoutType;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.launchermode.ILauncherMode;
import com.miui.home.common.searchbarconfig.SearchBarConfig;

public class PhoneDeviceRules extends GridSizeCalRules {
    public PhoneDeviceRules(Context context, int deviceWidth, int deviceHeight, boolean orientation) {
        super(context, deviceWidth, deviceHeight, orientation);
        // The total side space is 3% per side of the width when orientation is true, otherwise of
        // the height, truncated to int; e.g. width 1080 gives 32.4 * 2 = 64.8, so 64. Every
        // cell-width calculation subtracts it from the screen width.
        mWorkspaceCellSideDefault = (int) (((orientation ? deviceWidth : deviceHeight) * 0.03f) * 2);
    }

    @Override
    public boolean calGridSize(Context context, int cellCountX, int cellCountY, int type, boolean isFixedRow, int updateCellXSource) {
        if (isFixedRow) {
            return calGridSizeByFixedRows(cellCountX, cellCountY, type);
        } else {
            return calGridSizeByVariable(cellCountX, type, updateCellXSource);
        }
    }

    @Override
    int calHotseatMarginBottom(int hotseatMarginBottomDefault) {
        // The bottom margin grows by mSearchBarHeight only while the large search bar is shown;
        // otherwise the default is returned unchanged.
        return hotseatMarginBottomDefault + (mShowLargeSearchBar ? mSearchBarHeight : 0);
    }

    private boolean calGridSizeByFixedRows(int cellCountX, int cellCountY, int type) {
        // Worked example: width 1080, side space 64 and 4 columns give 1016 / 4 = 254.
        int maxCellWidth = (mScreenWidth - mWorkspaceCellSideDefault) / cellCountX;
        int useGridHeight = mScreenHeight - mScreenMarginTop.getValue() - mStableWorkspaceCellPaddingTop
                - mStableIndicatorHeight.getValue() - (mShowLargeSearchBar ? mSearchBarHeight : 0)
                - (mCalGridUsingNav ? getNavigationBarHeight() : mScreenMarginBottom.getValue());
        // The height is divided by cellCountY + 1, which reserves one extra cell row for the
        // hotseat; its cells are set to the same size below.
        int maxCellHeight = useGridHeight / (cellCountY + 1);
        // Cells stay square by taking the tighter limit; e.g. a usable height of 2000 with 6 rows
        // gives 2000 / 7 = 285, so min(285, 254) = 254.
        mCellHeight = mCellWidth = Math.min(maxCellHeight, maxCellWidth);
        correctWorkspaceCellSide(cellCountX);
        mHotseatCellHeight = mHotseatCellWidth = mCellWidth;
        mCellCountY = cellCountY;
        // Subtracts the rows and the hotseat row; e.g. 2000 - 254 * 6 - 254 = 222. With
        // full-screen gestures and the navigation bar counted, the bar height minus the gesture
        // line space and line height is added back.
        int remainingHeight = useGridHeight - mCellHeight * mCellCountY - mCellWidth
                + (mCalGridUsingNav && mUsingFsGesture ? getNavigationBarHeight() - mStableGestureLineSpace - mGestureLineHeight : 0);
        return calVariableValues(remainingHeight, mStableGestureLineSpace, type);
    }

    private boolean calGridSizeByVariable(int cellCountX, int type, int updateCellXSource) {
        // Here the cell size depends only on the column count, and the row count is then fitted to
        // the height.
        mCellHeight = mCellWidth = getCellWidth(cellCountX);
        correctWorkspaceCellSide(cellCountX);
        mHotseatCellHeight = mHotseatCellWidth = mCellWidth;

        // This must run before the row count is computed, because calCellCountY reads the current
        // type that this call may initialize.
        initLayoutTypeIfNeed(updateCellXSource);

        int searchBarType = SearchBarConfig.getCurrentSearchBarType();
        // A type of -1 means the current layout type is used, both for the row count and for the
        // type passed on.
        boolean needUseCurrentType = type == -1;
        mCellCountY = needUseCurrentType ? calCellCountY() : calCellCountYWithVariableValues(type, searchBarType);
        LauncherLayoutType launcherLayoutType = LauncherLayoutType.getInstance();
        int calType = needUseCurrentType ? launcherLayoutType.getCurType() : type;
        // This height treats search types 2 and 3 as capsule for any column count, while the
        // row-count path does so only for 5 columns.
        int maxGridHeight = getCurrentGridHeightWithSearchType(searchBarType, LauncherLayoutType.getInstance().getCellXFromLayoutType(calType));
        int remainingHeight = getRemainingSpace(maxGridHeight, mCellCountY, mCellHeight);

        return calVariableValues(remainingHeight, mStableGestureLineSpace, calType);
    }

    private int calCellCountYWithGridHeightAndLayoutType(int gridHeight, int type) {
        if (mCellWidth == 0) {
            // While mCellWidth is zero, the previous row count is kept unchanged.
            return mCellCountY;
        }

        LauncherLayoutType launcherLayoutType = LauncherLayoutType.getInstance();
        int cellX = launcherLayoutType.getCellXFromLayoutType(type);
        int cellWidth = getCellWidth(cellX);
        // Floor division over a height that already excludes the hotseat row; e.g. 1800 / 254 = 7
        // rows, or 6 for type 0.
        int cellCountY = gridHeight / cellWidth;
        Log.d("PhoneDeviceRules", "calCellCountY " + gridHeight + " " + cellCountY + " " + type + " " + cellWidth);

        // layout type 0 uses one row fewer
        return cellCountY - (type == 0 ? 1 : 0);
    }

    private int calCellCountY() {
        LauncherLayoutType launcherLayoutType = LauncherLayoutType.getInstance();
        int type = launcherLayoutType.getCurType();
        return calCellCountYWithVariableValues(type, SearchBarConfig.getCurrentSearchBarType());
    }

    @Override
    public int calCellCountYWithVariableValues(int type, int seekIndicatorAndSearchType) {
        int maxGridHeight = getMaxGridHeightWithLargeSearchStatusForCalCellY(seekIndicatorAndSearchType,
                LauncherLayoutType.getInstance().getCellXFromLayoutType(type));
        return calCellCountYWithGridHeightAndLayoutType(maxGridHeight, type);
    }

    @Override
    public int calCellCountYWithSearchType(int seekIndicatorAndSearchType) {
        // The cached mCellCountY is reused for the active search type; other types are recomputed
        // with their default layout type.
        if (seekIndicatorAndSearchType == SearchBarConfig.getCurrentSearchBarType()) {
            return mCellCountY;
        }
        int type = LauncherLayoutType.getInstance().getDefaultTypeWithSearchBarStatus(seekIndicatorAndSearchType);
        return calCellCountYWithVariableValues(type, seekIndicatorAndSearchType);
    }

    private void initLayoutTypeIfNeed(int from) {
        // When the current mode reports isElderlyManMode, the layout type is left as is.
        if (ILauncherMode.Companion.getCurrentMode().isElderlyManMode()) {
            return;
        }

        // Only sources 12 and 1 act; any other value leaves the layout type untouched.
        switch (from) {
            case 12:
                LauncherLayoutType.getInstance().initTypeFromSPOnly();
                break;
            case 1:
                // Search type 0 with 4 columns selects the no-search height. The flag passed to
                // init is true when the space left after whole rows of the narrowest cells is
                // below the search bar height.
                int maxGridHeight = getMaxGridHeightWithLargeSearchStatusForCalCellY(0, 4);
                int cellWidth = getCellWidth(DeviceConfigs.getCellCountXMin());
                // A zero cell width yields 0 rows and 0 remaining space instead of a division by
                // zero, so the flag becomes true whenever mSearchBarHeight is positive.
                int calCellY = cellWidth != 0 ? maxGridHeight / cellWidth : 0;
                int remainingHeight = cellWidth != 0 ?
                        getRemainingSpace(maxGridHeight, calCellY, cellWidth) : 0;
                boolean v5d5bOrLess = remainingHeight < mSearchBarHeight;
                LauncherLayoutType.getInstance().init(v5d5bOrLess);
                break;
        }
    }

    private int getCellWidth(int cellXCount) {
        // Integer division, so cellXCount must be nonzero; e.g. (1080 - 64) / 5 = 203.
        return (mScreenWidth - mWorkspaceCellSideDefault) / cellXCount;
    }

    private int getMaxGridHeightWithLargeSearchStatusForCalCellY(int seekIndicatorAndSearchType, int cellXCount) {
        // Types 1 and 4 mean a large search bar. Types 2 and 3 use the capsule indicator height
        // only with 5 columns; every other case uses the no-search height.
        boolean isLargeSearchBar = seekIndicatorAndSearchType == 1 ||
                seekIndicatorAndSearchType == 4;
        if (cellXCount == 5 && (seekIndicatorAndSearchType == 2 ||
                seekIndicatorAndSearchType == 3)) {
            return getGridHeightWithCapsuleIndicator(cellXCount);
        }
        return isLargeSearchBar ? getGridHeightWithLargeSearch(cellXCount) : getGridHeightWithNoSearch(cellXCount);
    }

    @Override
    public int getCurrentGridHeightWithSearchType(int seekIndicatorAndSearchType, int cellXCount) {
        // Unlike the row-count variant, types 2 and 3 map to the capsule height for any column
        // count.
        boolean isLargeSearchBar = seekIndicatorAndSearchType == 1 ||
                seekIndicatorAndSearchType == 4;
        boolean isCapsuleSearchBar = seekIndicatorAndSearchType == 2
                || seekIndicatorAndSearchType == 3;
        if (isLargeSearchBar) {
            return getGridHeightWithLargeSearch(cellXCount);
        } else if (isCapsuleSearchBar) {
            return getGridHeightWithCapsuleIndicator(cellXCount);
        }
        return getGridHeightWithNoSearch(cellXCount);
    }

    private int getGridHeightWithLargeSearch(int cellXCount) {
        return getGridHeightWithSearchAndIndicator(true, mFinalSeekIndicatorHeight, cellXCount);
    }

    private int getGridHeightWithCapsuleIndicator(int cellXCount) {
        return getGridHeightWithSearchAndIndicator(false, mFinalCapsuleIndicatorHeight, cellXCount);
    }

    private int getGridHeightWithNoSearch(int cellXCount) {
        return getGridHeightWithSearchAndIndicator(false, mFinalSeekIndicatorHeight, cellXCount);
    }

    private int getGridHeightWithSearchAndIndicator(boolean isShowSearchBar, int indicatorHeight, int cellXCount) {
        int cellWidth = getCellWidth(cellXCount);
        // The cellWidth term reserves one hotseat row, and the bottom edge subtracts either the
        // navigation bar height or the bottom margin.
        return mScreenHeight - mScreenMarginTop.getValue() - mStableWorkspaceCellPaddingTop - indicatorHeight - cellWidth
                - (isShowSearchBar ? mSearchBarHeight : 0)
                - (mCalGridUsingNav ? getNavigationBarHeight() : mScreenMarginBottom.getValue());
    }

    private int getRemainingSpace(int maxGridHeight, int cellCountY, int cellWidth) {
        // In full-screen gesture mode with the navigation bar counted, the bar height minus the
        // gesture line space and line height is given back as usable space.
        return maxGridHeight - cellCountY * cellWidth
                + (mCalGridUsingNav && mUsingFsGesture ? getNavigationBarHeight() - mStableGestureLineSpace - mGestureLineHeight : 0);
    }

    @Override
    protected float getScreenTopRation() {
        // For the four-column max-rows-minus-one layout these overrides return 0.5, 0.5 and 0 in
        // place of the base class values.
        return LauncherLayoutType.getInstance().currentIsFourColsMaxRowsMinusOneLayout() ?
                0.5f : super.getScreenTopRation();
    }

    @Override
    protected float getIndicatorRation() {
        return LauncherLayoutType.getInstance().currentIsFourColsMaxRowsMinusOneLayout() ?
                0.5f : super.getIndicatorRation();
    }

    @Override
    protected float getScreenBottomRation() {
        return LauncherLayoutType.getInstance().currentIsFourColsMaxRowsMinusOneLayout() ?
                0.0f : super.getScreenBottomRation();
    }
}
