/*
 * Extends DeviceConfigs with the launcher's screen measurements, rotation tracking, all-apps
 * sizes, feature flags and database file handling. Init loads theme values and the launcher mode,
 * builds the shared grid configs when they are missing or forced, then calls loadScreenSize. That
 * method copies the grid configs from the DeviceConfigs instance and picks the active one, feeds
 * it the screen or split size, recalculates the grid, and then derives the database name, dock
 * seat count and all-apps values from the result. Network, accessibility, settings-title and
 * gesture-version checks run on a background thread and only store a result for their getters. The
 * database helpers copy, back up, restore and delete files in the current launcher mode's database
 * directory, named after the grid in use.
 */
package com.miui.home.launcher;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.MiuiResources;
import android.content.res.Resources;
import android.graphics.HardwareRenderer;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import com.miui.home.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.common.utils.DeviceType;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.MainThreadInitializedObject;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.launcher.allapps.AllAppsColorMode;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.common.StorageContextGetter;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.common.messages.DrawerCellsColumnsChanged;
import com.miui.home.launcher.compat.LauncherLayoutType;
import com.miui.home.launcher.widget.MIUIWidgetCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.settings.LauncherGestureController;
import com.miui.home.state.api.IStateCenter;
import com.miui.launcher.sosc.module.SoscEvent;
import com.miui.launcher.utils.ConnectivityHelper;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.launcher.utils.ReflectUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import miui.content.res.ThemeResourcesPackage;
import miui.content.res.ThemeValues;
import miui.util.MiuiMultiDisplayTypeInfo;
import miuix.core.util.FileUtils;

/**
 * The launcher's view of the device: grid, cell and icon sizes, screen size and orientation, and
 * device flags. The grid values come from the active grid config that DeviceConfigs keeps; this
 * class adds the screen, rotation and all-apps values the launcher reads.
 */
public class DeviceConfig extends DeviceConfigs {
    public static final String BUILD_REGION = CURRENT_REGION;
    private static final String TAG = "Launcher.DeviceConfig";
    /**
     * Evaluated once at class load; isFoldDevice() itself queries again on each call.
     */
    public static final boolean IS_FOLD_DEVICE = isFoldDevice();
    /** This class's own instance; it keeps a copy of the grid configs that DeviceConfigs builds. */
    public static final MainThreadInitializedObject<DeviceConfig> INSTANCE =
            new MainThreadInitializedObject<>(context -> new DeviceConfig());
    /** Tablets show the hotseats as a dock list. */
    public static final boolean USE_LIST_HOTSEATS = miui.os.Build.IS_TABLET;
    /**
     * True only on the two named devices when a personal assistant is set; computed once at class
     * load, so a later assistant change isn't seen here.
     */
    public static final boolean isL12AOrL12UOTA = (Build.DEVICE.equalsIgnoreCase("diting")
            || Build.DEVICE.equalsIgnoreCase("plato"))
            && !TextUtils.isEmpty(Utilities.getCurrentPersonalAssistant());
    /** Assistant client ids and regions for which a minus-screen choice is configured: none here. */
    public static final List<String> SELECT_MINUS_SCREEN_CLIENT_ID = Collections.emptyList();
    public static final List<String> SELECT_MINUS_SCREEN_CLIENT_ID_4_0 = Collections.emptyList();
    public static final List<String> USE_GOOGLE_MINUS_SCREEN_CLIENT_ID = Collections.emptyList();
    public static final List<String> USE_GOOGLE_MINUS_SCREEN_CLIENT_ID_4_0 = Collections.emptyList();
    public static final List<String> USE_GOOGLE_MINUS_SCREEN_REGIONS = Collections.emptyList();
    /**
     * Plain static flag; nothing shown here writes it.
     */
    public static boolean isHasWallpaperSDK;
    private static final String GOOGLE_ASSISTANT_PACKAGE = "com.google.android.googlequicksearchbox";
    /**
     * Set by each Init from the recommend folder title string, so it follows the current language
     * after a re-init.
     */
    public static String sRecommendLoadingTitle;

    /** Called when the display rotates. */
    public interface OnDisplayRotationChangedListener {
        void onDisplayRotationChanged(int rotation);
    }

    /** Called when the launcher's screen size changes (fold or unfold, window resize). */
    public interface onScreenSizeChangedListener {
        void onScreenSizeChanged();
    }

    /**
     * Copy-on-write lists let a listener add or remove itself during a notification without
     * breaking the loop.
     */
    private static final CopyOnWriteArrayList<OnDisplayRotationChangedListener> sRotationListeners =
            new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<onScreenSizeChangedListener> sScreenSizeListeners =
            new CopyOnWriteArrayList<>();
    /**
     * Starts at 0; setRotation moves the old value into sLastRotation only on a real change.
     */
    private static int sRotation;
    private static int sLastRotation;
    /**
     * 255 is a fully opaque all-apps background; isLightBgForStatusBar passes this value to the
     * color mode.
     */
    private static int sAllAppsBackgroundAlpha = 255;
    private static AllAppsColorMode sAllAppsColorMode = AllAppsColorMode.LIGHT;
    private static final LauncherLayoutType sLauncherLayoutType = new LauncherLayoutType();
    /**
     * Keyed by locale, so after a language switch checkSettingTitle loads the title anew instead
     * of returning the old language's.
     */
    private static final Map<Locale, String> sSettingTitle = new ConcurrentHashMap<>();
    /**
     * Atomic because the background thread writes it while other threads read it through the
     * getters.
     */
    private static final AtomicInteger sSystemUiFsgVersion = new AtomicInteger(0);
    private static ThemeValues sThemeValues = new ThemeValues();
    /**
     * Overwritten by each loadScreenSize with whether the active grid config saw a new size.
     */
    private static boolean sScreenSizeChanged;
    private static boolean sIsInSnapShotMode;
    private static boolean sUnstableDialogShowed;
    private static boolean sSysUiStatusBarHiddenFlagChanged;
    private static boolean sIsTetheringSupported;
    /**
     * Starts at 0, so the first loadAllAppsCellCountX with any positive column count sees a change
     * and posts the event.
     */
    private static int sCellCountXDrawerMode;
    private static int sRecommendAppsCount;
    private static int sAllAppsCellHeight;
    private static int sAllAppsDividerTop;
    private static int sAllAppsDividerBottom;
    private static int sSearchBarWidth;
    private static int sSearchBarWidthDelta;
    private static float sSearchBarLightThreshold = 0.1f;
    private static float sDragIconScaleRatio = 1f;
    /**
     * Held per instance, unlike the static rotation and size lists; only this instance's
     * loadScreenSize notifies them.
     */
    private final CopyOnWriteArrayList<DockPositionChangeListener> mDockPositionListeners =
            new CopyOnWriteArrayList<>();

