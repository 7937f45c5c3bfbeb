/*
 * Computes the launcher's grid layouts from screen size, system bar heights and icon size:
 * landscape and portrait full screen, laptop all-apps, and landscape split. It keeps them in one
 * list keyed by name and picks the ones the workspace, the all-apps page and the dock use.
 * loadGridConfig is the entry point: its flag bits decide whether the icon-size and
 * system-property singletons reload and which config groups are recomputed. Recomputed configs
 * replace same-named entries, then updateActiveGridConfig chooses by orientation and split state.
 * Registered callbacks receive the chosen config, and the Launcher, once set, is told through
 * dispatchDeviceProfileChanged.
 */
package com.miui.home.launcher.grid;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.laptop.utils.LaptopModeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GridController {
    /**
     * Read only by getWidgetPercentInGrid; loadGridConfig passes the literal 1 rather than this
     * field when it chooses which config set to build.
     */
    public int mCurrentGridMode = 1;
    /**
     * Null until setLauncher is called; while null, reloadSplitGridConfigs uses the Application as
     * its context and notifyOtherViewGridChange dispatches nothing.
     */
    private Launcher mLauncher;
    // 当前模式的所有可用gridConfig
    public List<GridConfig> mAllSupportedGridConfigsCurrentGridMode = new ArrayList<>();
    // Grid实时改变回调
    private final Set<GridConfigChangeCallback> mGridConfigChangeObservers = new HashSet<>();
    // SuggestFullScreenGridConfig is best matched full screen grid config.
    public GridConfig mSuggestFullScreenGridConfig;
    // Parameters of grid actually used on workspace. The default is suggestFullScreenGridConfig.
    public GridConfig mActiveGridConfigInWorkspace;
    // Parameters of grid actually used on laptop all apps workspace.
    public GridConfig mActiveGridConfigInAllAppsWorkspace;

    /**
     * Read once in the constructor, so a later change to the setting is not seen by this
     * singleton.
     */
    private final boolean mGridDebug;
    private final Paint mGridPaint = new Paint();

    /**
     * The home_grid_debug system setting turns debug on only when it is 1; a missing setting
     * counts as 0. The paint is a 5-pixel red outline, handed out through getGridPaint.
     */
    private GridController() {
        mGridDebug = Settings.System.getInt(Application.getInstance().getContentResolver(), "home_grid_debug", 0) == 1;
        mGridPaint.setColor(Color.RED);
        mGridPaint.setStrokeWidth(5);
        mGridPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Holder-class idiom: the JVM creates INSTANCE when SingletonInstance is first loaded, that is
     * on the first call here, and class initialisation guarantees it is created once even across
     * threads.
     */
    public static GridController getInstance() {
        return SingletonInstance.INSTANCE;
    }

    private static class SingletonInstance {
        static final GridController INSTANCE = new GridController();
    }

    /**
     * The provider singletons are refreshed before the configs that read them are computed, and
     * the list is updated before the active configs are chosen. Grid mode 1 is always passed, so
     * the 4x6 set is built. Example with flag 2: 2 & 0x45 = 0, so icon size is kept. 2 & 0x1f = 2,
     * so system properties reload. Of the config groups only the split one is recomputed, since 2
     * & 0x5d = 0 and 2 & 0x5e = 2.
     */
    public void loadGridConfig(Context context, int flag) {
        Log.d("GridController", "loadGridConfig reason = " + flag);
        if (needLoadIconSize(flag)) {
            IconSizeProvider.getInstance().loadIconSize(context);
        }
        if (needLoadSystemProperties(flag)) {
            SystemPropertiesProvider.getInstance().loadSystemProperties(context);
        }
        calculateAllSupportedGridConfigsCurrentGridMode(context, 1, flag);
        updateActiveGridConfig(context);
    }

    private boolean needLoadIconSize(int flag) {
        return (flag & 0x45) != 0;
    }

    private boolean needLoadSystemProperties(int flag) {
        return (flag & 0x1f) != 0;
    }

    /**
     * As with the other masks, a flag of 0 matches nothing, so no config group is recomputed and
     * the list stays as it was.
     */
    private boolean needLoadFullScreenGridConfigs(int flag) {
        return (flag & 0x5d) != 0;
    }

    private boolean needLoadSplitGridConfigs(int flag) {
        return (flag & 0x5e) != 0;
    }

    public void setLauncher(Launcher launcher) {
        this.mLauncher = launcher;
    }

    /**
     * Each of the two update steps calls notifyGridChange, so with laptop mode on, observers are
     * notified twice; the Launcher is told only after both active configs are set.
     */
    public void updateActiveGridConfig(Context context) {
        Log.d("GridController", "updateActiveGridConfig");
        updateActiveGridConfigInWorkspace(context);
        updateActiveGridConfigInAllAppsWorkspace(context);
        notifyOtherViewGridChange();
    }

    /**
     * Flag 2 reloads system properties and only the split config, keeping the full-screen and
     * laptop entries already in the list before re-choosing the active configs.
     */
    public void reloadSplitGridConfigs() {
        Log.d("GridController", "reloadSplitGridConfigs");
        Context context = mLauncher == null ? Application.getInstance() : mLauncher;
        loadGridConfig(context, 2);
    }

    /**
     * Observers live in a HashSet: registering the same object twice keeps one entry, and
     * notification order is unspecified. Registering does not push a config; the observer gets one
     * at the next notifyGridChange.
     */
    public void registerGridConfigChangeObserver(GridConfigChangeCallback observer) {
        this.mGridConfigChangeObservers.add(observer);
    }

    public void unRegisterGridConfigChangeObserver(GridConfigChangeCallback observer) {
        this.mGridConfigChangeObservers.remove(observer);
    }

    /**
     * setGrid runs before onGridChanged so the callback already holds the new config when it is
     * told of the change.
     */
    private void applyGridConfig(GridConfigChangeCallback callback) {
        callback.setGrid(getAvailableGridConfigByType(callback.getGridType()));
        callback.onGridChanged();
    }

    public GridConfig getActiveGridConfigNormal() {
        return mActiveGridConfigInWorkspace;
    }

    /**
     * The dock follows the full-screen config: in a landscape half split it stays on land_grid
     * while the workspace switches to land_split_grid.
     */
    public GridConfig getActiveGridConfigInDock() {
        return mSuggestFullScreenGridConfig;
    }

    public GridConfig getSuggestFullScreenGridConfig() {
        return mSuggestFullScreenGridConfig;
    }

    public GridConfig getActiveGridConfigLaptopAllApps() {
        return mActiveGridConfigInAllAppsWorkspace;
    }

    /**
     * These delegates read mActiveGridConfigInWorkspace, which is null until a load has matched
     * land_grid or vertical_grid.
     */
    public int getCellSize() {
        return mActiveGridConfigInWorkspace.getCellSize();
    }

    public int getTop() {
        return mActiveGridConfigInWorkspace.getTop();
    }

    public int getLeft() {
        return mActiveGridConfigInWorkspace.getLeft();
    }

    public int getIndicatorBarHeight() {
        return mActiveGridConfigInWorkspace.getIndicatorBarHeight();
    }

    public int getIndicatorBarHeightAllApps() {
        return mActiveGridConfigInAllAppsWorkspace.getIndicatorBarHeight();
    }

    public int getIndicatorMarginBottom() {
        return mActiveGridConfigInWorkspace.getIndicatorMarginBottom();
    }

    public int getIndicatorMarginBottomAllApps() {
        return mActiveGridConfigInAllAppsWorkspace.getIndicatorMarginBottom();
    }

    /**
     * Example: in grid mode 1 on an 8.4-inch device widgets get 0.9; at 9 inches or more, or in
     * any other mode, they get 0.8.
     */
    public float getWidgetPercentInGrid() {
        float widgetPercentInGrid = (mCurrentGridMode == 1 && SystemPropertiesProvider.getInstance().getDeviceInches() < 9.0) ?
                0.9f : 0.8f;
        return widgetPercentInGrid;
    }

    /**
     * Example: a split icon size of 80 and a full icon size of 100 give 0.8. The float division
     * needs loadIconSize to have run, because a zero icon size yields Infinity or NaN instead of
     * an exception.
     */
    public float getSplitDockLandscapeScale() {
        IconSizeProvider iconSizeProvider = IconSizeProvider.getInstance();
        float scale = iconSizeProvider.getIconSizeInSplitScreen() * 1f / iconSizeProvider.getIconSize();
        return scale;
    }

    public Paint getGridPaint() {
        return mGridPaint;
    }

    public boolean isGridDebug() {
        return mGridDebug;
    }

    // 可用的GridConfig,增加的时候要注意类型
    private void calculateAllSupportedGridConfigsCurrentGridMode(Context context, int currentGridMode, int flag) {
        // Recomputed configs replace same-named entries, and entries that were not recomputed are
        // kept. Example: with flag 2 only land_split_grid is built, so the old land_grid and
        // vertical_grid stay. A name not yet present makes remove(null), which changes nothing,
        // and the new entry is appended.
        List<GridConfig> gridConfigList;
        if (currentGridMode == 1) {
            gridConfigList = calculateAllSupportedGridConfigsForGridMode4x6(context, flag);
        } else {
            gridConfigList = calculateAllSupportedGridConfigsForGridMode4x8(context, flag);
        }

        for (GridConfig calculateGridConfig : gridConfigList) {
            GridConfig findGridConfig = matchGridConfigByName(mAllSupportedGridConfigsCurrentGridMode, calculateGridConfig.getName());
            mAllSupportedGridConfigsCurrentGridMode.remove(findGridConfig);
        }

        mAllSupportedGridConfigsCurrentGridMode.addAll(gridConfigList);
    }

    // 如果新增gridConfig类型就注意更新下面的计算方法，其他类型保留旧的
    private List<GridConfig> calculateAllSupportedGridConfigsForGridMode4x8(Context context, int flag) {
        return null;
    }

    private List<GridConfig> calculateAllSupportedGridConfigsForGridMode4x6(Context context, int flag) {
        // Flag bits 0x5d gate the full-screen pair, plus the laptop all-apps pair when laptop mode
        // is on; bits 0x5e gate the split config. The list can therefore be empty when neither
        // mask matches.
        List<GridConfig> gridConfigList = new ArrayList<>();
        if (needLoadFullScreenGridConfigs(flag)) {
            // 添加全面屏下的grid
            gridConfigList.addAll(calculateFullScreenGridConfigs(context));
            // 添加笔记本模式下的grid
            if (LaptopModeUtils.isLaptopModeEnable(context)) {
                gridConfigList.addAll(calculateFullScreenGridConfigsOnLaptopAllApps(context));
            }
        }
        // 添加分屏下的grid
        if (needLoadSplitGridConfigs(flag)) {
            gridConfigList.addAll(calculateSplitGridConfigs(context));
        }
        return gridConfigList;
    }

    // 计算全面屏类型的横竖屏grid
    private List<GridConfig> calculateFullScreenGridConfigs(Context context) {
        // Builds the workspace pair named land_grid and vertical_grid from the full device short
        // and long sizes and the full-screen icon size.
        List<GridConfig> gridConfigList = new ArrayList<>();
        IconSizeProvider iconSizeProvider = IconSizeProvider.getInstance();
        SystemPropertiesProvider systemPropertiesProvider = SystemPropertiesProvider.getInstance();
        // 状态栏高度
        int statusBarHeight = systemPropertiesProvider.getStatusBarHeight();
        // 虚拟导航栏高度
        int navigationBarHeight = systemPropertiesProvider.getNavigationBarHeight();
        // 全面屏手势高度
        int gestureLineHeight = systemPropertiesProvider.getGestureLineHeight();
        // 全面屏手势是否开启
        boolean isGestureEnabled = systemPropertiesProvider.isGestureEnable();
        // 挖空区域高度
        int cutoutHeight = systemPropertiesProvider.getCutoutHeight();

        // 底部导航栏占用的高度
        int bottomNavigationBarHeight = isGestureEnabled ? gestureLineHeight : navigationBarHeight;

        // 最终的宽
        int finalWidth = systemPropertiesProvider.getDeviceShortSize();
        // 最终的高
        int finalHeight = systemPropertiesProvider.getDeviceLongSize();
        // 图标大小
        int iconSize = iconSizeProvider.getIconSize();

        // In laptop mode the bottom blank is 0. With gestures on it is the gesture line height,
        // otherwise the navigation bar plus the cutout; example: nav 130 + cutout 80 = 210.
        // needSubtractCutout is true exactly when the cutout was added, so the portrait
        // calculation later takes it back off (210 - 80 = 130) and only landscape reserves it.
        boolean isLaptopModeEnable = LaptopModeUtils.isLaptopModeEnable(context);
        // 底部留白的高度，未开启手势时还需加上挖空区域的高度
        int bottomBlankHeight = isLaptopModeEnable ? 0 : bottomNavigationBarHeight + (isGestureEnabled ? 0 : cutoutHeight);

        // 计算横竖屏的基础grid
        Pair<GridConfig, GridConfig> landAndVerticalGrids = calculateLandAndVerticalGrids(finalWidth, finalHeight, iconSize, statusBarHeight,
                bottomBlankHeight, isLaptopModeEnable, !isLaptopModeEnable && !isGestureEnabled);

        // One CustomConfig instance, built with isSplitScreen false, is shared by both
        // orientations.
        GridConfig.CustomConfig customConfig = getCustomConfig(context, false);

        GridConfig landGridConfig = landAndVerticalGrids.first;
        landGridConfig.setName("land_grid");
        landGridConfig.setCustomConfig(customConfig);
        gridConfigList.add(landGridConfig);

        Log.d("GridController", "calculateFullScreenGridConfigs landGridConfig: " + landGridConfig);

        GridConfig verticalGridConfig = landAndVerticalGrids.second;
        verticalGridConfig.setName("vertical_grid");
        verticalGridConfig.setCustomConfig(customConfig);
        gridConfigList.add(verticalGridConfig);

        Log.d("GridController", "calculateFullScreenGridConfigs verticalGridConfig: " + verticalGridConfig);

        return gridConfigList;
    }

    // 计算笔记本模式下横竖屏的grid
    private List<GridConfig> calculateFullScreenGridConfigsOnLaptopAllApps(Context context) {
        // Builds the laptop all-apps pair under its own names, so it sits in the list beside the
        // workspace pair without replacing it.
        List<GridConfig> gridConfigList = new ArrayList<>();
        IconSizeProvider iconSizeProvider = IconSizeProvider.getInstance();
        SystemPropertiesProvider systemPropertiesProvider = SystemPropertiesProvider.getInstance();

        // 笔记本模式的搜索框高度
        int laptopSearchHeight = systemPropertiesProvider.getLaptopSearchBarHeight();

        // 全面屏手势高度
        int gestureLineHeight = systemPropertiesProvider.getGestureLineHeight();
        // 挖空区域高度
        int cutoutHeight = systemPropertiesProvider.getCutoutHeight();

        // 底部 所有应用页面 无导航栏，特殊处理

        // 最终的宽
        int finalWidth = systemPropertiesProvider.getDeviceShortSize();
        // 最终的高
        int finalHeight = systemPropertiesProvider.getDeviceLongSize();
        // 图标大小
        int iconSize = iconSizeProvider.getIconSize();

        // The laptop search bar height takes the status-bar slot and the bottom blank is 0. Laptop
        // mode is passed as false for the indicator scale, and no cutout is subtracted.
        Pair<GridConfig, GridConfig> landAndVerticalGrids = calculateLandAndVerticalGrids(finalWidth, finalHeight, iconSize, laptopSearchHeight,
                0, false, false);

        GridConfig.CustomConfig customConfig = getCustomConfig(context, false);

        GridConfig landGridConfig = landAndVerticalGrids.first;
        landGridConfig.setName("land_grid_all_apps");
        landGridConfig.setCustomConfig(customConfig);
        gridConfigList.add(landGridConfig);

        Log.d("GridController", "calculateFullScreenGridConfigsOnLaptopAllApps landGridConfig: " + landGridConfig);

        GridConfig verticalGridConfig = landAndVerticalGrids.second;
        verticalGridConfig.setName("vertical_grid_all_apps");
        verticalGridConfig.setCustomConfig(customConfig);
        gridConfigList.add(verticalGridConfig);

        Log.d("GridController", "calculateFullScreenGridConfigsOnLaptopAllApps verticalGridConfig: " + verticalGridConfig);
        return gridConfigList;
    }

    // 计算分屏下的横屏grid
    private List<GridConfig> calculateSplitGridConfigs(Context context) {
        // Builds a single landscape split config from the split-screen width, height and icon
        // size, using the same bottom blank rule as full screen.
        List<GridConfig> gridConfigList = new ArrayList<>();
        IconSizeProvider iconSizeProvider = IconSizeProvider.getInstance();
        SystemPropertiesProvider systemPropertiesProvider = SystemPropertiesProvider.getInstance();

        // 虚拟导航栏高度
        int navigationBarHeight = systemPropertiesProvider.getNavigationBarHeight();
        // 全面屏手势高度
        int gestureLineHeight = systemPropertiesProvider.getGestureLineHeight();
        // 全面屏手势是否开启
        boolean isGestureEnabled = systemPropertiesProvider.isGestureEnable();
        // 是否开启笔记本模式
        boolean isLaptopModeEnable = LaptopModeUtils.isLaptopModeEnable(context);
        // 挖空区域高度
        int cutoutHeight = systemPropertiesProvider.getCutoutHeight();

        // 分屏模式下宽
        int finalWidth = systemPropertiesProvider.getWidthInSplitLandscape();
        // 分屏模式下高
        int finalHeight = systemPropertiesProvider.getHeightInSplitLandscape();
        // 分屏模式下的图标大小
        int iconSizeInSplit = iconSizeProvider.getIconSizeInSplitScreen();
        // 状态栏高度
        int statusBarHeight = systemPropertiesProvider.getStatusBarHeight();
        // 底部导航栏占用的高度
        int bottomNavigationBarHeight = isGestureEnabled ? gestureLineHeight : navigationBarHeight;
        // 底部留白的高度，未开启手势时还需加上挖空区域的高度
        int bottomBlankHeight = isLaptopModeEnable ? 0 : bottomNavigationBarHeight + (isGestureEnabled ? 0 : cutoutHeight);
        // 底部指示条高度缩放比例
        float indicatorBarScale = GridCalculator.getIndicatorBarScale(isLaptopModeEnable);
        // 移除工作区后dock高度缩放比例
        float dockHeightScaleAfterRemoveWorkspace = GridCalculator.getDockBarScale();
        // 分屏条目宽
        int rowSplit = Math.min(6, 4);
        // 分屏条目高
        int colSplit = Math.max(6, 4);

        // rowSplit is 4 and colSplit is 6, so maxRow is 6 and maxCol is 4, the same limits as full
        // screen.
        int maxRow = Math.max(rowSplit, colSplit);
        int maxCol = Math.min(rowSplit, colSplit);

        // Only the vertical-based calculation is used here, and the bottom blank keeps the cutout;
        // no landscape-versus-portrait comparison is made as in calculateBaseGridConfig.
        GridConfig landSplitGridConfig = GridCalculator.calculateGridConfigBasedVertical(finalWidth, finalHeight, iconSizeInSplit,
                statusBarHeight, bottomBlankHeight, indicatorBarScale, dockHeightScaleAfterRemoveWorkspace, maxCol, maxRow);

        // Passing true gives the split text rule: below 9 inches the font scale is capped and the
        // text margin is 0.
        GridConfig.CustomConfig customConfig = getCustomConfig(context, true);

        landSplitGridConfig.setName("land_split_grid");
        landSplitGridConfig.setCustomConfig(customConfig);
        landSplitGridConfig.setCustomConfig(customConfig);
        gridConfigList.add(landSplitGridConfig);

        Log.d("GridController", "calculateSplitGridConfigs landSplitGridConfig: " + landSplitGridConfig);
        return gridConfigList;
    }

    // 计算横竖屏的最大grid和最小grid
    private Pair<GridConfig, GridConfig> calculateLandAndVerticalGrids(int finalWidth, int finalHeight, int iconSize, int statusBarHeight,
                                                                       int bottomBlankHeight, boolean isLaptopModeEnable, boolean needSubtractCutout) {
        // 底部指示条高度缩放比例
        float indicatorBarScale = GridCalculator.getIndicatorBarScale(isLaptopModeEnable);
        // 移除工作区后dock高度缩放比例
        float dockHeightScaleAfterRemoveWorkspace = GridCalculator.getDockBarScale();
        // 桌面所能容纳最大的行数
        int maxRow = Math.max(6, 4);
        // 桌面所能容纳最少的列数
        int maxCol = Math.min(6, 4);

        // 计算最佳的横屏grid,此时无法判断横屏grid是横竖屏的最大还是最小的grid
        GridConfig gridConfigInLand = calculateBaseGridConfig(finalWidth, finalHeight, iconSize, statusBarHeight, bottomBlankHeight,
                indicatorBarScale, dockHeightScaleAfterRemoveWorkspace, maxCol, maxRow, needSubtractCutout);
        // 挖空区域高度
        int cutoutHeight = SystemPropertiesProvider.getInstance().getCutoutHeight();

        // 计算出的最佳的竖屏grid和最佳的横屏grid
        GridConfig bestLandGrid, bestVerticalGrid;
        // countX > countY means the base grid is wider than tall and is kept as the landscape
        // grid; example: a 6-by-4 count takes this branch, while 4-by-6 or a square count takes
        // the else branch. As in calculateBaseGridConfig, only the portrait calculation subtracts
        // the cutout from the bottom blank.
        if (gridConfigInLand.getCountX() > gridConfigInLand.getCountY()) {
            // 说明第一次计算的gridConfigInLand是正确的,就是最大的横屏的grid
            bestLandGrid = gridConfigInLand;
            // 以此gridConfigInLand为基准计算对应最小的竖屏grid
            bestVerticalGrid = GridCalculator.calculateVerticalGridConfigBasedLandGridConfig(
                    bestLandGrid, finalWidth, finalHeight, iconSize, statusBarHeight, needSubtractCutout ? bottomBlankHeight - cutoutHeight : bottomBlankHeight,
                    indicatorBarScale, dockHeightScaleAfterRemoveWorkspace, maxCol, maxRow);
        } else {
            // 说明第一次计算的是竖屏grid的最大grid，那么横屏的最大grid应该是对换rowCount和colCount计算出来
            // 此处计算的是还是最大的横屏grid，不是最小的横屏grid
            bestVerticalGrid = gridConfigInLand;
            // maxRow and maxCol go in the opposite order from the vertical-based call in the first
            // branch, and the full bottom blank is used because this result is the landscape grid.
            bestLandGrid = GridCalculator.calculateLandGridConfigBasedVerticalGridConfig(bestVerticalGrid,
                    finalWidth, finalHeight, iconSize, statusBarHeight, bottomBlankHeight, indicatorBarScale,
                    dockHeightScaleAfterRemoveWorkspace, maxRow, maxCol);
        }
        // Callers read first as the landscape grid and second as the portrait grid.
        return new Pair<>(bestLandGrid, bestVerticalGrid);
    }

    // 计算横竖屏所能放合适的gridConfig,传递参数以行数列数最大的grid来计算
    private GridConfig calculateBaseGridConfig(int finalWidth, int finalHeight, int iconSize, int statusBarHeight, int bottomBlankHeight,
                                               float indicatorBarScale, float dockHeightScaleAfterRemoveWorkspace, int maxCol, int maxRow,
                                               boolean needSubtractCutout) {
        // 假设传入行数列数为最大的列数行数，以此计算出横屏grid
        GridConfig landGridConfig = GridCalculator.calculateGridConfigBasedLandscape(finalWidth, finalHeight, iconSize, statusBarHeight, bottomBlankHeight,
                indicatorBarScale, dockHeightScaleAfterRemoveWorkspace, maxRow, maxCol);
        // 挖空区域高度
        int cutoutHeight = SystemPropertiesProvider.getInstance().getCutoutHeight();

        // 假设传入行数列数为最大的列数行数，以此计算可容纳的竖屏grid
        GridConfig verticalGridConfig = GridCalculator.calculateGridConfigBasedVertical(finalWidth, finalHeight, iconSize, statusBarHeight,
                needSubtractCutout ? bottomBlankHeight - cutoutHeight : bottomBlankHeight, indicatorBarScale, dockHeightScaleAfterRemoveWorkspace, maxCol, maxRow);
        // 选择cellSize较小的grid
        if (landGridConfig.getCellSize() >= verticalGridConfig.getCellSize()) {
            // The grid with the smaller cell size wins, and a tie goes to the portrait result.
            // Example: a landscape cell of 120 against a portrait cell of 110 returns the portrait
            // config.
            return verticalGridConfig;
        }
        return landGridConfig;
    }

    // Workspace下更新gridConfig
    private void updateActiveGridConfigInWorkspace(Context context) {
        // Expects land_grid or vertical_grid to be in the list from an earlier full-screen load;
        // the choice is made by name each time, so a rotation only needs this method, not a
        // recomputation.
        boolean hasSplitConfig;
        boolean isLandscape = isOrientationLandscape(context);
        DeviceConfig deviceConfig = DeviceConfig.INSTANCE.get(context);
        hasSplitConfig = deviceConfig.getSoscEvent().isHalfSoscSplit();
        // Kept only for the log line that records the switch.
        String lastGridName = mActiveGridConfigInWorkspace != null ? mActiveGridConfigInWorkspace.getName() : "null";
        if (isLandscape) {
            mActiveGridConfigInWorkspace = matchGridConfigByName(mAllSupportedGridConfigsCurrentGridMode, "land_grid");
            mSuggestFullScreenGridConfig = mActiveGridConfigInWorkspace;
            // The suggestion is taken before the split override, so it stays the full-screen
            // landscape grid that the dock uses.
            if (hasSplitConfig) {
                mActiveGridConfigInWorkspace = matchGridConfigByName(mAllSupportedGridConfigsCurrentGridMode, "land_split_grid");
            }
        } else {
            mActiveGridConfigInWorkspace = matchGridConfigByName(mAllSupportedGridConfigsCurrentGridMode, "vertical_grid");
            mSuggestFullScreenGridConfig = mActiveGridConfigInWorkspace;
        }

        Log.d("GridController", "updateActiveGridConfigInWorkspace from " + lastGridName + " to " + mActiveGridConfigInWorkspace.getName());
        notifyGridChange();
    }

    // 笔记本模式下所有应用页面的 grid
    private void updateActiveGridConfigInAllAppsWorkspace(Context context) {
        // With laptop mode off, the all-apps config keeps its previous value and no notification
        // is sent from this step.
        if (!LaptopModeUtils.isLaptopModeEnable(context)) {
            return;
        }
        boolean isLandscape = isOrientationLandscape(context);
        String lastGridName = mActiveGridConfigInAllAppsWorkspace != null ? mActiveGridConfigInAllAppsWorkspace.getName() : "null";
        if (isLandscape) {
            mActiveGridConfigInAllAppsWorkspace = matchGridConfigByName(mAllSupportedGridConfigsCurrentGridMode, "land_grid_all_apps");
        } else {
            mActiveGridConfigInAllAppsWorkspace = matchGridConfigByName(mAllSupportedGridConfigsCurrentGridMode, "vertical_grid_all_apps");
        }

        Log.d("GridController", "updateActiveGridConfigInAllAppsWorkspace from " + lastGridName + " to " + mActiveGridConfigInAllAppsWorkspace.getName());
        notifyGridChange();
    }

    /**
     * Runs once per updateActiveGridConfig, after both active configs are set, so the Launcher
     * sees a consistent pair.
     */
    private void notifyOtherViewGridChange() {
        if (mLauncher != null) {
            mLauncher.dispatchDeviceProfileChanged();
        }
    }

    private void notifyGridChange() {
        Log.d("GridController", "notifyGridChange");
        // Each observer re-reads the config for its own grid type through applyGridConfig, so
        // workspace, all-apps and dock observers each get their own config.
        mGridConfigChangeObservers.forEach(this::applyGridConfig);
    }

    /**
     * The all-apps config stays null until laptop mode has been on during an update.
     * GRID_TYPE_UNKNOWN gets a fresh GridConfig.emptyInstance() rather than null.
     */
    public GridConfig getAvailableGridConfigByType(GridType gridType) {
        GridConfig gridConfig;
        if (gridType == GridType.GRID_TYPE_IN_WORKSPACE) {
            gridConfig = mActiveGridConfigInWorkspace;
        } else if (gridType == GridType.GRID_TYPE_IN_ALL_APPS_WORKSPACE) {
            gridConfig = mActiveGridConfigInAllAppsWorkspace;
        } else if (gridType == GridType.GRID_TYPE_IN_DOCK) {
            gridConfig = mSuggestFullScreenGridConfig;
        } else {
            gridConfig = GridConfig.emptyInstance();
        }
        return gridConfig;
    }

    /**
     * Returns the first entry whose name matches, or null when none does; TextUtils.equals also
     * treats two null names as equal.
     */
    private GridConfig matchGridConfigByName(List<GridConfig> gridConfigList, String name) {
        for (GridConfig gridConfig : gridConfigList) {
            if (TextUtils.equals(gridConfig.getName(), name)) {
                return gridConfig;
            }
        }
        return null;
    }

    /**
     * These lookups return null when the named config has not been computed yet, for example the
     * split config before any load that matched its flag bits.
     */
    public GridConfig findSplitGridConfig() {
        return matchGridConfigByName(mAllSupportedGridConfigsCurrentGridMode, "land_split_grid");
    }

    public GridConfig findLandFullGridConfig() {
        return matchGridConfigByName(mAllSupportedGridConfigsCurrentGridMode, "land_grid");
    }

    public GridConfig findVerticalGridConfig() {
        return matchGridConfigByName(mAllSupportedGridConfigsCurrentGridMode, "vertical_grid");
    }

    /**
     * Any orientation other than landscape, including undefined, counts as portrait.
     */
    private static boolean isOrientationLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The scale is 0.9 below 8 inches, otherwise 0.8, then multiplied by 1.04 for no-word mode or
     * a large display size, or by 0.97 for a small one. Example: an 11-inch device with large
     * display size gets 0.8 × 1.04 = 0.832.
     */
    private GridConfig.CustomConfig getCustomConfig(Context context, boolean isSplitScreen) {
        SystemPropertiesProvider systemPropertiesProvider = SystemPropertiesProvider.getInstance();
        double deviceInches = systemPropertiesProvider.getDeviceInches();
        // 计算缩放比例
        float scalingFactor = deviceInches < 8.0 ? 0.9f : 0.8f;
        float displaySizeFactor = 1.0f;

        boolean noWordModel = MiuiSettings.System.getBoolean(context.getContentResolver(), "miui_home_no_word_model", false);
        if (noWordModel || systemPropertiesProvider.isAccessibilityDisplaySizeLarge()) {
            displaySizeFactor = 1.04f;
        } else if (systemPropertiesProvider.isAccessibilityDisplaySizeSmall()) {
            displaySizeFactor = 0.97f;
        }
        scalingFactor *= displaySizeFactor;

        float dimension = context.getResources().getDimension(R.dimen.shortcut_icon_margin_text);
        int textSize, textMargin;
        // Full screen at any size, or split at 9 inches or more, uses the normal text size and the
        // resource margin truncated to int. Only split below 9 inches uses the capped font scale
        // and a zero margin.
        if (deviceInches >= 9.0 || !isSplitScreen) {
            textSize = GridUtils.calTextSizeApplyHome(14);
            textMargin = (int) dimension;
        } else {
            textSize = GridUtils.calTextSizeApplyHomeSplit(14);
            textMargin = 0;
        }
        GridConfig.CustomConfig result = new GridConfig.CustomConfig(scalingFactor, textSize, textMargin);

        Log.d("GridController", "getCustomConfig deviceInches  = " + deviceInches + " ,split = "
                + isSplitScreen + " ,customConfig = " + result);
        return result;
    }
}
