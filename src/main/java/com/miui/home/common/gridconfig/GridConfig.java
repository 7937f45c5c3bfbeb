/*
 * Computes and holds the home-screen grid layout for one screen size: column and row counts,
 * device and screen extents, and icon, title text and folder-preview sizes. The constructor
 * records sizes, loads column and row limits from the current launcher mode (clamping a stored
 * column preference), writes the column count to system settings, and picks fold or phone size
 * rules. Most cell, hotseat, indicator and search-bar metrics are delegated to that rules object
 * and the cached values here are only set by calGridSize. calGridSize feeds the rules fresh
 * margins and flags, recalculates per reason code, then refreshes the nested icon, text and folder
 * configs in a fixed order. The column limits are static, so every instance shares them and the
 * last one to load them wins.
 */
package com.miui.home.common.gridconfig;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.miui.home.launcher.BaseActivity;
import com.miui.home.common.CellCountXY;
import com.miui.home.common.ContextProvider;
import com.miui.home.common.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.launchermode.ILauncherMode;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.OperatorGridUtils;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.common.utils.SoscUtils;
import com.miui.home.common.utils.StatusBarUtils;
import com.miui.home.state.api.IStateCenter;
import com.miui.launcher.utils.MiuiSettingsUtils;

public class GridConfig {
    private static final String TAG = "GridConfig";
    private final IconConfig mIconConfig;
    private final FolderConfig mFolderConfig;
    private final TextSizeConfig mTextSizeConfig;
    private final GridSizeCalRules mGridSizeCalRules;
    private final int mWorkspacePaddingTopMulti;
    private final int mHotSeatsListCellWidth;
    /**
     * Static and shared across instances: each constructor and each reason-3 calGridSize
     * overwrites these from the current launcher mode, and they read -1 until the first GridConfig
     * is built.
     */
    private static int sCellCountXDef = -1;
    private static int sCellCountXMax = -1;
    private static int sCellCountXMin = -1;
    private static int sCellCountYDef = -1;
    /**
     * Stored as long side and short side regardless of orientation; the width and height getters
     * pick one according to the current orientation.
     */
    private int mDeviceMaxSize = -1;
    private int mDeviceMinSize = -1;
    private int mScreenWidth = -1;
    private int mScreenHeight = -1;
    /**
     * Raw height as passed in; mScreenHeight starts equal but calGridSize lowers it by the rules'
     * real bottom margin, so updateScreenSize compares against this value to avoid treating that
     * reduction as a size change.
     */
    private int mRealScreenHeight = -1;
    private int mScreenLongSize = -1;
    private int mScreenShortSize = -1;
    private int mStatusBarHeight;
    /**
     * Stays -1 until calGridSize runs, then holds rows times cell height.
     */
    private int mCellWorkingHeight = -1;
    private int mCellWorkingWidth = -1;
    /**
     * Stays -1 until calGridSize runs; a snapshot of the rules' hotseat height at that time.
     */
    private int mHotSeatsCellContentHeight = -1;
    /**
     * Column count chosen from mode and preferences; reason 11 in calGridSize can replace it with
     * a caller's value.
     */
    private int mCountCellX;
    private int mCountCellY;