    /** Called when the dock moves (the launcher's size or split changed). */
    public interface DockPositionChangeListener {
        void onDockPositionChanged();
    }

    public static void addDisplayRotationChangedListener(OnDisplayRotationChangedListener listener) {
        // addIfAbsent keeps a listener from being registered twice, so it hears each change once.
        sRotationListeners.addIfAbsent(listener);
    }

    public static void removeDisplayRotationChangedListener(OnDisplayRotationChangedListener listener) {
        sRotationListeners.remove(listener);
    }

    public static void addScreenSizeChangedListener(onScreenSizeChangedListener listener) {
        sScreenSizeListeners.addIfAbsent(listener);
    }

    public static void removeScreenSizeChangedListener(onScreenSizeChangedListener listener) {
        sScreenSizeListeners.remove(listener);
    }

    /** Stores the new rotation and tells the listeners when it changed. */
    public static void setRotation(int rotation) {
        // Repeating the current rotation is ignored and leaves sLastRotation as it was. Example: 0
        // then 1 sets last = 0 and rotation = 1; a second call with 1 does nothing.
        if (rotation == sRotation) {
            return;
        }
        sLastRotation = sRotation;
        sRotation = rotation;
        for (OnDisplayRotationChangedListener listener : sRotationListeners) {
            listener.onDisplayRotationChanged(rotation);
        }
    }

    /**
     * Listeners run on the calling thread, one after another.
     */
    public static void notifyScreenSizeChanged() {
        for (onScreenSizeChangedListener listener : sScreenSizeListeners) {
            listener.onScreenSizeChanged();
        }
    }

    public static int getRotation() {
        return sRotation;
    }

    public static int getLastRotation() {
        return sLastRotation;
    }

    public static void setLastRotation(int rotation) {
        sLastRotation = rotation;
    }

    /** Whether the launcher activity now runs in a multi-window mode. */
    public static boolean isInMultiWindowModeCompatAndroidT() {
        Launcher launcher = Application.getLauncher();
        // No launcher yet counts as not in multi-window mode.
        return launcher != null && launcher.isInMultiWindowMode();
    }

    public static boolean isSupportMultiWindow() {
        return android.app.ActivityTaskManager.supportsMultiWindow(Application.getInstance());
    }

    public static boolean isFoldDevice() {
        return DeviceTypeUtils.isFoldDevice();
    }

    public static DeviceType getDeviceType() {
        if (isFoldDevice()) {
            return DeviceType.FOLDABLE_DEVICE;
        }
        // A fold device is FOLDABLE_DEVICE whatever its width; otherwise a smallest width of 600
        // dp or more makes a PAD. Example: 411 dp gives PHONE, 800 dp gives PAD.
        return isLargeScreen(Application.getInstance()) ? DeviceType.PAD : DeviceType.PHONE;
    }

    public static boolean isLargeScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isOrientationLandscape() {
        return isScreenOrientationLandscape();
    }

    public static boolean isDisplayOrientationLandscape() {
        // Rotation values 1 and 3 are the quarter turns (ROTATION_90 and ROTATION_270 of Surface),
        // so only those count as landscape.
        return sRotation == 1 || sRotation == 3;
    }

    /** Recents keeps portrait on phones: only large screens rotate it. */
    public static boolean isKeepRecentsViewPortrait() {
        return !isLargeScreen(Application.getInstance()) && !isInFoldDeviceLargeScreenMode(Application.getInstance());
    }

