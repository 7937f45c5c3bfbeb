/*
 * Holds the launcher's grid geometry for one screen size and orientation. It keeps the screen and
 * device dimensions and the cell counts. Layout metrics come from a fold or phone rule object,
 * with helper objects for icons, folders and titles. Instances start from the constructor or
 * Builder, and sizes can later be refreshed with updateScreenSize and updateDeviceSize.
 * calGridSize then recomputes everything in a fixed order: it feeds margins to the rules, runs the
 * grid calculation, and only afterwards derives icon size, text size, icon padding, working area
 * and folder sizes. The static cell-count limits are shared by every instance.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.miui.home.R;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.common.PreferenceUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.compat.FoldDeviceRules;
import com.miui.home.launcher.compat.GridSizeCalRules;
import com.miui.home.launcher.compat.IconScaleProvider;
import com.miui.home.launcher.compat.LauncherCellCount;
import com.miui.home.launcher.compat.PhoneDeviceRules;
import com.miui.home.launcher.util.OperatorGridUtils;
import com.miui.home.launcher.util.SoscUtils;
import com.miui.launcher.utils.MiuiSettingsUtils;

public class GridConfig {
    private static final String TAG = "GridConfig";
    /**
     * Scale factor applied to icon width, icon height and item padding to get folder preview
     * sizes.
     */
    private static final float FOLDER_TEXT_ADJUFMENT = 0.7413f;
    /**
     * Static, so each call to loadCellConfigFromController on any instance overwrites these limits
     * for all instances. They stay -1 until the first instance is constructed.
     */
    private static int sCellCountXDef = -1;
    private static int sCellCountXMin = -1;
    private static int sCellCountXMax = -1;
    private static int sCellCountYDef = -1;

    /**
     * The device max and min sizes are the sides of the device, sorted by length rather than by
     * orientation. They are mapped back to width and height per orientation by the getters.
     */
    private int mDeviceMaxSize = -1;
    private int mDeviceMinSize = -1;
    private int mScreenWidth = -1;
    private int mScreenHeight = -1;
    /**
     * Keeps the unreduced screen height, while mScreenHeight is lowered by the bottom margin in
     * calGridSize.
     */
    private int mRealScreenHeight = -1;

    private int mScreenLongSize = -1;
    private int mScreenShortSize = -1;
    /**
     * These stay -1 until the first calGridSize call.
     */
    private int mCellWorkingHeight = -1;
    private int mCellWorkingWidth = -1;

    private int mHotSeatsCellContentHeight = -1;
    private int mStatusBarHeight;
    private int mCountCellX;
    private int mCountCellY;

    private final int mWorkspacePaddingTopMulti;
    private final int mHotSeatsListCellWidth;
    private final IconConfig mIconConfig;
    private final FolderConfig mFolderConfig;
    private final GridSizeCalRules mGridSizeCalRules;
    private final TextSizeConfig mTextSizeConfig;

    /**
     * Collects constructor arguments. Any size left unset is passed as -1, and portrait defaults
     * to false.
     */
    static final class Builder {
        private final Context context;
        private int screenWidth = -1;
        private int screenHeight = -1;
        private int deviceWidth = -1;
        private int deviceHeight = -1;
        private boolean portrait;

        public Builder(Context context) {
            this.context = context;
        }

        public GridConfig build() {
            return new GridConfig(context, screenWidth, screenHeight, deviceWidth, deviceHeight, portrait);
        }

        public Builder setScreenSize(int screenWidth, int screenHeight) {
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            return this;
        }

        public Builder setDeviceSize(int deviceWidth, int deviceHeight) {
            this.deviceWidth = deviceWidth;
            this.deviceHeight = deviceHeight;
            return this;
        }

        public Builder setPortrait(boolean portrait) {
            this.portrait = portrait;
            return this;
        }
    }

    /**
     * The device sizes are stored first so that initScreenSize can log them. Cell counts are
     * loaded before IconConfig and TextSizeConfig are built because both take mCountCellX. The
     * chosen column count is also written to the system setting "miui_home_screen_columns_size".
     * Derived sizes such as cell working height are not computed here; calGridSize must run before
     * they are meaningful.
     */
    public GridConfig(Context context, int screenWidth, int screenHeight,
                       int deviceWidth, int deviceHeight, boolean portrait) {
        mDeviceMaxSize = Math.max(deviceWidth, deviceHeight);
        mDeviceMinSize = Math.min(deviceWidth, deviceHeight);
        initScreenSize(screenWidth, screenHeight);
        loadCellConfigFromController(context);
        MiuiSettingsUtils.putIntToSystem(context.getContentResolver(),
                "miui_home_screen_columns_size", mCountCellX);
        // Picks the rule set by device type. Every grid metric getter below delegates to this
        // object.
        mGridSizeCalRules = DeviceConfig.isFoldDevice()
                ? new FoldDeviceRules(context, screenWidth, screenHeight, portrait)
                : new PhoneDeviceRules(context, screenWidth, screenHeight, portrait);
        mIconConfig = new IconConfig(context, this, mCountCellX);
        mFolderConfig = new FolderConfig(context);
        mTextSizeConfig = new TextSizeConfig(context, mCountCellX);
        mWorkspacePaddingTopMulti = context.getResources().getDimensionPixelOffset(R.dimen.workspace_padding_top_multi_window);
        mHotSeatsListCellWidth = context.getResources().getDimensionPixelSize(R.dimen.hotseats_list_content_cell_width);
        mStatusBarHeight = Utilities.getStatusBarHeight(context);
    }

    /**
     * Resets mScreenHeight to the raw height. It stays raw until the next calGridSize subtracts
     * the bottom margin.
     */
    private void initScreenSize(int screenWidth, int screenHeight) {
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mRealScreenHeight = screenHeight;
        mScreenLongSize = Math.max(mScreenWidth, mScreenHeight);
        mScreenShortSize = Math.min(mScreenWidth, mScreenHeight);
        Log.d(TAG, "initScreenSize: mScreenWidth " + mScreenWidth
                + ", mScreenHeight = " + mScreenHeight
                + ",mDeviceMaxSize = " + mDeviceMaxSize
                + ",mDeviceMinSize = " + mDeviceMinSize);
    }

    public void updateDeviceSize(int width, int height) {
        mDeviceMaxSize = Math.max(width, height);
        mDeviceMinSize = Math.min(width, height);
        Log.d(TAG, "update device size, mDeviceMaxSize = " + mDeviceMaxSize
                + ", mDeviceMinSize = " + mDeviceMinSize);
    }

    /**
     * Compares against mRealScreenHeight, not mScreenHeight, because calGridSize lowers
     * mScreenHeight. For a real height of 2400 and a bottom margin of 100, mScreenHeight becomes
     * 2300, yet updateScreenSize(w, 2400) still returns false. Returning true means sizes changed,
     * and callers then need a new calGridSize.
     */
    public boolean updateScreenSize(Context context, int width, int height) {
        if (mScreenWidth == width && mRealScreenHeight == height) {
            return false;
        }
        initScreenSize(width, height);
        mGridSizeCalRules.updateScreenSize(context, mScreenWidth, mScreenHeight);
        return true;
    }

    /**
     * Reads the column and row limits of the current launcher mode into the shared static fields.
     * In elderly mode or on fold devices the default column count is used as is. Otherwise the
     * saved preference is clamped into [min, max], and a clamped value is written back. For
     * example, with min 4, max 6 and a stored 7, the result is 6 and the preference becomes 6.
     * Rows always start at the mode default.
     */
    private void loadCellConfigFromController(Context context) {
        LauncherMode mode = LauncherModeController.getCurrentMode();
        LauncherCellCount launcherCellCount = mode.getLauncherCellCountInstance();
        sCellCountXDef = launcherCellCount.getCellCountXDef();
        sCellCountXMin = launcherCellCount.getCellCountXMin();
        sCellCountXMax = launcherCellCount.getCellCountXMax();
        sCellCountYDef = launcherCellCount.getCellCountYDef();

        if ((LauncherModeController.isElderlyManMode(mode)
                || DeviceConfig.isFoldDevice())) {
            mCountCellX = sCellCountXDef;
        } else {
            int pref_x = PreferenceUtils.getInt(context, "pref_key_cell_x", sCellCountXDef);
            int val = Math.min(sCellCountXMax, Math.max(sCellCountXMin, pref_x));
            mCountCellX = val;
            if (pref_x != val) {
                PreferenceUtils.putInt(context, "pref_key_cell_x", val);
            }
        }
        mCountCellY = sCellCountYDef;
    }

    public int getCellCountXMin() {
        return sCellCountXMin;
    }

    public int getCellCountXDef() {
        return sCellCountXDef;
    }

    public int getCellCountYDef() {
        return sCellCountYDef;
    }

    /**
     * Uses the global orientation, while the Context overload below reads orientation from the
     * given Context's configuration. On a 1080x2400 device, landscape gives 2400 and portrait
     * gives 1080.
     */
    public int getDeviceWidth() {
        return DeviceConfig.isScreenOrientationLandscape() ? mDeviceMaxSize : mDeviceMinSize;
    }

    public int getDeviceWidth(Context context) {
        boolean isLandScape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        return isLandScape ? mDeviceMaxSize : mDeviceMinSize;
    }

    public int getDeviceMaxSize() {
        return mDeviceMaxSize;
    }

    public int getDeviceMinSize() {
        return mDeviceMinSize;
    }

    public int getDeviceHeight() {
        return DeviceConfig.isScreenOrientationLandscape() ? mDeviceMinSize : mDeviceMaxSize;
    }

    public int getDeviceHeight(Context context) {
        boolean isLandScape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        return isLandScape ? mDeviceMinSize : mDeviceMaxSize;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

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

    public int getCountCellY() {
        return mCountCellY;
    }

    public int getCellHorizontalSpacing() {
        return mGridSizeCalRules.getCellHorizontalSpacing();
    }

    public int getCellVerticalSpacing() {
        return mGridSizeCalRules.getCellVerticalSpacing();
    }

    /**
     * Width and height both come from getCellSize, so cells are square.
     */
    public int getCellWidth() {
        return mGridSizeCalRules.getCellSize();
    }

    public int getCellHeight() {
        return mGridSizeCalRules.getCellSize();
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

    public void setIconScale(float scale) {
        mIconConfig.setScale(scale);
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
     * Icon plus its top padding. The title below is not included.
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

    public int getSearchBarMarginBottom() {
        return mGridSizeCalRules.getSearchBarMarginBottom();
    }

    /**
     * The common steps below always run first. They refresh the status bar height, gesture and
     * navigation flags, top and bottom margins, and search bar visibility. Each rule call that
     * returns a boolean is ORed into ret, so ret is true if any of them reported true. calMode
     * then selects the grid calculation. Mode 2 skips it but still refreshes derived sizes, mode 3
     * reloads cell counts from the current mode first, and modes 1, 3, 9 and 10 use the default
     * row count. Mode 11 and the default case pass true as the last argument.
     */
    public boolean calGridSize(Context context, int calMode, Object params) {
        Log.d(TAG, "calGridSize reason=" + calMode + ",args=" + params);
        boolean ret = false;
        mStatusBarHeight = Utilities.getStatusBarHeight(context);
        mGridSizeCalRules.updateUsingFsGesture(DeviceConfig.usingFsGesture());
        mGridSizeCalRules.updateShowGestureLine(DeviceConfig.isShowGestureLine());
        ret |= mGridSizeCalRules.setScreenMarginTop(getScreenMarginTop());
        // Navigation is considered for the grid unless the launcher sits in the top half of a
        // split layout.
        mGridSizeCalRules.updateCalGridUsingNav(!SoscUtils.isTopLayout(context));
        ret |= mGridSizeCalRules.setScreenMarginBottom(getScreenMarginBottom(context));
        mGridSizeCalRules.updateShowSearchBar(DeviceConfig.isShowSearchBar());

        switch (calMode) {
            case 1:
                ret |= mGridSizeCalRules.calGridSize(context, mCountCellX, getCellCountYDef(), false);
                break;
            case 2:
                break;
            case 3:
                loadCellConfigFromController(context);
                ret |= mGridSizeCalRules.calGridSize(context, mCountCellX, getCellCountYDef(), false);
                break;
            // Computes a layout for the requested column count without adopting it. The resulting
            // row count is written back into params.y for the caller. This instance's cell counts
            // and its icon, text and folder sizes are left as they were. If params is not a
            // CellCountXY, only the margin updates above have run.
            case 4: {
                if (params instanceof com.miui.home.common.CellCountXY) {
                    com.miui.home.common.CellCountXY cellCountXY = (com.miui.home.common.CellCountXY) params;
                    DeviceConfig.getLauncherLayoutType().updateType(cellCountXY.type);
                    ret |= mGridSizeCalRules.calGridSize(context, cellCountXY.x, getCellCountYDef(), false);
                    cellCountXY.y = mGridSizeCalRules.getCellCountY(); // update cellCountY
                }
                // returns without updating icon, text and folder config
                return ret;
            }
            case 9:
            case 10:
                ret |= mGridSizeCalRules.calGridSize(context, mCountCellX, getCellCountYDef(), false);
                break;
            // Applies an explicit column and row count and adopts it. If params is not a
            // CellCountXY, no grid calculation runs, but the derived sizes below are still
            // refreshed with the current counts.
            case 11: {
                if (params instanceof com.miui.home.common.CellCountXY) {
                    com.miui.home.common.CellCountXY cellCountXY = (com.miui.home.common.CellCountXY) params;
                    final int x = cellCountXY.x;
                    final int y = cellCountXY.y;
                    DeviceConfig.getLauncherLayoutType().updateType(cellCountXY.type);
                    ret |= mGridSizeCalRules.calGridSize(context, x, y, true);
                    mCountCellX = x;
                    mCountCellY = y;
                }
                break;
            }
            default:
                ret |= mGridSizeCalRules.calGridSize(context, mCountCellX, mCountCellY, true);
                break;
        }
        // Order matters here. The icon config needs the new cell size before the text size can be
        // fitted to it. Icon padding is computed last because it subtracts title height and margin
        // from the TextSizeConfig just updated.
        mIconConfig.updateCellSize(mCountCellX, mGridSizeCalRules.getCellSize());
        mTextSizeConfig.setCurrentColumn(mCountCellX);
        mTextSizeConfig.setFittingTextSize(mGridSizeCalRules.getCellSize(), mIconConfig.getScale());
        mIconConfig.calIconPadding();

        // With 4 columns of 250 pixels, the working width is 1000.
        mCellWorkingWidth = mCountCellX * mGridSizeCalRules.getCellSize();
        mCellWorkingHeight = mGridSizeCalRules.getCellCountY() * mGridSizeCalRules.getCellSize();
        mHotSeatsCellContentHeight = mGridSizeCalRules.getHotseatHeight();
        // Reduces the usable screen height by the bottom margin the rules actually applied.
        // mRealScreenHeight keeps the raw value.
        mScreenHeight = mRealScreenHeight - mGridSizeCalRules.getRealScreenMarginBottom();
        // Rows are taken back from the rules, which may differ from the count that was requested.
        mCountCellY = mGridSizeCalRules.getCellCountY();
        mFolderConfig.updateFolderConfig(getCellWorkingHeight(), getIndicatorHeight(), mCountCellY);
        Log.i(TAG, ("calGridSize result  mCountCellX = " + mCountCellX
                + ", mCountCellY = " + mCountCellY
                + ",workspaceCellSide = " + mGridSizeCalRules.getWorkspaceCellSide()
                + ",screenMarginTop = " + getScreenMarginTop()
                + ",workspaceTopPadding=" + mGridSizeCalRules.getWorkspacePaddingTop()
                + ",workspaceCellPaddingTop=" + mGridSizeCalRules.getWorkspaceCellPaddingTop()
                + ",cellSize=" + mGridSizeCalRules.getCellSize()
                + ",iconSize=" + getIconSize()
                + ",indicatorHeight=" + mGridSizeCalRules.getIndicatorHeight()
                + ",indicatorMarginBottom=" + mGridSizeCalRules.getWorkspaceIndicatorMarginBottom()
                + ",hotseatHeight=" + mGridSizeCalRules.getHotseatHeight()
                + ",hotseatMarginBottom=" + mGridSizeCalRules.getHotseatMarginBottom()
                + ",searchBarMarginBottom=" + mGridSizeCalRules.getSearchBarMarginBottom()
                + ",screenWidth=" + mScreenWidth
                + ",screenHeight=" + mScreenHeight
                + ",density=" + context.getResources().getConfiguration().densityDpi));
        return ret;
    }

    /**
     * In multi-window mode, extra top padding is added below the status bar. In the bottom half of
     * a split layout there is no status bar margin at all.
     */
    public int getScreenMarginTop() {
        if (DeviceConfig.isInMultiWindowMode()) {
            return mStatusBarHeight + mWorkspacePaddingTopMulti;
        } else if (DeviceConfig.isInHalfSoscSplitMode() && SoscUtils.isBottomLayout()) {
            return 0;
        } else {
            return mStatusBarHeight;
        }
    }

    /**
     * The top half of a split layout needs no bottom margin. Otherwise the rules supply the
     * navigation margin.
     */
    private int getScreenMarginBottom(Context context) {
        if (DeviceConfig.isInHalfSoscSplitMode() && SoscUtils.isTopLayout(context)) {
            return 0;
        } else {
            return mGridSizeCalRules.getNavScreenMarginBottom();
        }
    }

    /**
     * Applies the scale to both the portrait and landscape configs held by DeviceConfig, not to
     * this instance directly. Nothing happens if DeviceConfig or either of those configs is null.
     */
    public void resetFoldGridConfigIconScale(float scale) {
        final DeviceConfig deviceConfig = DeviceConfig.INSTANCE.get(Application.getInstance());
        if (null == deviceConfig) {
            return;
        }
        final GridConfig portraitConfig = deviceConfig.portraitGridConfig;
        final GridConfig landscapeConfig = deviceConfig.landscapeGridConfig;
        if (null == portraitConfig || null == landscapeConfig) {
            return;
        }
        portraitConfig.setIconScale(scale);
        landscapeConfig.setIconScale(scale);
    }

    /**
     * Folder preview and cell sizes. The preview is derived from DeviceConfig's icon size, and the
     * cells from DeviceConfig's cell size.
     */
    private static final class FolderConfig {
        private final Context mContext;
        private int mFolderPreviewWidth;
        private int mFolderPreviewHeight;
        private int mFolderPreviewItemPadding;
        private int mFolderCellHeight = -1;
        private int mFolderCellWidth = -1;

        public FolderConfig(Context context) {
            mContext = context;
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
         * The preview is recomputed first, then the folder cell size is copied from DeviceConfig.
         */
        public void updateFolderConfig(int cellWorkingHeight,
                                       int indicatorHeight, int cellCountY) {
            calcFolderPreviewSize();
            calcFolderClingSize(cellWorkingHeight, indicatorHeight, cellCountY);
        }

        /**
         * For an icon width of 150, the preview width is (int)(150 * 0.7413) = 111. Item padding
         * is scaled the same way but never drops below 2. A padding of 2 scales to about 1.48 and
         * is raised back to 2.
         */
        private void calcFolderPreviewSize() {
            mFolderPreviewWidth = (int) (DeviceConfig.getIconWidth() * FOLDER_TEXT_ADJUFMENT);
            mFolderPreviewHeight = (int) (DeviceConfig.getIconHeight() * FOLDER_TEXT_ADJUFMENT);
            mFolderPreviewItemPadding = (int) Math.max(mContext.getResources().getDimensionPixelSize(
                    R.dimen.folder_preview_item_padding) * FOLDER_TEXT_ADJUFMENT, 2);
        }

        private void calcFolderClingSize(int cellWorkingHeight, int indicatorHeight, int cellCountY) {
            mFolderCellHeight = DeviceConfig.getCellHeight();
            mFolderCellWidth = DeviceConfig.getCellWidth();
        }
    }

    /**
     * Derives icon size and icon top padding from the cell size and the icon scale. It reads title
     * height and margin back from the owning GridConfig.
     */
    private static final class IconConfig {
        private final GridConfig mGridConfig;
        private final Context mContext;
        private final IconScaleProvider mIconScaleProvider;
        private int mCellSize;
        private int mCellCountX;
        private int mIconTopPadding;
        private int mIndicatorDrawableMargin;
        private int mTitleLines;

        /**
         * The effective column count is 0 in the no-word model and doubled in fold large-screen
         * mode, so 4 becomes 8. The icon scale provider is built with this effective count, not
         * the raw one.
         */
        public IconConfig(Context context, GridConfig gridConfig, int cellCountX) {
            mContext = context;
            mGridConfig = gridConfig;
            if (Utilities.isNoWordModel()) {
                cellCountX = 0;
            } else if (DeviceConfig.isInFoldDeviceLargeScreenMode(context)) {
                cellCountX = 2 * cellCountX;
            }
            mCellCountX = cellCountX;
            mIconScaleProvider = new IconScaleProvider(context, cellCountX);
            mIndicatorDrawableMargin = context.getResources().getDimensionPixelSize(R.dimen.icon_title_drawable_padding);
        }

        /**
         * The same adjustment as the constructor. The scale provider is told about the new cell
         * size only when the effective column count changes, while mCellSize is always updated.
         */
        public void updateCellSize(int cellCountX, int cellSize) {
            if (Utilities.isNoWordModel()) {
                cellCountX = 0;
            } else if (DeviceConfig.isInFoldDeviceLargeScreenMode(mContext)) {
                cellCountX *= 2;
            }
            if (cellCountX != mCellCountX) {
                mCellCountX = cellCountX;
                mIconScaleProvider.updateCellSize(mCellCountX, cellSize);
            }
            mCellSize = cellSize;
        }

        /**
         * Truncates cell size times scale. For example, 200 * 0.8 gives 160.
         */
        public int getIconSize() {
            return (int) (mCellSize * mIconScaleProvider.getScale());
        }

        public int getIconTopPadding() {
            return mIconTopPadding;
        }

        /**
         * An effective column count of 0 (the no-word model) centres the icon alone: a 200-pixel
         * cell with a 160-pixel icon gives (200 - 160) / 2 = 20. Otherwise title lines and title
         * margin are also subtracted. With a 240 cell, a 160 icon, a 30 text height, 1 line and a
         * 10 margin, the result is (240 - 160 - 30 - 10) / 2 = 20.
         */
        private void calIconPadding() {
            if (mCellCountX == 0) {
                mIconTopPadding = (mCellSize - getIconSize()) / 2;
            } else {
                mIconTopPadding = (mCellSize - getIconSize() - mGridConfig.getTextHeight() * calTitleLines() - mGridConfig.getTitleMarginTop()) / 2;
            }
        }

        /**
         * Also stores the result for getTitleLines. Without the 2-line operator setting it is
         * always 1. With it, the count is the number of title heights that fit below the icon,
         * clamped to 1..2. For example, (240 - 160 - 10) / 30 = 2.
         */
        private int calTitleLines() {
            mTitleLines = 1;
            if (OperatorGridUtils.is2LineOperators()) {
                int titleHeight = mGridConfig.getTextHeight();
                mTitleLines = Math.min(2, Math.max(1, (mCellSize - getIconSize() - mGridConfig.getTitleMarginTop()) / titleHeight));
            }
            return mTitleLines;
        }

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
         * Padding is recomputed at once, using the text config's current title height and margin.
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

    /**
     * Callback that receives the GridConfig whose geometry changed.
     */
    public interface OnGridConfigChangeListener {
        void onGridConfigChanged(GridConfig gridConfig);
    }
}