    /**
     * Order matters: the column count must be loaded before the rules, IconConfig and
     * TextSizeConfig are built, because they receive mCountCellX. IconConfig gets this while
     * construction is still running and only stores the reference.
     */
    public GridConfig(Context context, int screenWidth, int screenHeight, int deviceWidth,
                      int deviceHeight, boolean isPortrait) {
        mDeviceMaxSize = Math.max(deviceWidth, deviceHeight);
        mDeviceMinSize = Math.min(deviceWidth, deviceHeight);
        initScreenSize(screenWidth, screenHeight);
        loadCellConfigFromController(context);
        // Every new instance writes its chosen column count to the system settings table.
        MiuiSettingsUtils.putIntToSystem(context.getContentResolver(), "miui_home_screen_columns_size", mCountCellX);

        // Fold devices always get FoldDeviceRules, whatever the orientation; both rule types
        // receive the screen size and the portrait flag.
        if (DeviceTypeUtils.isFoldDevice()) {
            mGridSizeCalRules = new FoldDeviceRules(context, screenWidth, screenHeight, isPortrait);
        } else {
            mGridSizeCalRules = new PhoneDeviceRules(context, screenWidth, screenHeight, isPortrait);
        }
        mIconConfig = new IconConfig(context, this, mCountCellX);
        mFolderConfig = new FolderConfig();
        mTextSizeConfig = new TextSizeConfig(context, mCountCellX, ILauncherMode.Companion.getCurrentMode().getShortcutTitleScale());
        mWorkspacePaddingTopMulti = context.getResources().getDimensionPixelOffset(R.dimen.workspace_padding_top_multi_window);
        mHotSeatsListCellWidth = context.getResources().getDimensionPixelSize(R.dimen.hotseats_list_content_cell_width);
        // Captured once here and refreshed at the start of every calGridSize.
        mStatusBarHeight = StatusBarUtils.getStatusBarHeight(context);
    }

    /**
     * Long and short sides are derived from the passed size, e.g. 1080 by 2400 gives long 2400 and
     * short 1080. It also resets mScreenHeight to the raw height, dropping any bottom-margin
     * reduction from an earlier calGridSize.
     */
    private void initScreenSize(int screenWidth, int screenHeight) {
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mRealScreenHeight = screenHeight;
        mScreenLongSize = Math.max(screenWidth, screenHeight);
        mScreenShortSize = Math.min(screenWidth, screenHeight);
        Log.d(TAG, "initScreenSize: mScreenWidth " + mScreenWidth + ", mScreenHeight = " + mScreenHeight
                + ",mDeviceMaxSize = " + mDeviceMaxSize + ",mDeviceMinSize = " + mDeviceMinSize);
    }

    /**
     * Updates only the device extents; screen sizes and the size rules are left untouched.
     */
    public void updateDeviceSize(int width, int height) {
        mDeviceMaxSize = Math.max(width, height);
        mDeviceMinSize = Math.min(width, height);
        Log.d(TAG, "update device size, mDeviceMaxSize = "
                + mDeviceMaxSize + ", mDeviceMinSize = " + mDeviceMinSize);
    }

    /**
     * Returns true only when the width or raw height differs from the stored one, and then pushes
     * the new size into the rules. The cached values such as cell working height and reduced
     * screen height are refreshed only by a later calGridSize.
     */
    public boolean updateScreenSize(Context context, int screenWidth, int screenHeight) {
        if (mScreenWidth != screenWidth || mRealScreenHeight != screenHeight) {
            initScreenSize(screenWidth, screenHeight);
            mGridSizeCalRules.updateScreenSize(context, mScreenWidth, mScreenHeight);
            return true;
        }
        return false;
    }

    /**
     * In elderly mode or on a fold device the mode's default column count is used and the stored
     * preference is ignored. Otherwise the preference (default when absent) is clamped to the
     * mode's range: with min 4, max 6 and a stored 7, max(4, 7) is 7 and min(6, 7) is 6, and 6 is
     * written back. Rows always take the mode default.
     */
    private void loadCellConfigFromController(Context context) {
        ILauncherMode mode = ILauncherMode.Companion.getCurrentMode();
        sCellCountXDef = mode.getCellCountXDef();
        sCellCountXMin = mode.getCellCountXMin();
        sCellCountXMax = mode.getCellCountXMax();
        sCellCountYDef = mode.getCellCountYDef();
        if (!mode.isElderlyManMode() && !DeviceTypeUtils.isFoldDevice()) {
            int cellX = PreferenceUtils.getInt(context, "pref_key_cell_x", sCellCountXDef);
            mCountCellX = Math.min(sCellCountXMax, Math.max(sCellCountXMin, cellX));
            if (cellX != mCountCellX) {
                PreferenceUtils.putInt(context, "pref_key_cell_x", mCountCellX);
            }
        } else {
            mCountCellX = sCellCountXDef;
        }
        mCountCellY = sCellCountYDef;
    }