    private static DisplayMetrics realMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = Application.getInstance().getSystemService(WindowManager.class);
        // Real metrics give the whole display, including the areas of system bars, unlike the
        // display metrics that getScreenDensity reads.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static int getRealScreenWidth() {
        return realMetrics().widthPixels;
    }

    public static int getDeviceRealWidth() {
        return realMetrics().widthPixels;
    }

    public static int getDeviceRealHeight() {
        return realMetrics().heightPixels;
    }

    public static float getScreenDensity() {
        return Application.getInstance().getResources().getDisplayMetrics().density;
    }

    public static int getWidgetCellDefaultWidth() {
        return getCellWidth();
    }

    public static int getWidgetCellDefaultHeight() {
        return getCellHeight();
    }

    /** The rect an app window shrinks into when no icon takes it back: the screen's center. */
    public static Rect getClosingAppDefaultDisappearRect(int position) {
        return getClosingAppDefaultDisappearRect(position, 0);
    }

    /**
     * A small square (side width / 15) centred at one third of the target's height, mapped from the
     * stored rotation into the display's. Position 0 or orientation 1 targets the left/top split
     * bounds, position 1 or orientation 2 the right/bottom ones, anything else the whole device.
     */
    public static Rect getClosingAppDefaultDisappearRect(int position, int orientation) {
        Rect targetRect = new Rect();
        // Position is tested before orientation within each check, so position 0 wins over
        // orientation 2, and position 1 with orientation 1 still takes the left/top bounds because
        // the first test matches.
        if (position == 0 || orientation == 1) {
            targetRect.set(com.miui.home.recents.GestureSoscController.getInstance().getLeftOrTopBounds());
        } else if (position == 1 || orientation == 2) {
            targetRect.set(com.miui.home.recents.GestureSoscController.getInstance().getRightOrBottomBounds());
        } else {
            boolean landscape = com.miui.home.recents.util.RotationHelper.isLandscapeRotation(getRotation());
            // Width and height follow the stored rotation: in landscape the longer device side is
            // the width.
            targetRect.set(0, 0, landscape ? getDeviceMaxSize() : getDeviceMinSize(),
                    landscape ? getDeviceMinSize() : getDeviceMaxSize());
        }
        // Example: a 1080 × 2400 target gives half = 36 and center (540, 800), so the rect is
        // (504, 764, 576, 836).
        float half = targetRect.width() / 15.0f / 2.0f;
        float centerX = targetRect.left + targetRect.width() / 2.0f;
        float centerY = targetRect.top + targetRect.height() / 3.0f;
        Rect rect = new Rect((int) (centerX - half), (int) (centerY - half), (int) (centerX + half), (int) (centerY + half));
        // The rect was built in the frame of the rotation stored by setRotation; it is mapped into
        // the display's current rotation, which can differ from it.
        int rotation = ((WindowManager) Application.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        return com.miui.home.launcher.util.CoordinateTransforms.transformCoordinate(getRotation(), rotation, rect);
    }

    public static boolean isInvalidateCellPosition(int cellX, int cellY, int spanX, int spanY) {
        // A span must lie fully inside the grid. Example: on 4 columns, cellX 3 with spanX 2
        // reaches past the last column and is invalid; cellX 2 with spanX 2 fits.
        return cellX < 0 || cellY < 0 || spanX <= 0 || spanY <= 0
                || cellX + spanX > getCellCountX() || cellY + spanY > getCellCountY();
    }

    public static int getAllAppsBackgroundAlpha() {
        return sAllAppsBackgroundAlpha;
    }

    public static void setAllAppsBackgroundAlpha(int alpha) {
        sAllAppsBackgroundAlpha = alpha;
    }

    public static AllAppsColorMode getAllAppsColorMode() {
        return sAllAppsColorMode;
    }

    public static void setAllAppsColorMode(AllAppsColorMode mode) {
        sAllAppsColorMode = mode;
    }

    public static boolean supportDarkMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static int getIconImageViewPadding(Resources res, int iconSize) {
        // Centers the icon in the cell; an icon wider than the cell clamps the padding to 0.
        return Math.max(0, (getCellWidth() - iconSize) / 2);
    }

    public static DeviceConfig get(Context context) {
        return INSTANCE.get(context);
    }

    /**
     * Loads the resource and theme values, builds the grid configs if needed (or always when
     * forceReInit) and measures the screen.
     */
    public boolean Init(Context context, int reason, boolean forceReInit) {
        Resources res = context.getResources();
        // A fresh ThemeValues replaces the old one, so values from a previous theme don't linger
        // when the new theme defines fewer.
        sThemeValues = new ThemeValues();
        if (res instanceof MiuiResources) {
            ThemeResourcesPackage.getThemeResources((MiuiResources) res, context.getPackageName())
                    .mergeThemeValues(context.getPackageName(), sThemeValues);
        }
        // The grid reads the launcher mode, so the mode is loaded first.
        LauncherModeController.enableAndResetCache();
        // The shared DeviceConfigs instance owns the grid configs; loadScreenSize later copies its
        // references into this instance.
        DeviceConfigs base = DeviceConfigs.INSTANCE.get(context);
        if (forceReInit || base.portraitGridConfig == null) {
            base.initGridConfig(context);
        }
        com.miui.home.launcher.compat.LauncherThemeCompat.getInstance(context).enableAndResetCache();
        com.miui.home.launcher.common.LauncherIconSizeProvider.getInstance().enableAndResetCache();
        // Stored once per Init; isTetheringSupported returns this value until the next Init.
        sIsTetheringSupported = ConnectivityHelper.isTetheringSupported(context);
        sRecommendLoadingTitle = res.getString(R.string.default_folder_title_recommend);
        checkSysUiStatusBarHiddenFlag(context);
        // The Object cast goes straight to the private overload, so calGridSize gets no mode and
        // no word-model argument.
        loadScreenSize(context, res, reason, (Object) null);
        return true;
    }

    public boolean loadScreenSize(Context context, Resources res, int reason, LauncherMode mode) {
        // Both public overloads cast to Object and share the private path; calGridSize receives
        // the mode or the boxed boolean as its argument.
        return loadScreenSize(context, res, reason, (Object) mode);
    }

    public boolean loadScreenSize(Context context, Resources res, int reason, boolean noWordModel) {
        return loadScreenSize(context, res, reason, (Object) noWordModel);
    }

    /** Measures the screen for the current split state. */
    public void loadScreenSizeSosc(Context context, Resources res) {
        loadScreenSizeSosc(context, res, getSoscEvent());
    }

    /** Measures the screen as the given split state leaves it to the launcher. */
    public void loadScreenSizeSosc(Context context, Resources res, SoscEvent event) {
        // Split bounds are used only in a half split with non-empty bounds; any other state, or a
        // null event, measures the whole display.
        Rect bounds = event != null && event.isHalfSoscSplit() && !event.bounds.isEmpty() ? event.bounds : null;
        loadScreenSize(context, res, bounds, 8, event);
    }

    private boolean loadScreenSize(Context context, Resources res, int reason, Object arg) {
        return loadScreenSize(context, res, null, reason, arg);
    }

    /**
     * Picks the grid config for the orientation, gives it the launcher's size (the split bounds
     * when given, else the whole display) and recalculates the grid. Returns whether the grid
     * changed; {@link #isScreenSizeChanged()} tells whether the size itself did.
     */
    private boolean loadScreenSize(Context context, Resources res, Rect bounds, int reason, Object arg) {
        DeviceConfigs base = DeviceConfigs.INSTANCE.get(context);
        // Builds the grid configs when no Init has done so yet, so this path also works by itself.
        if (base.portraitGridConfig == null) {
            base.initGridConfig(context);
        }
        portraitGridConfig = base.portraitGridConfig;
        landscapeGridConfig = base.landscapeGridConfig;
        // The active config is the same object as one of the two just copied; the identity check
        // below relies on that to tell the orientation.
        mActiveGridConfig = base.getGridConfig(context);
        DeviceConfigs.updateGestureEnable(context);
        int width;
        int height;
        if (bounds != null) {
            width = bounds.width();
            height = bounds.height();
        } else {
            DisplayMetrics metrics = realMetrics();
            // Without split bounds the orientation comes from the active config, not from the
            // metrics. Example: metrics of 2400 × 1080 with the portrait config active give width
            // 1080 and height 2400.
            int min = Math.min(metrics.widthPixels, metrics.heightPixels);
            int max = Math.max(metrics.widthPixels, metrics.heightPixels);
            boolean landscape = mActiveGridConfig == landscapeGridConfig;
            width = landscape ? max : min;
            height = landscape ? min : max;
        }
        sScreenSizeChanged = mActiveGridConfig.updateScreenSize(context, width, height);
        // calGridSize sits left of ||, so it always runs, even when the size already changed; the
        // result is true when either the grid or the size changed.
        boolean changed = mActiveGridConfig.calGridSize(context, reason, arg) || sScreenSizeChanged;
        // The edit-mode config and database name come after calGridSize so they use the new column
        // and row counts.
        DeviceConfigs.updateEditModeConfig(context);
        sLauncherDatabaseName = getDatabaseNameBySuffix(getCellSizeVal(getCellCountX(), getCellCountY()));
        // Runs after the name is set, since it looks for the database of the new grid.
        tryToMigrateDefaultDatabase(context);
        // The dock holds one more seat than the grid has columns below 5 columns, as many from 5.
        sHotseatMaxCount = getCellCountX() < 5 ? getCellCountX() + 1 : getCellCountX();
        // The all-apps values read the new cell sizes, so they must come after the grid is
        // recalculated.
        loadAllAppsValues(context, res);
        // Listeners hear only of real size changes; a grid change at the same size notifies no one
        // but is still returned to the caller.
        if (sScreenSizeChanged) {
            notifyScreenSizeChanged();
            for (DockPositionChangeListener listener : mDockPositionListeners) {
                listener.onDockPositionChanged();
            }
        }
        return changed;
    }

    private static void loadAllAppsValues(Context context, Resources res) {
        loadAllAppsCellCountX(context);
        sAllAppsCellHeight = getCellHeight();
        int cellPadding = getCellVerticalSpacing();
        int titleHeight = getTextHeight();
        // The divider gets whatever cell height is left after the title, the icon and the title
        // margin.
        int dividerHeight = sAllAppsCellHeight - titleHeight - getIconHeight() - getTitleMarginTop();
        // Both paddings clamp at 0. Example: padding 20, title 40 and divider 10 give top (20 + 40
        // − 10) / 2 = 25 and bottom (20 + 10 − 40) / 2 = −5, clamped to 0.
        sAllAppsDividerTop = Math.max(0, (cellPadding + titleHeight - dividerHeight) / 2);
        sAllAppsDividerBottom = Math.max(0, (cellPadding + dividerHeight - titleHeight) / 2);
        // The search bar spans the screen width less the side padding on both sides.
        sSearchBarWidth = getScreenWidth() - 2 * getWorkspaceCellPaddingSide();
        sSearchBarWidthDelta = getCellWidth() - getIconWidth();
    }

    public SoscEvent getSoscEvent() {
        return IStateCenter.Companion.getInstance().getSoscEvent();
    }

    public void addDockPositionChangeListener(DockPositionChangeListener listener) {
        mDockPositionListeners.addIfAbsent(listener);
    }

    public void removeDockPositionChangeListener(DockPositionChangeListener listener) {
        mDockPositionListeners.remove(listener);
    }

    public static boolean isScreenSizeChanged() {
        return sScreenSizeChanged;
    }

    public static ThemeValues getThemeValues() {
        return sThemeValues;
    }

    public static LauncherLayoutType getLauncherLayoutType() {
        return sLauncherLayoutType;
    }

    public static boolean isInHalfSoscSplitMode() {
        return IStateCenter.Companion.getInstance().getSoscEvent().isHalfSoscSplit();
    }

    public static boolean isSoscSplitOnPadLandscape() {
        // True only when all three hold: a half split, a PAD device type and landscape
        // orientation.
        return isInHalfSoscSplitMode() && getDeviceType() == DeviceType.PAD && isOrientationLandscape();
    }

    /** The launcher's layout scale: smaller in a landscape split on a pad. */
    public static float getScaleInCurrentSplitState() {
        return isSoscSplitOnPadLandscape() ? SoscEvent.SOSC_PAD_LAYOUT_SCALE_LANDSCAPE : 1f;
    }

    public static float getWorkspaceScale() {
        return getScaleInCurrentSplitState();
    }

    /** Whether recents is choosing the apps of a split screen. */
    public static boolean isInSplitSelectState() {
        Launcher launcher = Application.getLauncher();
        if (launcher == null || launcher.getRecentsView() == null) {
            return false;
        }
        return launcher.getRecentsView().isInSplitSelectState();
    }

    /** Whether the launcher's window is drawn rotated while the display has not turned yet. */
    public static boolean isIsFixedRotating() {
        Launcher launcher = Application.getLauncher();
        // Counts only when the fixed-rotation transform is in use, the launcher has a display, and
        // that display's rotation differs from the one stored by setRotation.
        return isUseFixedRotationTransform() && launcher != null && launcher.getDisplay() != null
                && launcher.getDisplay().getRotation() != sRotation;
    }

    public static boolean isUseFixedRotationTransform() {
        // Needs Android 11 or later and no multi-window mode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !isInMultiWindowMode();
    }

    /** In a half split the launcher's icons are not where a closing app expects: it shrinks to the center. */
    public static boolean isRemoveFloatingIconAndBackToCenter() {
        return isInHalfSoscSplitMode();
    }

    public static boolean isSupportRecentTransitionConsume() {
        return IS_FRAMEWORK_SUPPORT_QUICK_START;
    }

    public static boolean isUseNewDock() {
        return USE_LIST_HOTSEATS;
    }

    public static boolean isSupportSystemDragInDock() {
        // Needs the list dock and Android 12 or later.
        return USE_LIST_HOTSEATS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static int getDockWindowHeight() {
        return getHotSeatsHeight() + getHotSeatsMarginBottom();
    }

    public static int getHotSeatsPaddingLeft() {
        return getWorkspaceCellPaddingSide();
    }

    /** No build of this tree names the O88 device. */
    public static boolean isDeviceO88() {
        return false;
    }

    public static boolean isFlip() {
        return MiuiMultiDisplayTypeInfo.isFlipDevice();
    }

    public static boolean isSpecialDevice() {
        return isSpecialFDevice();
    }

    /** A low-level device with at most 4 GB of memory. */
    public static boolean isP19LowMemDevice() {
        // TOTAL_RAM is compared in whole gigabytes here: 4 passes, 6 does not.
        return isLowLevelDevice() && miui.os.Build.TOTAL_RAM <= 4;
    }

    public static boolean isDefaultIcon() {
        return isDefaultMiuiIcon();
    }

    public static int getSystemScreenWidth(boolean isLandscape) {
        DisplayMetrics metrics = realMetrics();
        // In landscape the width is the longer side. Example: 1080 × 2400 gives 2400 for landscape
        // and 1080 for portrait.
        return isLandscape ? Math.max(metrics.widthPixels, metrics.heightPixels)
                : Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getSystemScreenHeight(boolean isLandscape) {
        DisplayMetrics metrics = realMetrics();
        return isLandscape ? Math.min(metrics.widthPixels, metrics.heightPixels)
                : Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public static boolean isLockScreen() {
        KeyguardManager km = Application.getInstance().getSystemService(KeyguardManager.class);
        // A missing keyguard service counts as unlocked.
        return km != null && km.isKeyguardLocked();
    }

    /** Whether the notification shade or quick settings are open (system UI state bits 2 and 11). */
    public static boolean isControlPanelExpanded() {
        Application app = Application.getLauncherApplication();
        if (app == null || app.getRecentsImpl() == null) {
            return false;
        }
        // One set bit is enough: flags holding 4 (bit 2) or 2048 (bit 11) give true, 0 gives
        // false.
        return (app.getRecentsImpl().getSystemUiStateFlags() & ((1 << 2) | (1 << 11))) != 0;
    }

    public static boolean isScreenPinningEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "lock_to_app_enabled", 0) != 0;
    }

    public static boolean isInSecondSpace() {
        int userId = UserHandle.myUserId();
        // True only for a user that is not the system user and whose id equals the second space's.
        return userId != LauncherUtils.getUserSystemId() && userId == LauncherUtils.getSecondSpaceId();
    }

    // All apps

    public static int getAllAppCellCountX(Context context) {
        return getCellCountX();
    }

    /** Takes the drawer's column count; a change is posted so the lists relayout. */
    public static void loadAllAppsCellCountX(Context context) {
        int cellCountX = getAllAppCellCountX(context);
        // Only a change updates the count and posts, so repeated loads with the same grid post
        // nothing. Example: 4 columns give a recommend count of 8.
        if (cellCountX != sCellCountXDrawerMode) {
            sCellCountXDrawerMode = cellCountX;
            sRecommendAppsCount = cellCountX * 2;
            AsyncTaskExecutorHelper.getEventBus().post(new DrawerCellsColumnsChanged());
        }
    }

    public static int getCellCountXDrawerMode() {
        return sCellCountXDrawerMode;
    }

    public static int getAllAppsRecommendCount() {
        return sRecommendAppsCount;
    }

    public static int getAllAppsCellHeight() {
        return sAllAppsCellHeight;
    }

    public static int getAllAppRecommendDividerPaddingTop() {
        return sAllAppsDividerTop;
    }

    public static int getAllAppRecommendDividerPaddingBottom() {
        return sAllAppsDividerBottom;
    }

    /** 1 in dark mode, else 0. */
    public static int getNightModeStatusGlobal() {
        return isDarkMode() ? 1 : 0;
    }

    /** The all-apps background mode as its index in AllAppsColorMode. */
    public static int getAllAppsColorModeGlobal() {
        return sAllAppsColorMode.ordinal();
    }

    public static int getSearchBarHolderVerticalPadding(Context context) {
        return context.getResources().getDimensionPixelSize(isShowNavigationBar()
                ? R.dimen.all_apps_search_bar_holder_padding_vertical_navigation_bar
                : R.dimen.all_apps_search_bar_holder_padding_vertical);
    }

    // Sizes

    public static int getIconImageViewPaddingHor(View icon) {
        // Falls back to the cell width when the icon is null or not measured yet (width 0); a
        // negative gap clamps to 0.
        int width = icon != null && icon.getWidth() > 0 ? icon.getWidth() : getCellWidth();
        return Math.max(0, (width - getIconWidth()) / 2);
    }

    public static int getIconImageViewPaddingTop(View icon) {
        return icon != null ? icon.getPaddingTop() + getIconTopPadding() : getIconTopPadding();
    }

    public static int getTitleHeight() {
        return getTextHeight();
    }

    public static int getFullScreenFolderCellHeight() {
        return getFolderCellHeight();
    }

    public static int getEditingEntryThumbnailOccupyHeight(Launcher launcher) {
        return getBottomEntryHeight() + getBottomEntryMarginBottom();
    }

    public static int getQuickCallCellVerticalSpacing() {
        return getCellVerticalSpacing();
    }

    public static float getDragIconScaleRatio() {
        return sDragIconScaleRatio;
    }

    public static int getSearchBarWidth() {
        return sSearchBarWidth;
    }

    public static int getSearchBarWidthDelta() {
        return sSearchBarWidthDelta;
    }

    public static float getSearchBarLightThreshold() {
        return sSearchBarLightThreshold;
    }

    public static int getNotchHeight(Context context) {
        return Utilities.isNotch() ? getStatusBarHeight() : 0;
    }

    public static boolean doLauncherHavePaddingTopForStatusBarAndNotch() {
        return keepStatusBarShowingForBetterPerformance() || Utilities.isNotch();
    }

    /** Height at the bottom where a touch belongs to the navigation gesture. */
    public static int getGestureSafeAreaHeight() {
        Resources res = Application.getInstance().getResources();
        return res.getDimensionPixelSize(isShowGestureLine()
                ? R.dimen.gesture_bottom_region_height_show_gesture_line
                : R.dimen.gesture_bottom_region_height_hide_gesture_line);
    }

    /** As {@link #getGestureSafeAreaHeight()}, with the dock's room added on a pad in portrait. */
    public static int getGestureSafeAreaHeightForPadWidthDock(boolean isVertical) {
        int height = getGestureSafeAreaHeight();
        // The dock's window height is added only with the list dock and when isVertical is true.
        return isUseNewDock() && isVertical ? height + getDockWindowHeight() : height;
    }

    // Feature switches

    public static boolean isShowSearchBar() {
        return SearchBarConfig.getCurrentSearchBarType() != SearchBarConfig.TYPE_NONE;
    }

    public static boolean isSupportSearchBar() {
        return SearchBarConfig.isSupportLargeSearchBar() || SearchBarConfig.isSupportQuickSearchBar();
    }

    public static boolean isTetheringSupported() {
        return sIsTetheringSupported;
    }

    public static boolean supportAssistant() {
        return true;
    }

    public static boolean supportAssistant(BaseLauncher launcher) {
        // Outside multi-window mode this is always true; inside it, only when IS_BUILD_CETUS is
        // false.
        return !launcher.isInMultiWindowMode() || !IS_BUILD_CETUS;
    }

    public static boolean isAssistantCTAAgree(Context context) {
        return MIUIWidgetCompat.sAssistantWidget.isAssistantCTAAgree(context);
    }

    public static boolean isMinusScreen2x1Enabled(Context context) {
        return MIUIWidgetCompat.sAssistantWidget.isMinusScreen2x1Enabled(context);
    }

    public static boolean isSupportMIUIWidget(Context context) {
        return MIUIWidgetCompat.sAssistantWidget.isSupportMIUIWidget(context);
    }

    public static boolean isAppVaultSupportSettingConsistency(Context context) {
        return MIUIWidgetCompat.sAssistantWidget.isAppVaultSettingConsistency(context);
    }

    public static boolean isUseGoogleMinusScreen() {
        // Needs the Google app installed, plus either the Google-only flag or Google chosen as
        // personal assistant.
        return ApplicationConfig.getApplicationInfo(Application.getInstance(), GOOGLE_ASSISTANT_PACKAGE, 0) != null
                && (LauncherAssistantCompat.ONLY_USE_GOOGLE_MINUS_SCREEN || Utilities.isPersonalAssistantGoogle());
    }

    public static boolean needHideMinusScreen() {
        return true;
    }

    public static boolean isGlobalSearchEnable(Context context) {
        return "global_search".equals(LauncherGestureController.getSlideUpGesture(context));
    }

    /** Turns the swipe-up global search on, or off when it is the current swipe-up action. */
    public static void setGlobalSearchEnable(Context context, boolean enable) {
        // Turning off leaves the setting alone unless global search is what it holds, so another
        // chosen swipe-up action isn't cleared.
        if (!enable && !"global_search".equals(
                LauncherGestureController.getSystemString(context, "launcher_slideup_gesture", "no_action"))) {
            return;
        }
        LauncherGestureController.putSystemString(context, "launcher_slideup_gesture",
                enable ? "global_search" : "no_action");
    }

    public static boolean isGlobalSearchBottomEffectEnable(Context context) {
        return true;
    }

    public static int getGlobalSwipeUpPackage(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "launchMiBrowserWhileSwipe", 0);
    }

    public static boolean isSupportRecentsAndFsGesture() {
        return MiuiSettingsUtils.getGlobalBoolean(Application.getInstance().getContentResolver(),
                "use_gesture_version_three");
    }

    public static void setUseLauncherRecentsAndFsGesture(Context context, boolean useGesture) {
        // A null context writes nothing.
        if (context != null) {
            MiuiSettingsUtils.putBooleanToGlobal(context.getContentResolver(), "use_gesture_version_three", useGesture);
        }
    }

    public static boolean isShowSystemNavTypePreferenceInMiuiSettings(Context context) {
        // Pads, MIUI versions below 11 and devices without a navigation bar never show the
        // preference.
        if (Utilities.isPadDevice() || Utilities.MIUI_VERSION < 11.0f || !isHasNavigationBar()) {
            return false;
        }
        // From Android 14 on the preference shows whenever the checks above pass; on earlier
        // versions only when the secure flag equals 1.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                || Settings.Secure.getInt(context.getContentResolver(),
                        "infinity_display_remove_from_other_personal_settings", 0) == 1;
    }

    /** Easy mode is hidden where no app offers it, in the second space and on large devices. */
    public static boolean isNeedRemoveEasyMode(Context context) {
        // These device and home-app cases remove easy mode before any package query.
        if (Utilities.isUsePocoHomeAsDefaultHome(context) || Utilities.isPadDevice() || isFoldDevice()
                || Utilities.isPocoLauncher()) {
            return true;
        }
        Intent elderlyIntent = new Intent("com.xiaomi.action.ENTER_ELDERLY_MODE");
        // Otherwise easy mode is removed in the second space or when no activity handles the
        // elderly-mode action.
        return isInSecondSpace()
                || context.getPackageManager().queryIntentActivities(elderlyIntent, PackageManager.MATCH_ALL).isEmpty();
    }

    public static boolean isSupportCompleteAnimation() {
        return true;
    }

    public static boolean keepStatusBarShowingForBetterPerformance() {
        return false;
    }

    public static boolean needShowCellsEntry(Context context) {
        return false;
    }

    public static boolean needShowUnstableDialog() {
        return false;
    }

    public static void setUnstableDialogShowed(boolean showed) {
        sUnstableDialogShowed = showed;
    }

    /** Whether the wide color gamut display mode is on. */
    public static boolean isWCGEnabled(Context context) {
        // −1 when the setting is absent. Mode 3 counts directly; mode 4 counts only with
        // color_space_mode 1; any other mode leaves colorSpaceMode at 0, giving false.
        int colorMode = Settings.System.getInt(context.getContentResolver(), "screen_optimize_mode", -1);
        int colorSpaceMode = colorMode == 4
                ? Settings.System.getInt(context.getContentResolver(), "color_space_mode", -1) : 0;
        return colorMode == 3 || colorSpaceMode == 1;
    }

    public static boolean checkIsSupportSplitWindow() {
        try {
            // The method name differs from Android 13 on; the null check turns a missing result
            // into false.
            Boolean support = ReflectUtils.callStaticMethod(Class.forName("android.util.MiuiMultiWindowUtils"),
                    Boolean.class, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                            ? "isSupportSplitScreenFeature" : "supportSplitScreen", null);
            return support != null && support;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "checkIsSupportSplitWindow", e);
            // Without the class, only phones below Android 13 count as supporting split windows.
            return getDeviceType() == DeviceType.PHONE && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
        }
    }

    // Background checks

    public static void checkIsInSnapShotMode() {
        // Read on the calling thread each time; the flag keeps the last answer.
        sIsInSnapShotMode = new File("/data/system/themeScreenshotMode").exists();
    }

    public static void checkIsNetworkConnectedAsync() {
        BackgroundThread.post(() -> {
            ConnectivityManager cm = Application.getInstance().getSystemService(ConnectivityManager.class);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            // Stores false when there is no connectivity manager or no active network.
            setIsNetWorkConnected(info != null && info.isAvailable());
        });
    }

    /** An enabled accessibility service that gives every kind of feedback counts as enabled. */
    public static void checkIsAccessibilityEnabledAsync() {
        BackgroundThread.post(() -> {
            Context context = Application.getInstance();
            String enabled = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            AccessibilityManager am = context.getSystemService(AccessibilityManager.class);
            boolean result = false;
            if (enabled != null && am != null) {
                String services = enabled.toLowerCase();
                for (AccessibilityServiceInfo info : am.getInstalledAccessibilityServiceList()) {
                    // The mask 7 needs all three low feedback bits (spoken, haptic, audible); the
                    // service matches when its process name appears in the enabled list, compared
                    // in lower case.
                    if (info != null && (info.feedbackType & 7) == 7 && info.getResolveInfo() != null
                            && services.contains(info.getResolveInfo().serviceInfo.processName.toLowerCase())) {
                        result = true;
                    }
                }
            }
            // The result is written even when false, so a service turned off since the last check
            // clears the flag.
            setIsAccessibilityEnabled(result);
        });
    }

    public static void checkSystemUIFsgVersion() {
        BackgroundThread.post(() -> sSystemUiFsgVersion.set(Settings.Global.getInt(
                Application.getInstance().getContentResolver(), "systemui_fsg_version", 0)));
    }

    public static boolean showBackGestureInEditingMode() {
        // Both getters read the value last stored by checkSystemUIFsgVersion; until it has run the
        // value is 0 and both return false.
        return sSystemUiFsgVersion.get() >= 10;
    }

    public static boolean showFsTransAnimation() {
        return sSystemUiFsgVersion.get() >= 10;
    }

    /** SystemUI that marks itself in its meta-data hides the status bar with another flag. */
    private static void checkSysUiStatusBarHiddenFlag(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo("com.android.systemui", PackageManager.GET_META_DATA);
            Bundle metaData = pi.applicationInfo != null ? pi.applicationInfo.metaData : null;
            // Missing meta-data, or any value other than 1, leaves the flag false.
            sSysUiStatusBarHiddenFlagChanged = metaData != null
                    && metaData.getInt("miui.systemui.status_bar_version", 0) == 1;
        } catch (PackageManager.NameNotFoundException e) {
            sSysUiStatusBarHiddenFlagChanged = false;
        }
    }

    public static int getSystemUiStatusBarHiddenFlag() {
        // The flag chosen by checkSysUiStatusBarHiddenFlag during Init selects which of the two
        // bits is returned.
        return sSysUiStatusBarHiddenFlagChanged ? 0x40000000 : 0x100000;
    }

    public static boolean isLightBgForStatusBar(BaseLauncher launcher) {
        if (launcher == null) {
            // With no launcher a light background is assumed.
            return true;
        }
        if (launcher.isInState(LauncherState.ALL_APPS)) {
            // In all apps the answer comes from the color mode and the current background alpha,
            // not from the wallpaper.
            return sAllAppsColorMode.isLightMode(sAllAppsBackgroundAlpha);
        }
        return WallpaperUtils.hasLightBgForStatusBar();
    }

    /** Raises the render thread's GPU context priority on the devices listed for it. */
    public static void setContextPriorityHigh() {
        // Does nothing unless the device is listed for high priority.
        if (!sUseHighContextPriority) {
            return;
        }
        Integer priority = (Integer) ReflectUtils.getStaticFieldValue(ReflectUtils.getClass("android.view.ThreadedRenderer"),
                "EGL_CONTEXT_PRIORITY_HIGH_IMG", Integer.TYPE);
        // The reflected constant may be absent; then nothing is set.
        if (priority != null) {
            ReflectUtils.callStaticMethod(HardwareRenderer.class, Void.TYPE, "setContextPriority",
                    new Class[]{Integer.TYPE}, priority);
        }
    }

    // Settings title

    public static void checkSettingTitle() {
        // Only a locale with no cached title starts a load; an empty result is not cached, so the
        // next call tries again.
        if (!sSettingTitle.containsKey(Locale.getDefault())) {
            BackgroundThread.post(() -> {
                String title = loadSettingTitle(Application.getInstance());
                if (!TextUtils.isEmpty(title)) {
                    sSettingTitle.put(Locale.getDefault(), title);
                }
            });
        }
    }

    public static String getSettingTitle() {
        // Null until a load for the current locale has finished.
        return sSettingTitle.get(Locale.getDefault());
    }

    private static String loadSettingTitle(Context context) {
        try {
            Resources res = context.getPackageManager().getResourcesForApplication("com.android.settings");
            int id = res.getIdentifier("home_title", "string", "com.android.settings");
            // A missing resource (id 0) gives null, and a missing settings package gives null
            // through the catch.
            return id > 0 ? res.getString(id) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // Cells and database

    /** Stores the chosen column count when it is in range; the rows follow the launcher mode. */
    public static boolean setScreenCells(Launcher launcher, int countX, int countY) {
        // Out-of-range column counts are refused without writing; countY is never stored.
        if (countX < getCellCountXMin() || countX > getCellCountXMax()) {
            return false;
        }
        PreferenceUtils.putInt(launcher, "pref_key_cell_x", countX);
        return true;
    }

    /** Publishes the grid size that is now in use. */
    public static void confirmCellsCount(Context context) {
        // Written as columns, then x, then rows, for example 4x6.
        MiuiSettingsUtils.putStringToSystem(context.getContentResolver(),
                MiuiSettingsUtils.MIUI_HOME_SCREEN_CELLS_SIZE, getCellCountX() + "x" + getCellCountY());
    }

    /**
     * When no database exists for the grid in use, the one of the closest grid is copied in, so a
     * new grid starts with the user's items (the loader then places them in the new grid).
     */
    private static void tryToMigrateDefaultDatabase(Context context) {
        LauncherMode mode = LauncherModeController.getCurrentMode();
        Context safeContext = StorageContextGetter.getContext(context);
        File targetDB = mode.getLauncherDatabasePath(safeContext, sLauncherDatabaseName);
        // An existing database for the current grid is never overwritten.
        if (!targetDB.exists()) {
            File copyFrom = getOptimalDB(safeContext, mode);
            // With no candidate from getOptimalDB the new grid starts with no copied database.
            if (copyFrom != null) {
                Log.i(TAG, "Migrate db " + copyFrom.getName() + " to " + targetDB.getName());
                FileUtils.copyFile(copyFrom.getAbsoluteFile(), targetDB.getAbsoluteFile());
            }
        }
    }

    /**
     * With deleteExistingDBForInvalidateCell true, this deletes other grid sizes' .db files and
     * keeps the current prefix and the listed shared databases. It does nothing when the current
     * database file is missing. With it false, every file in the directory is a candidate. On
     * staging builds mistat.db is always kept. Errors are only printed.
     */
    public static void removeInvalidateDatabase(Context context, boolean deleteExistingDBForInvalidateCell) {
        LauncherMode mode = LauncherModeController.getCurrentMode();
        Context target = StorageContextGetter.getContext(context);
        String dbPrefix = getDatabaseName();
        try {
            // With the flag false the existence check is skipped; with it true the current grid's
            // database file must exist before anything is deleted.
            if (mode.getLauncherDatabasePath(target, sLauncherDatabaseName) != null && (!deleteExistingDBForInvalidateCell || mode.getLauncherDatabasePath(target, sLauncherDatabaseName).exists())) {
                File dbDir = mode.getLauncherDatabaseDir(target);
                for (String dbFile : dbDir.list()) {
                    // With the flag true a file is deleted only when it ends in .db, doesn't start
                    // with the current prefix and isn't one of the listed shared databases; an
                    // empty name also passes. Example: other.db is deleted, while a file ending
                    // .db-journal is kept because it doesn't end in .db.
                    if ((!deleteExistingDBForInvalidateCell || TextUtils.isEmpty(dbFile) || dbFile.endsWith(".db") && !dbFile.startsWith(dbPrefix) && !dbFile.startsWith("app_category_new.db") && !dbFile.startsWith("app_status.db") && !dbFile.startsWith("assistant") && !dbFile.startsWith("apps_data.db")) && (!Utilities.isStaging() || !dbFile.equals("mistat.db"))) {
                        File invalidateDB = new File(dbDir, dbFile);
                        // The result of delete is ignored; a file that can't be removed stays.
                        invalidateDB.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File getOptimalDB(Context context, LauncherMode mode) {
        String name = getOptimalDbName(context, mode);
        // An empty or null name gives null instead of a path.
        return TextUtils.isEmpty(name) ? null : mode.getLauncherDatabasePath(context, name);
    }

    /**
     * Copies the launcher database beside itself with the suffix; a backup younger than two hours
     * is kept. Runs off the main thread. The database is in device-protected storage, as the
     * provider keeps it.
     */
    public static boolean backupDB(Context context, String backupSuffix) {
        context = StorageContextGetter.getContext(context);
        LauncherMode mode = LauncherModeController.getCurrentMode();
        File dbFile = mode.getLauncherDatabasePath(context, sLauncherDatabaseName);
        // Without a current database there is nothing to back up, and the result is false.
        if (!dbFile.exists()) {
            return false;
        }
        long lastBackupTime = PreferenceUtils.getLong(context, "pref_key_auto_backup_time", -1L);
        File backupFile = mode.getLauncherDatabasePath(context, sLauncherDatabaseName + backupSuffix);
        if (backupFile.exists()) {
            // 7200000 ms is two hours. Example: a backup 30 minutes old is kept and counts as
            // success; one three hours old is deleted and copied again.
            if (lastBackupTime != -1L && System.currentTimeMillis() - lastBackupTime < 7200000L) {
                return true;
            }
            backupFile.delete();
        }
        // A failed copy returns false and leaves the stored time unchanged, so the next call tries
        // again.
        if (!FileUtils.copyFile(dbFile.getAbsoluteFile(), backupFile.getAbsoluteFile())) {
            return false;
        }
        // The time is stored only after a successful copy, and the reorganize monitor is told
        // after that.
        PreferenceUtils.putLong(context, "pref_key_auto_backup_time", System.currentTimeMillis());
        IconReorganizeMonitor.onDBBackupFinishedForReorgnize(context);
        return true;
    }

    /**
     * Moves the backup over the database in one step: the provider's open connection keeps the
     * file it opened (never a half-copied one) until the provider's onCreate lets it go.
     */
    public static boolean restoreBackupDB(Context context, String backupSuffix) {
        context = StorageContextGetter.getContext(context);
        LauncherMode mode = LauncherModeController.getCurrentMode();
        File dbFile = mode.getLauncherDatabasePath(context, sLauncherDatabaseName);
        File backupFile = mode.getLauncherDatabasePath(context, sLauncherDatabaseName + backupSuffix);
        // False when there is no backup or the rename fails; on success the backup file is gone
        // because it has become the database.
        return backupFile.exists() && backupFile.renameTo(dbFile);
    }

    public static void clearBackupDB(Context context, String backupSuffix) {
        context = StorageContextGetter.getContext(context);
        File backupFile = LauncherModeController.getCurrentMode()
                .getLauncherDatabasePath(context, sLauncherDatabaseName + backupSuffix);
        // A missing backup is left alone; the result of delete is ignored.
        if (backupFile.exists()) {
            backupFile.delete();
        }
    }
}