    public int getCellCountXMin() {
        return sCellCountXMin;
    }

    public int getCellCountXMax() {
        return sCellCountXMax;
    }

    public int getCellCountXDef() {
        return sCellCountXDef;
    }

    public int getCellCountYDef() {
        return sCellCountYDef;
    }

    /**
     * Uses the global orientation from DeviceConfigs: landscape returns the long side, so a 1080
     * by 2400 device reports width 2400 in landscape and 1080 in portrait.
     */
    public int getDeviceWidth() {
        if (DeviceConfigs.isScreenOrientationLandscape()) {
            return mDeviceMaxSize;
        }
        return mDeviceMinSize;
    }

    /**
     * Same choice as getDeviceWidth but driven by the orientation in the given context's
     * configuration.
     */
    public int getDeviceWidth(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? mDeviceMaxSize : mDeviceMinSize;
    }

    public int getDeviceMaxSize() {
        return mDeviceMaxSize;
    }

    public int getDeviceMinSize() {
        return mDeviceMinSize;
    }

    /**
     * Inverse of getDeviceWidth: landscape returns the short side, portrait the long side.
     */
    public int getDeviceHeight() {
        if (DeviceConfigs.isScreenOrientationLandscape()) {
            return mDeviceMinSize;
        }
        return mDeviceMaxSize;
    }

    public int getDeviceHeight(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? mDeviceMinSize : mDeviceMaxSize;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    /**
     * After calGridSize this is the raw height minus the rules' real bottom margin; before it, the
     * raw height.
     */
    public int getScreenHeight() {
        return mScreenHeight;
    }

    public int getRealScreenHeight() {
        return mRealScreenHeight;
    }

    public int getScreenLongSize() {
        return mScreenLongSize;
    }

    public int getScreenShortSize() {
        return mScreenShortSize;
    }

    public int getStatusBarHeight() {
        return mStatusBarHeight;
    }

    public int getWorkspacePaddingTop() {
        return mGridSizeCalRules.getWorkspacePaddingTop();
    }

    public int getWorkspaceCellPaddingTop() {
        return mGridSizeCalRules.getWorkspaceCellPaddingTop();
    }

    public int getWorkspaceCellSide() {
        return mGridSizeCalRules.getWorkspaceCellSide();
    }

    public int getCellWorkingHeight() {
        return mCellWorkingHeight;
    }

    public int getCountCellX() {
        return mCountCellX;
    }

    /**
     * Starts as the mode default and is replaced by the rules' row count at the end of
     * calGridSize, which may differ from the count requested.
     */
    public int getCountCellY() {
        return mCountCellY;
    }

    public int getCellHorizontalSpacing() {
        return mGridSizeCalRules.getCellHorizontalSpacing();
    }

    public int getCellVerticalSpacing() {
        return mGridSizeCalRules.getCellVerticalSpacing();
    }

    public int getCellWidth() {
        return mGridSizeCalRules.getCellWidth();
    }

    public int getCellHeight() {
        return mGridSizeCalRules.getCellHeight();
    }

    public int getFolderCellSize() {
        return mGridSizeCalRules.getFolderCellSize();
    }

    public int getIconTopPadding() {
        return mIconConfig.getIconTopPadding();
    }

    public int getIconSize() {
        return mIconConfig.getIconSize();
    }

    public void updateIconScaleForDBUpgrade() {
        mIconConfig.updateIconScaleForDBUpgrade();
    }

    /**
     * After the icon scale changes, the folder preview size is recomputed from the DeviceConfigs
     * icon dimensions; title text size is only refitted in calGridSize.
     */
    public void setIconScale(float iconScale) {
        mIconConfig.setScale(iconScale);
        mFolderConfig.calcFolderPreviewSize();
    }

    public float getIconScale() {
        return mIconConfig.getScale();
    }

    public float getDefaultScale() {
        return mIconConfig.getDefaultScale();
    }

    public float getMaxIconScale() {
        return mIconConfig.getMaxIconScale();
    }

    public float getMinIconScale() {
        return mIconConfig.getMinIconScale();
    }

    public int getTitleLines() {
        return mIconConfig.getTitleLines();
    }

    public int getIndicatorDrawableMargin() {
        return mIconConfig.getIndicatorDrawableMargin();
    }

    /**
     * Icon size plus the padding above it; the title below is not included.
     */
    public int getApplicationIconContainerHeight() {
        return getIconSize() + getIconTopPadding();
    }

    public int getFolderPreviewWidth() {
        return mFolderConfig.getFolderPreviewWidth();
    }

    public int getFolderPreviewHeight() {
        return mFolderConfig.getFolderPreviewHeight();
    }

    public int getFolderPreviewItemPadding() {
        return mFolderConfig.getFolderPreviewItemPadding();
    }

    public int getFolderCellHeight() {
        return mFolderConfig.getFolderCellHeight();
    }

    public int getFolderCellWidth() {
        return mFolderConfig.getFolderCellWidth();
    }

    public int getTitleMarginTop() {
        return mTextSizeConfig.getTitleMarginTop();
    }

    public int getTitlePaddingSide() {
        return mTextSizeConfig.getTitlePaddingSide();
    }

    public float getTitleTextSize() {
        return mTextSizeConfig.getTitleTextSize();
    }

    public int getTextHeight() {
        return mTextSizeConfig.getTitleHeight();
    }

    public float getLayoutPreviewButtonNameTextSize() {
        return mTextSizeConfig.getLayoutPreviewButtonNameTextSize();
    }

    public int getWorkspaceCellPaddingBottom() {
        return mGridSizeCalRules.getWorkspaceCellPaddingBottom();
    }

    public int getIndicatorHeight() {
        return mGridSizeCalRules.getIndicatorHeight();
    }

    public int getWorkspaceIndicatorMarginBottom() {
        return mGridSizeCalRules.getWorkspaceIndicatorMarginBottom();
    }

    public int getHotSeatsCellListWidth() {
        return mHotSeatsListCellWidth;
    }

    /**
     * Unlike getHotSeatsCellHeight, which asks the rules each time, this returns the value copied
     * at the last calGridSize, or -1 before it.
     */
    public int getHotSeatsCellContentHeight() {
        return mHotSeatsCellContentHeight;
    }

    public int getHotSeatsCellWidth() {
        return mGridSizeCalRules.getHotseatWidth();
    }

    public int getHotSeatsCellHeight() {
        return mGridSizeCalRules.getHotseatHeight();
    }

    public int getHotseatMarginBottom() {
        return mGridSizeCalRules.getHotseatMarginBottom();
    }

    public int getSearchBarHeight() {
        return mGridSizeCalRules.getSearchBarHeight();
    }

    public int getSearchBarMarginBottom() {
        return mGridSizeCalRules.getSearchBarMarginBottom();
    }

    /**
     * Returns true when any rules update reported a change. The status bar height is refreshed
     * first because getScreenMarginTop reads it, and the rules receive gesture, margin, nav,
     * indicator and search-bar state before any grid is calculated.
     */
    public boolean calGridSize(Context context, int recalculationReason, Object params) {
        Log.d(TAG, "calGridSize reason=" + recalculationReason + ",args=" + params);
        mStatusBarHeight = StatusBarUtils.getStatusBarHeight(context);
        mGridSizeCalRules.updateUsingFsGesture(DeviceConfigs.usingFsGesture());
        mGridSizeCalRules.updateShowGestureLine(DeviceConfigs.isShowGestureLine());
        boolean isInfoChanged = mGridSizeCalRules.setScreenMarginTop(getScreenMarginTop());
        mGridSizeCalRules.updateCalGridUsingNav(!SoscUtils.isTopLayout(context));
        isInfoChanged |= mGridSizeCalRules.setScreenMarginBottom(getScreenMarginBottom(context));
        // This call also yields a change flag, folded into the result like the margin setters.
        isInfoChanged |= mGridSizeCalRules.getStableIndicatorHeight(context);
        mGridSizeCalRules.updateShowLargeSearchBar(SearchBarConfig.isShowLargeSearchBar());
        // Reasons 1, 9, 10 and 12 recalculate with the current columns and default rows, passing
        // false; reason 3 first reloads columns from mode and preferences; reason 2 recalculates
        // nothing; unknown reasons use the current columns and rows and pass true.
        switch (recalculationReason) {
            case 1:
                isInfoChanged |= mGridSizeCalRules.calGridSize(context, mCountCellX, getCellCountYDef(), false, recalculationReason);
                break;
            case 2:
                // keep the current grid, only refresh the derived values below
                break;
            case 3:
                loadCellConfigFromController(context);
                isInfoChanged |= mGridSizeCalRules.calGridSize(context, mCountCellX, this.getCellCountYDef(), false, recalculationReason);
                break;
            // Calculates for the caller's columns and writes the resulting row count back into
            // params.y, then returns at once, so this config's counts and its icon, text and
            // folder values below are not refreshed.
            case 4:
                if (params instanceof CellCountXY) {
                    CellCountXY cellCountXY = (CellCountXY) params;
                    isInfoChanged |= mGridSizeCalRules.calGridSize(context, cellCountXY.x, this.getCellCountYDef(), cellCountXY.type, false, recalculationReason);
                    cellCountXY.y = mGridSizeCalRules.getCellCountY();
                }
                return isInfoChanged;
            case 9:
            case 10:
            case 12:
                isInfoChanged |= mGridSizeCalRules.calGridSize(context, mCountCellX, this.getCellCountYDef(), false, recalculationReason);
                break;
            // Reason 11 applies the caller's exact columns and rows and adopts them as this
            // config's counts. If params is not a CellCountXY, nothing is recalculated, but the
            // derived values below are still refreshed.
            case 11:
                if (params instanceof CellCountXY) {
                    CellCountXY cellCountXY = (CellCountXY) params;
                    int cellCountX = cellCountXY.x;
                    int cellCountY = cellCountXY.y;
                    isInfoChanged |= mGridSizeCalRules.calGridSize(context, cellCountX, cellCountY, cellCountXY.type, true, recalculationReason);
                    mCountCellX = cellCountX;
                    mCountCellY = cellCountY;
                }
                break;
            default:
                isInfoChanged |= mGridSizeCalRules.calGridSize(context, mCountCellX, mCountCellY, true, recalculationReason);
        }
        // The icon config gets the new columns and cell width first, so getIconSize uses the new
        // width in the text fitting and padding steps that follow.
        mIconConfig.updateCellWidth(mCountCellX, mGridSizeCalRules.getCellWidth());
        mTextSizeConfig.setCurrentColumn(mCountCellX);
        ILauncherMode currentMode = ILauncherMode.Companion.getCurrentMode();
        // Title text is fitted against the activity when one exists, otherwise against the
        // application context.
        Context baseActivity = ContextProvider.INSTANCE.getActivity() == null ?
                ContextProvider.INSTANCE.getAppContext() : ContextProvider.INSTANCE.getActivity();
        mTextSizeConfig.setFittingTextSize(mGridSizeCalRules.getCellWidth(), mIconConfig.getScale(), baseActivity, currentMode.getShortcutTitleScale());
        // Runs after the text size is fitted; it reads cell height, text height and title margin
        // through DeviceConfigs and, for two-line operators, this config's text height.
        mIconConfig.calIconPadding();
        // For example, 4 columns of 270 px give 1080.
        mCellWorkingWidth = mCountCellX * mGridSizeCalRules.getCellWidth();
        // Uses the rules' row count, not mCountCellY, which is only updated two lines below; e.g.
        // 6 rows of 300 px give 1800.
        mCellWorkingHeight = mGridSizeCalRules.getCellCountY() * mGridSizeCalRules.getCellHeight();
        mHotSeatsCellContentHeight = mGridSizeCalRules.getHotseatHeight();
        // For example, a raw height of 2400 with a real bottom margin of 132 leaves 2268.
        mScreenHeight = mRealScreenHeight - mGridSizeCalRules.getRealScreenMarginBottom();
        mCountCellY = mGridSizeCalRules.getCellCountY();
        // Must follow the working height and row count updates above, since both are passed in.
        mFolderConfig.updateFolderConfig(getCellWorkingHeight(), getIndicatorHeight(), mCountCellY);

        Log.i(TAG, "calGridSize result "
                + " mCountCellX = " + mCountCellX
                + ", mCountCellY = " + mCountCellY
                + ",workspaceCellSide = " + mGridSizeCalRules.getWorkspaceCellSide()
                + ",screenMarginTop = " + getScreenMarginTop()
                + ",workspaceTopPadding=" + mGridSizeCalRules.getWorkspacePaddingTop()
                + ",workspaceCellPaddingTop=" + mGridSizeCalRules.getWorkspaceCellPaddingTop()
                + ",cellWidth=" + mGridSizeCalRules.getCellWidth()
                + ",cellHeight=" + mGridSizeCalRules.getCellHeight()
                + ",iconSize=" + getIconSize()
                + ",indicatorHeight=" + mGridSizeCalRules.getIndicatorHeight()
                + ",indicatorMarginBottom=" + mGridSizeCalRules.getWorkspaceIndicatorMarginBottom()
                + ",hotseatHeight=" + mGridSizeCalRules.getHotseatHeight()
                + ",hotseatMarginBottom=" + mGridSizeCalRules.getHotseatMarginBottom()
                + ",searchBarMarginBottom=" + mGridSizeCalRules.getSearchBarMarginBottom()
                + ",screenWidth=" + mScreenWidth
                + ",screenHeight=" + mScreenHeight
                + ",density=" + context.getResources().getConfiguration().densityDpi);
        return isInfoChanged;
    }


    public int calCellCountYWithVariableValues(int searchBarType, int hotseatCount) {
        return mGridSizeCalRules.calCellCountYWithVariableValues(searchBarType, hotseatCount);
    }

    public int getCurrentGridHeightWithSearchType(int searchType, int hotSeatCount) {
        return mGridSizeCalRules.getCurrentGridHeightWithSearchType(searchType, hotSeatCount);
    }

    /**
     * Multi-window is checked first and adds its extra padding, e.g. 80 + 40 = 120. In a half
     * split with the bottom layout the top margin is 0; otherwise it is the status bar height.
     */
    public int getScreenMarginTop() {
        if (DeviceConfigs.isInMultiWindowMode()) {
            return mStatusBarHeight + mWorkspacePaddingTopMulti;
        }
        if (IStateCenter.Companion.getInstance().getSoscEvent().isHalfSoscSplit() && SoscUtils.isBottomLayout()) {
            return 0;
        }
        return mStatusBarHeight;
    }

    /**
     * In a half split with the top layout there is no bottom margin; otherwise the rules supply
     * the navigation margin.
     */
    private int getScreenMarginBottom(Context context) {
        if (IStateCenter.Companion.getInstance().getSoscEvent().isHalfSoscSplit() && SoscUtils.isTopLayout(context)) {
            return 0;
        }
        return mGridSizeCalRules.getNavScreenMarginBottom();
    }

    /**
     * Applies the scale to the portrait and landscape configs held by DeviceConfigs, not
     * necessarily this instance. It does nothing if the DeviceConfigs instance is null and sets
     * neither config unless both exist.
     */
    public void resetFoldGridConfigIconScale(float scale) {
        DeviceConfigs deviceConfigs = DeviceConfigs.INSTANCE.get(ContextProvider.INSTANCE.getAppContext());
        if (deviceConfigs == null) {
            return;
        }
        GridConfig portraitGridConfig = deviceConfigs.portraitGridConfig;
        GridConfig landscapeGridConfig = deviceConfigs.landscapeGridConfig;
        if (portraitGridConfig != null && landscapeGridConfig != null) {
            portraitGridConfig.setIconScale(scale);
            landscapeGridConfig.setIconScale(scale);
        }
    }

    public int calCellCountYWithSearchType(int searchType) {
        return mGridSizeCalRules.calCellCountYWithSearchType(searchType);
    }

    /**
     * Unset sizes stay -1 and isPortrait stays false; build passes them on without checks, and
     * each build runs the full constructor, including the static limit reload and the settings
     * write.
     */
    public static final class Builder {
        private final Context context;
        private int screenWidth = -1;
        private int screenHeight = -1;
        private int deviceWidth = -1;
        private int deviceHeight = -1;
        private boolean isPortrait;

        public Builder(Context context) {
            this.context = context;
        }

        public GridConfig build() {
            return new GridConfig(context, screenWidth, screenHeight, deviceWidth, deviceHeight, isPortrait);
        }

        public Builder setScreenSize(int width, int height) {
            this.screenWidth = width;
            this.screenHeight = height;
            return this;
        }

        public Builder setDeviceSize(int width, int height) {
            this.deviceWidth = width;
            this.deviceHeight = height;
            return this;
        }

        public Builder setPortrait(boolean isPortrait) {
            this.isPortrait = isPortrait;
            return this;
        }
    }

    //folder config
    private static final class FolderConfig {
        /**
         * Preview sizes and padding are 0 until calcFolderPreviewSize runs; the folder cell sizes
         * are -1 until updateFolderConfig.
         */
        private int mFolderPreviewWidth;
        private int mFolderPreviewHeight;
        private int mFolderPreviewItemPadding;
        private int mFolderCellHeight = -1;
        private int mFolderCellWidth = -1;

        public FolderConfig() {
        }

        public int getFolderPreviewWidth() {
            return mFolderPreviewWidth;
        }

        public int getFolderPreviewHeight() {
            return mFolderPreviewHeight;
        }

        public int getFolderPreviewItemPadding() {
            return mFolderPreviewItemPadding;
        }

        public int getFolderCellHeight() {
            return mFolderCellHeight;
        }

        public int getFolderCellWidth() {
            return mFolderCellWidth;
        }

        /**
         * The preview size is computed before the cell size.
         */
        public void updateFolderConfig(int cellWorkingHeight, int indicatorHeight, int cellCountY) {
            calcFolderPreviewSize();
            calcFolderClingSize(cellWorkingHeight, indicatorHeight, cellCountY);
        }

        /**
         * Width and height scale the DeviceConfigs icon dimensions by the same factor and
         * truncate, e.g. 136 becomes 100.
         */
        private void calcFolderPreviewSize() {
            mFolderPreviewWidth = (int) (DeviceConfigs.getIconWidth() * 0.7413f);
            mFolderPreviewHeight = (int) (DeviceConfigs.getIconHeight() * 0.7413f);

            Context context = ContextProvider.INSTANCE.getActivity();
            // Without an activity the padding keeps its previous value (0 at first), though width
            // and height above are already updated.
            if (context == null) {
                Log.w(TAG, "calcFolderPreviewSize: activity context is null, skip calculation");
                return;
            }
            // The scaled padding is floored at 2 px: a 2 px resource gives 1.48, raised to 2.
            mFolderPreviewItemPadding = (int) Math.max(context.getResources().getDimensionPixelSize(R.dimen.folder_preview_item_padding) * 0.7413f, 2.0f);
        }

        private void calcFolderClingSize(int cellWorkingHeight, int indicatorHeight, int cellCountY) {
            // Width and height both take DeviceConfigs' folder cell size, so folder cells are
            // square.
            mFolderCellHeight = mFolderCellWidth = DeviceConfigs.getFolderCellSize();
        }
    }

    //icon config
    private static final class IconConfig {
        private int mIconTopPadding;
        private final IconScaleProvider mIconScaleProvider;
        private final GridConfig mGridConfig;
        private int mTitleLines;
        /**
         * Effective column count for the scale provider: 0 in no-word model, doubled in fold
         * large-screen mode. A value of 0 also selects centred padding in calIconPadding.
         */
        private int mCellCountX;
        private int mIndicatorDrawableMargin;
        private int mCellWidth;

        /**
         * For example, 4 columns in fold large-screen mode give 8, while no-word model gives 0
         * whatever the columns.
         */
        public IconConfig(Context context, GridConfig gridConfig,  int cellCountX) {
            mGridConfig = gridConfig;
            if (IStateCenter.Companion.getInstance().isNoWordModel()) {
                mCellCountX = 0;
            } else {
                mCellCountX = DeviceConfigs.isInFoldDeviceLargeScreenMode(context) ? cellCountX * 2 : cellCountX;
            }
            mIconScaleProvider = new IconScaleProvider(context, mCellCountX);
            mIndicatorDrawableMargin = context.getResources().getDimensionPixelSize(R.dimen.icon_title_drawable_padding);
        }

        /**
         * Recomputes the effective count the same way as the constructor, but the large-screen
         * doubling needs an activity, so without one the count is not doubled. The scale provider
         * is only told when the count changes; the cell width is always stored.
         */
        public void updateCellWidth(int cellCountX, int cellWidth) {
            int firstCellCount = IStateCenter.Companion.getInstance().isNoWordModel() ? 0 : cellCountX;
            BaseActivity context = ContextProvider.INSTANCE.getActivity();
            if (context != null && DeviceConfigs.isInFoldDeviceLargeScreenMode(context)) {
                firstCellCount *= 2;
            }
            if (firstCellCount != mCellCountX) {
                mCellCountX = firstCellCount;
                mIconScaleProvider.updateCellWidth(firstCellCount);
            }
            mCellWidth = cellWidth;
        }

        /**
         * Cell width times scale, truncated, e.g. 270 at 0.5 gives 135; before the first
         * updateCellWidth the width is 0, so the size is 0.
         */
        public int getIconSize() {
            return (int) (mCellWidth * mIconScaleProvider.getScale());
        }

        public int getIconTopPadding() {
            return mIconTopPadding;
        }

        /**
         * With a title, e.g. cell height 300, icon 135, one 40 px line and margin 10 give (300 -
         * 135 - 40 - 10) / 2 = 57.
         */
        private void calIconPadding() {
            if (mCellCountX == 0) {  //0字，图标垂直水平居中
                mIconTopPadding = (DeviceConfigs.getCellHeight() - getIconSize()) / 2;
            } else {
                mIconTopPadding = (DeviceConfigs.getCellHeight()
                        - getIconSize()
                        - (DeviceConfigs.getTextHeight() * calTitleLines())
                        - DeviceConfigs.getTitleMarginTop()) / 2;
            }
        }

        /**
         * Also stores the result for getTitleLines. For two-line operators the space left in the
         * cell width is divided by the title height and clamped to 1..2: width 270, icon 135,
         * margin 10 and title 40 give 125 / 40 = 3, clamped to 2.
         */
        private int calTitleLines() {
            mTitleLines = 1;
            if (OperatorGridUtils.is2LineOperators()) {
                //根据图标下方剩余空间判断标题显示1行还是2行
                int titleHeight = mGridConfig.getTextHeight();
                mTitleLines = Math.min(2, Math.max(1, (mCellWidth - getIconSize() - mGridConfig.getTitleMarginTop()) / titleHeight));
            }
            return mTitleLines;
        }

        /**
         * Holds the count from the last calIconPadding with a title; 0 before one has run.
         */
        public int getTitleLines() {
            return mTitleLines;
        }

        public void updateIconScaleForDBUpgrade() {
            mIconScaleProvider.updateIconScaleForDBUpgrade();
        }

        public float getMaxIconScale() {
            return mIconScaleProvider.getMaxIconScale();
        }

        public float getMinIconScale() {
            return mIconScaleProvider.getMinIconScale();
        }

        /**
         * The padding is recomputed because the icon size depends on the scale.
         */
        public void setScale(float scale) {
            mIconScaleProvider.setScale(scale);
            calIconPadding();
        }

        public float getScale() {
            return mIconScaleProvider.getScale();
        }

        public float getDefaultScale() {
            return mIconScaleProvider.getDefaultScale();
        }

        public int getIndicatorDrawableMargin() {
            return mIndicatorDrawableMargin;
        }
    }

}
