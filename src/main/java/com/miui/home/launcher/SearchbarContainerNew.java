/*
 * Holds the launcher's device facts and layout measurements in static fields that the rest of the
 * launcher reads through static getters. Init loads theme values, cell-count limits, density and
 * fixed dimensions, builds portrait and landscape DeviceProfile objects, then runs loadScreenSize
 * and calcGridSize to derive paddings, hot seat sizes, cell sizes and the grid-specific database
 * name. Many getters read mActiveProfile or fields that start at -1, so they only give real values
 * after Init has run on the INSTANCE object. The class also manages the launcher database files,
 * which are named by grid size: it picks the closest existing grid when migrating, and it backs
 * up, restores and deletes those files. Several checks post work to BackgroundThread and write
 * flags that getters read later, so until that work finishes those getters return the default
 * values.
 */
package com.miui.home.launcher;

import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.common.utils.DeviceType;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.MiuiResources;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.HardwareRenderer;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import androidx.core.content.res.ResourcesCompat;

import com.github.promeg.pinyinhelper.Pinyin;
import com.market.sdk.MarketManager;
import com.mi.mibridge.DeviceLevel;
import com.miui.home.LauncherDecoupleHelper;
import com.miui.home.R;
import com.miui.home.launcher.allapps.AllAppsColorMode;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.allapps.settings.AllAppsSettingHelper;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.gridconfig.ChangeableValue;
import com.miui.home.launcher.common.LauncherIconSizeProvider;
import com.miui.home.launcher.common.PreferenceUtils;
import com.miui.home.launcher.common.StorageContextGetter;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.common.messages.DrawerCellsColumnsChanged;
import com.miui.home.launcher.compat.LauncherCellCount;
import com.miui.home.launcher.compat.LauncherCellCountCompatNoWord;
import com.miui.home.launcher.compat.LauncherThemeCompat;
import com.miui.home.icon.MonochromeUtils;
import com.miui.home.launcher.util.CoordinateTransforms;
import com.miui.home.common.utils.DimenUtils1X;
import com.miui.home.common.utils.MainThreadInitializedObject;
import com.miui.home.launcher.util.SmallWindowConfig;
import com.miui.home.launcher.util.SoscUtils;
import com.miui.home.launcher.util.noword.NoWordSettingHelper;
import com.miui.home.launcher.util.noword.NoWordSettingHelperKt;
import com.miui.home.launcher.widget.MIUIWidgetCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.library.utils.CustomPinyinDict;
import com.miui.home.library.utils.Preconditions;
import com.miui.home.recents.GestureSoscController;
import com.miui.home.recents.SpecialFDeviceGestureHelper;
import com.miui.home.recents.messages.IsSupportMultiWindowChangedEvent;
import com.miui.home.recents.util.RotationHelper;
import com.miui.home.recents.util.WindowCornerRadiusUtil;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.settings.LauncherGestureController;
import com.miui.launcher.utils.ConnectivityHelper;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.launcher.utils.MiuiWindowManagerUtils;
import com.miui.launcher.utils.ReflectUtils;
import com.miui.launcher.utils.SystemProperties;
import com.solrovex.center.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import miui.app.MultiWindowCallBackUtils;
import miui.content.res.ThemeResourcesPackage;
import miui.content.res.ThemeValues;
import miui.os.Build;
import miui.os.UserHandle;
import miui.util.FeatureParser;

import miuix.core.util.FileUtils;
import miuix.device.DeviceUtils;

import org.xmlpull.v1.XmlPullParser;

import unnamed.PortUtil;

/**
 * Only INSTANCE creates an object of this class. That object owns the portrait and landscape
 * profiles, while nearly all other state is static and shared by the whole process.
 */
public class SearchbarContainerNew {
    /**
     * Creates the single object the first time it is requested with a context.
     * loadCellsCountConfig fetches it here and recalculates both of its profiles, so buildProfile
     * must already have filled them.
     */
    public static final MainThreadInitializedObject<SearchbarContainerNew> INSTANCE = new MainThreadInitializedObject<>(context -> {
        return new SearchbarContainerNew();
    });
    /**
     * These four widget cell sizes are package-visible and are set from dimension resources in
     * Init. They stay 0 until Init has run.
     */
    static int sWidgetCellMinWidth;
    static int sWidgetCellMinHeight;
    static int sWidgetCellPaddingTop;
    static int sWidgetCellPaddingBottom;
    /**
     * Holds -1 until buildProfile or updateDeviceProfileSize stores the shorter display side in
     * pixels, for example 1080 on a 1080x2400 panel.
     */
    private static int sScreenSmallestWidth = -1;
    /**
     * Holds the workspace scale fraction read from a float resource in Init and loadScreenSize.
     * The edit-mode indicator margins use (1 - ratio) as the share of height that the scaled
     * workspace frees.
     */
    public static float sScreenScaleRatio;
    public static float sQuickEditScreenRatio;
    public static int sRecommendBannerHeight;
    public static int sRecommendBannerWidth;
    public static String sRecommendLoadingTitle;
    private static boolean sIs720Mode = false;
    private static float sScreenDensity = -1.0f;
    private static int sScreenDensityDpi = -1;


    private static boolean sScreenOrientationChanged = false;
    private static boolean sIsLayoutRtl = false;
    private static boolean sScreenSizeChanged = false;
    public static boolean sRotatable;
    private static boolean sIsSearchBarChanged = false;
    private static boolean sScreenCellsChangedTemporary = false;
    private static boolean sNeedRecalculateWidgetSpan = false;
    private static boolean sNeedShowMisplacedTips = false;
    private static boolean sThemeChanged = false;
    private static String sCurrentScreenCells;
    private static int sCellXMigratedFrom = -1;
    private static int sCellYMigratedFrom = -1;
    private static String sLauncherDatabaseName;
    /**
     * Fields that start at -1 mean "not computed yet". Init, loadScreenSize and calcGridSize fill
     * them, so a getter called earlier returns -1.
     */
    private static int sStatusBarHeight = -1;
    private static int sSearchBarWidth = -1;
    private static int sSearchBarWidthDelta = -1;
    /**
     * ChangeableValue.setValue returns whether the stored value changed. loadScreenSize ORs those
     * results to decide whether it must recalculate the grid.
     */
    private static ChangeableValue<Integer> sSearchBarMarginBottom = new ChangeableValue<>(-1);
    private static ChangeableValue<Integer> sHotSeatsMarginBottom = new ChangeableValue<>(-1);
    private static ChangeableValue<Integer> sHotSeatsMarginTop = new ChangeableValue<>(-1);
    private static ChangeableValue<Integer> sHotSeatsHeight = new ChangeableValue<>(-1);
    private static int sWorkspaceCellPaddingSide = -1;
    private static int sWorkspaceCellPaddingTop = -1;
    private static int sWorkspaceCellPaddingTopNotch = -1;
    private static int sWorkspaceCellPaddingTopMultiWindow = -1;
    private static int sWorkspaceInvalidateEdgeWidth;
    private static ChangeableValue<Integer> sWorkspaceCellPaddingBottom = new ChangeableValue<>(-1);
    private static int sWorkspaceIndicatorMarginBottom = -1;
    private static int sWorkspaceIndicatorMarginBottomInEditMode = -1;
    private static int sWorkspaceIndicatorThumbnailHeight = -1;
    private static int sFolderRecommendGridPaddingBottom = -1;
    private static int sMiuiWidgetPaddingTop = -1;
    private static int sIconWidth = -1;
    private static int sApplicationIconContainerWidth = -1;
    private static int sHotseatIconContainerWidth = -1;
    private static int sNotchEditModePaddingTopDelta = -1;
    private static int sIconHeight = -1;
    private static int sApplicationIconContainerHeight = -1;
    private static int sCellCountXDrawerMode = -1;
    private static int sRecommendAppsCount = -1;
    /**
     * Holds the profile that the static size getters read. getDeviceProfile picks it as the
     * portrait profile, the landscape profile, or a split-screen profile derived from one of them,
     * and it is null before initDeviceProfile.
     */
    private static DeviceProfile mActiveProfile;
    /**
     * Holds the current grid size. loadCellsCountConfig sets it with clamping, while
     * setScreenCells and transformScreenCell assign it directly.
     */
    private static int sCellCountX = -1;
    private static int sCellCountY = -1;
    /**
     * These bounds and defaults are copied from a LauncherCellCount by
     * loadCellConfigFromController, and the getters for the defaults and minimums return them.
     */
    private static int sCellCountXDef = -1;
    private static int sCellCountXMin = -1;
    private static int sCellCountXMax = -1;
    private static int sCellCountYDef = -1;
    private static int sCellCountYMin = -1;
    private static int sCellCountYMax = -1;
    /**
     * These are the divisors that getWidgetSpanX and getWidgetSpanY use. Init resets them from
     * resources, and loadCellsCountConfig caps them to the real cell pitch when the layout is not
     * rotatable.
     */
    private static int sWidgetCellMeasureWidth;
    private static int sWidgetCellMeasureHeight;
    private static int sCellHorizontalSpacing = -1;
    private static int sAllAppsCellHeight = -1;
    private static int sAllAppsDividerTop = -1;
    private static int sAllAppsDividerBottom = -1;
    private static int sFolderCellMaxWidth;
    private static int sFolderCellHeight = -1;
    private static int sCellVerticalSpacing = -1;
    private static int sQuickCallCellVerticalSpacing = -1;
    private static int sFolderWorkingHeight = -1;
    private static int sHotseatMaxCount = -1;
    private static int sIconImageViewPadding = -1;
    private static int sWidgetCellDefaultWidth;
    private static int sWidgetCellDefaultHeight;
    private static boolean sIsInSnapShotMode = false;
    /**
     * Only setIsInMultiWindowModes changes this flag, and it recalculates the grid at the same
     * time. While the flag is set, calcGridSize takes the working height from
     * sMultiWindowModeLauncherHeight instead of the screen height.
     */
    @Deprecated
    private static boolean sIsInMultiWindowMode;
    /**
     * Holds the long display side minus the status bar and the app top bar height, computed in
     * calcLauncherHeightWhenMultiWindow.
     */
    private static int sMultiWindowModeLauncherHeight;
    /**
     * Holds a copy of the configuration from the last full Init. Init diffs the incoming
     * configuration against it to decide whether it may return early.
     */
    private static Configuration sLastConfiguration = null;
    private static AllAppsColorMode sAllAppsColorMode;
    private static int sAllAppsBackgroundAlpha;
    private static int sShortcutMenuDisappearThreshold;
    private static boolean sIsDefaultIcon;
    /**
     * Init sets this from checkIsSupportSplitWindow, and the split-screen callback that Init
     * registers overwrites it later.
     */
    private static boolean sIsSupportMultiWindow;
    private static boolean sSplitScreenCallbackAdded;
    private static boolean sIsSupportSearchBar;
    private static boolean sSupportDarkenWallpaper;
    private static boolean sSysUiStatusBarHiddenFlagChanged;
    /**
     * Read once at class load from the device feature list, with false when the feature is absent.
     */
    public static final boolean IS_SURRPORT_FORCE_TOUCH = MiuiSettingsUtils.getBooleanFromFeatureParse("support_force_touch", false);
    private static boolean sIsAppStoreEnabled = false;
    private static boolean sHasNavigationBar = false;
    private static boolean sIsShowGestureLine = false;
    private static boolean sIsImmersiveNavigationBar = false;
    /**
     * The network flag and the accessibility flag are written from BackgroundThread tasks through
     * synchronized setters and read through synchronized getters, so each read sees a complete
     * write.
     */
    private static boolean sIsNetWorkConnected = false;
    private static boolean sIsAccessibilityEnabled = false;
    private static boolean sIsTetheringSupported = false;
    private static boolean sIsDarkMode = false;
    /**
     * Holds 0.1 until Init replaces it with a fraction resource.
     */
    private static float sSearchBarLightThreshold = 0.1f;
    public static final String VENDOR_NAME;
    public static final boolean IS_MTK;
    public static final String CURRENT_REGION;
    public static final String BUILD_REGION;
    public static final boolean isL12AOrL12U;
    public static final boolean isID;
    public static final boolean isIN;
    public static final boolean isL12AOrL12UOTA;
    public static final boolean isVDF;
    public static final boolean IS_ORANGE_BUILD;
    public static final boolean IS_KDDI_BUILD;
    public static final boolean IS_SB_BUILD;
    public static final boolean IS_FK_BUILD;
    public static final boolean IS_AMX_BUILD;
    public static final boolean IS_MIUI_LITE_DEVICE;
    public static final DeviceType DEVICE;
    public static final boolean IS_FOLD_DEVICE;
    public static final boolean IS_BUILD_CETUS;
    public static final boolean IS_BUILD_SHENNONG;
    public static final boolean IS_BUILD_HOUJI;
    public static final boolean IS_BUILD_CANNONG;
    public static final boolean IS_CAMERA_IN_CORNER;
    public static final boolean IS_FOLD_DEVICE_WITH_SHELL;
    public static final boolean IS_FOLD_DEVICE2;
    public static final boolean IS_SUPPORT_MAGIC_WINDOW;
    public static boolean IS_MEITU;
    private static boolean isWestCoast;

    static {
        // This block runs at class load, before any Init, and reads only system properties and
        // Build fields, so these constants stay fixed for the life of the process.
        VENDOR_NAME = MiuiSettingsUtils.getStringFromSystemProperites("ro.hardware", "unknown");
        IS_MTK = VENDOR_NAME.startsWith("mt");
        CURRENT_REGION = MiuiSettingsUtils.getStringFromSystemProperites("ro.miui.customized.region", "");
        BUILD_REGION = MiuiSettingsUtils.getStringFromSystemProperites("ro.miui.build.region", "");
        // Compares the device name with two fixed names, ignoring case.
        isL12AOrL12U = Build.DEVICE.equalsIgnoreCase("diting") || Build.DEVICE.equalsIgnoreCase("plato");
        isID = BUILD_REGION.equalsIgnoreCase("id");
        isIN = BUILD_REGION.equalsIgnoreCase("in");
        // The OTA variant also requires that the current personal assistant setting is non-empty.
        isL12AOrL12UOTA = isL12AOrL12U && !TextUtils.isEmpty(Utilities.getCurrentPersonalAssistant());
        isVDF = CURRENT_REGION.equalsIgnoreCase("es_vodafone");
        IS_ORANGE_BUILD = "fr_orange".equalsIgnoreCase(CURRENT_REGION);
        IS_KDDI_BUILD = "jp_kd".equalsIgnoreCase(CURRENT_REGION);
        IS_SB_BUILD = "jp_sb".equalsIgnoreCase(CURRENT_REGION);
        IS_FK_BUILD = "in_fk".equalsIgnoreCase(CURRENT_REGION);
        // Either of two carrier region values sets this flag.
        IS_AMX_BUILD = "lm_cr".equalsIgnoreCase(CURRENT_REGION) || "mx_telcel".equalsIgnoreCase(CURRENT_REGION);
        IS_MIUI_LITE_DEVICE = isMiuiLiteVersion();
        // IS_FOLD_DEVICE on the next line depends on DEVICE, so DEVICE has to be assigned first.
        DEVICE = getDeviceType();
        IS_FOLD_DEVICE = (DEVICE == DeviceType.FOLDABLE_DEVICE);
        IS_BUILD_CETUS = Build.DEVICE.equalsIgnoreCase("cetus");
        IS_BUILD_SHENNONG = Build.DEVICE.equalsIgnoreCase("shennong");
        IS_BUILD_HOUJI = Build.DEVICE.equalsIgnoreCase("houji");
        IS_BUILD_CANNONG = Build.DEVICE.equalsIgnoreCase("cannong");
        // Matches the MD5 digest of the device name against fixed digests instead of plain names.
        // The same digests appear again in the shell flag and in IS_FOLD_DEVICE2.
        IS_CAMERA_IN_CORNER = ("970a3145a0df5dc97e909223299d49b9".equals(Utilities.getMd5(Build.DEVICE.getBytes())) || "bef27466a245ce3ec692bd25409c2549".equals(Utilities.getMd5(Build.DEVICE.getBytes())));
        // Calls isSpecialFDevice instead of reading sIsSpecialFDevice because static initializers
        // run in source order. That field is assigned in a later block, so at this point it would
        // still be false.
        IS_FOLD_DEVICE_WITH_SHELL = Build.DEVICE.equalsIgnoreCase("zizhan") || "970a3145a0df5dc97e909223299d49b9".equals(Utilities.getMd5(Build.DEVICE.getBytes())) || "bef27466a245ce3ec692bd25409c2549".equals(Utilities.getMd5(Build.DEVICE.getBytes())) || isSpecialFDevice();
        IS_FOLD_DEVICE2 = "bef27466a245ce3ec692bd25409c2549".equals(Utilities.getMd5(Build.DEVICE.getBytes()));
        IS_SUPPORT_MAGIC_WINDOW = MiuiSettingsUtils.getBooleanFromSystemProperties("ro.config.miui_magic_window_enable", false);
        // Compares the build brand ignoring case. The flag is a non-final public field, so code
        // outside this class can change it.
        IS_MEITU = "Meitu".equalsIgnoreCase(Build.BRAND);
        // Unlike the region checks, this comparison is exact and case-sensitive.
        isWestCoast = MiuiSettingsUtils.getStringFromSystemProperites("ro.boot.product.theme_customize", "").equals("WestCoast-II");
    }

    private static boolean sUseOldVersionIcons;
    private static boolean isThemeCoverCellConfig;
    public static boolean IS_K8_PHONE;
    public static boolean sIsSupportLaunchPairApp;
    private static boolean sIsSupportHandleGesture;
    private static boolean sUseHighContextPriority;
    public static float sDragIconScaleRatio;
    private static boolean sIsShowNotification;
    private static boolean sIsGestureEnable;
    private static boolean sIsHotseatsAppTitleHided;
    private static boolean securityCenterIsSupportShareAPK;
    static {
        // True when the icons_version_1 file is absent. calcIconSize then takes the icon size from
        // fixed resources instead of LauncherIconSizeProvider.
        sUseOldVersionIcons = !new File("/system/media/theme/icons_version_1").exists();
        isThemeCoverCellConfig = false;
        IS_K8_PHONE = "e44985980c9d3c5d70b6a548b14d773a".equals(Utilities.getMd5(Build.DEVICE.getBytes()));
        // Probed once at class load by looking up an ActivityOptions method through reflection.
        sIsSupportLaunchPairApp = isSupportLaunchPairApp();
        // These are defaults only. checkQuickSearchVersion updates the gesture flag, Init
        // overwrites the hot seat title flag from a boolean resource, and updateGestureEnable sets
        // sIsGestureEnable.
        sIsSupportHandleGesture = false;
        sIsShowNotification = true;
        sIsHotseatsAppTitleHided = true;
    }

    private static boolean sIsSupportConfigurationFoldScreenType;
    private static boolean sIsSpecialFDevice;
    private static List<String> LOW_MEMORY_MACHINE;
    /**
     * Caches the Settings title per locale. The map is concurrent because sCheckTitleRunnable
     * writes it on BackgroundThread while callers read it from other threads.
     */
    private static ConcurrentHashMap<Locale, String> sSettingTitle;
    private static Runnable sCheckTitleRunnable;
    private static boolean cacheIsGlobalSearchSupportSearchBar;
    static {
        sIsSupportConfigurationFoldScreenType = false;
        // Caches the same digest comparison that isSpecialFDevice repeats on every call.
        sIsSpecialFDevice = "1cacf8ccb61cb3325bf40e6ecbe919e3".equals(Utilities.getMd5(Build.DEVICE.getBytes()));
        // isLowMemoryMachine matches ro.build.product against these product names with an exact,
        // case-sensitive lookup.
        LOW_MEMORY_MACHINE = new ArrayList<>();
        LOW_MEMORY_MACHINE.add("dandelion");
        LOW_MEMORY_MACHINE.add("angelica");
        LOW_MEMORY_MACHINE.add("angelicain");
        LOW_MEMORY_MACHINE.add("angelican");
        LOW_MEMORY_MACHINE.add("cattail");
        sSettingTitle = new ConcurrentHashMap<>();
        // Stores only a non-empty title. When the Settings resource is missing, the locale stays
        // absent from the map and the next checkSettingTitle call tries again.
        sCheckTitleRunnable = () -> {
            String settingTitle = getSettingTitle(Application.getInstance());
            if (!TextUtils.isEmpty(settingTitle)) {
                sSettingTitle.put(Locale.getDefault(), settingTitle);
            }
        };
        cacheIsGlobalSearchSupportSearchBar = false;
    }

    public static volatile boolean needRefresh = true;

    /**
     * loadThemeResource replaces this object on each call, so callers that hold an older reference
     * keep the old values.
     */
    private static ThemeValues sThemeValues = new ThemeValues();

    /**
     * Stays false until loadScreenSize decides whether the search bar is shown.
     */
    private static ChangeableValue<Boolean> sShowSearchBar = new ChangeableValue<>(false);
    /**
     * Records whether the last load used the theme or elderly-mode default counts. If so, the next
     * normal load re-reads the saved counts even in landscape.
     */
    private static boolean sUseThemeOrOldmanCellCount = false;

    /**
     * Picks the narrower 0.94 to 1.06 range on fold or special devices and 0.8 to 1.2 otherwise.
     * This relies on IS_FOLD_DEVICE and sIsSpecialFDevice already being assigned in earlier static
     * blocks.
     */
    public static final float ICON_SCALE_MIN_SCALE = isUseMinScaleIcon() ? 0.94f : 0.8f;
    public static final float ICON_SCALE_MAX_SCALE = isUseMinScaleIcon() ? 1.06f : 1.2f;

    public static long INVALIDATE_DEFAULT_SCREEN_ID = -1L;
    /**
     * Caches the default screen id parsed from the workspace XML. The -1 sentinel makes
     * getDesignedDefaultScreenId parse the XML again.
     */
    private static long sDesignedDefaultScreenId = INVALIDATE_DEFAULT_SCREEN_ID;

    public static int TEMP_SHARE_MODE_FOR_WORLD_READABLE;
    public static int TEMP_SHARE_MODE_FOR_WORLD_WRITEABLE;
    /**
     * Stays 0 until the checkSystemUIFsgVersion task stores the global setting. The atomic type
     * makes that write visible to the reader threads.
     */
    private static AtomicInteger sSystemuiFsgVersion = new AtomicInteger();
    private static boolean sHideNotch = false;
    private static boolean sUpdateIconPositionForMiui11Upgrade = false;
    /**
     * Both rotations are written only through their setters. getClosingAppDefaultDisappearRect
     * transforms coordinates from sRotation to the display's live rotation.
     */
    private static int sRotation;
    private static int sLastRotation;
    public static final boolean IS_SPECIAL_DEVICE_USING_LOW_LEVEL_ANIM = "bd9059497b4af2bb913a8522747af2de".equals(Utilities.getMd5(Build.DEVICE.getBytes()));
    private static boolean sUnstableDialogShowed;
    private static List<String> HIGH_CONTEXT_PRIORITY_DEVICE_LIST;
    static {
        // On API 24 and later both modes are 0. Earlier versions use 1 for readable and 2 for
        // writable.
        TEMP_SHARE_MODE_FOR_WORLD_READABLE = android.os.Build.VERSION.SDK_INT >= 24 ? 0 : 1;
        TEMP_SHARE_MODE_FOR_WORLD_WRITEABLE = android.os.Build.VERSION.SDK_INT >= 24 ? 0 : 2;
        sUnstableDialogShowed = false;
        HIGH_CONTEXT_PRIORITY_DEVICE_LIST = new ArrayList<>();
        // Holds MD5 digests of device names. sUseHighContextPriority is decided once below by
        // matching the current device's digest against this list.
        HIGH_CONTEXT_PRIORITY_DEVICE_LIST.add("d2cd6fefd08f4b7220218cc694982d1b");
        HIGH_CONTEXT_PRIORITY_DEVICE_LIST.add("94149db1c5119712284864d32439cba4");
        HIGH_CONTEXT_PRIORITY_DEVICE_LIST.add("a184a9cb7bc303842df1af906c224c34");
        sUseHighContextPriority = HIGH_CONTEXT_PRIORITY_DEVICE_LIST.contains(Utilities.getMd5(Build.DEVICE.getBytes()));
    }

    /**
     * buildProfile fills both profiles. loadCellsCountConfig calls calculateCellSize on both, so
     * they must exist before any grid calculation.
     */
    public DeviceProfile landscapeProfile;
    public DeviceProfile portraitProfile;

    private SearchbarContainerNew() {
    }

    /**
     * Must run off the UI thread. It returns false when the live database does not exist. An
     * existing backup younger than 7,200,000 ms (two hours) is kept and counts as success.
     * Otherwise the old backup is deleted and the live file copied, and the timestamp is stored
     * only when the copy succeeds.
     */
    public static boolean backupDB(Context context, String backupSuffix) {
        LauncherMode mode = LauncherModeController.getCurrentMode();
        Preconditions.assertNonUiThread();
        File dbFile = mode.getLauncherDatabasePath(context, sLauncherDatabaseName);
        if (!dbFile.exists()) {
            return false;
        } else {
            // A stored value of -1 means no backup was ever recorded, so the age check below
            // cannot skip the copy.
            long lastBackupTime = PreferenceUtils.getLong(context, "pref_key_auto_backup_time", -1L);
            File backupDBFile = mode.getLauncherDatabasePath(context, sLauncherDatabaseName + backupSuffix);
            if (backupDBFile.exists()) {
                // Example: a backup made 3,600,000 ms ago gives 3,600,000 < 7,200,000, so the
                // method returns true without copying again.
                if (lastBackupTime != -1L && System.currentTimeMillis() - lastBackupTime < 7200000L) {
                    return true;
                }

                backupDBFile.delete();
            }

            if (FileUtils.copyFile(dbFile.getAbsoluteFile(), backupDBFile.getAbsoluteFile())) {
                PreferenceUtils.putLong(context, "pref_key_auto_backup_time", System.currentTimeMillis());
                // The icon reorganize monitor is told only after a successful copy, never after a
                // skipped or failed one.
                IconReorganizeMonitor.onDBBackupFinishedForReorgnize(context);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * These values come from com.solrovex.center.Utils under keys that are stored encoded.
     */
    public static int blurBackgroundIcons() {
        return Utils.getInt("Ymx1cl9pY29uc19iZWhpbmQ=");
    }

    /**
     * Reads another integer from the same encoded-key store as blurBackgroundIcons. The result is
     * whatever value that store holds.
     */
    public static int blurBackgroundIconsRadius() {
        return Utils.getInt("dGFza19ibHVyX3JhZGl1cyAxMDA=");
    }

    /**
     * Real metrics include the system bar areas. The shorter side becomes the width for portrait
     * and the height for landscape, so 1080x2400 gives a portrait profile of 1080x2400 and a
     * landscape profile of 2400x1080. One builder is reused, and each build call comes after its
     * own sizes are set.
     */
    private void buildProfile(Context context) {
        DeviceProfile.Builder builder = new DeviceProfile.Builder(context);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getRealMetrics(metrics);
        int minWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        int minHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        sScreenSmallestWidth = minWidth;
        this.landscapeProfile = builder.setScreenSize(minHeight, minWidth).setDeviceSize(minHeight, minWidth).setDeviceConfig(this).build();
        this.portraitProfile = builder.setScreenSize(minWidth, minHeight).setDeviceSize(minWidth, minHeight).setDeviceConfig(this).build();
    }

    /**
     * The cell height is the screen's long side minus the status bar, several fixed bar
     * dimensions, twice the search bar holder padding and the cell padding, divided by sCellCountY
     * and rounded. For example, 2400 minus 600 in total over 6 rows gives 300. It needs
     * mActiveProfile and a positive sCellCountY.
     */
    public static void calcAllAppsCellSize(Context context) {
        int cellPadding = context.getResources().getDimensionPixelSize(2131165276);
        int statusBarHeight = Utilities.getStatusBarHeight(context);
        // In half split mode the launcher area is not topped by the status bar, so nothing is
        // subtracted for it.
        if (LauncherSoscController.getInstance().getSoscEvent().isHalfSoscSplit()) {
            statusBarHeight = 0;
        }

        sAllAppsCellHeight = Math.round(1.0F * (float)(mActiveProfile.getScreenLongSize() - statusBarHeight - context.getResources().getDimensionPixelSize(2131165299) - context.getResources().getDimensionPixelSize(2131165298) - context.getResources().getDimensionPixelSize(2131166864) - getSearchBarHolderVerticalPadding(context) * 2 - context.getResources().getDimensionPixelSize(2131165280) - cellPadding) / (float)sCellCountY);
        int titleHeight = context.getResources().getDimensionPixelOffset(2131165785);
        TextPaint tp = new TextPaint();
        tp.setTextSize((float)DimenUtils1X.getDimensionPixelSize(context, "workspace_icon_text_size"));
        // This is the height left in a cell after the title area, the icon, the title margin and
        // one text line. It can be negative when the cell is tight.
        int dividerHeight = getAllAppsCellHeight() - titleHeight - LauncherThemeCompat.getInstance(context).getLauncherIconHeight() - LauncherThemeCompat.getInstance(context).getTitleMarginTop() - tp.getFontMetricsInt(null);
        // The top and bottom values split cellPadding around the gap between title height and
        // divider height, so they add up to cellPadding, give or take 1 from integer division.
        sAllAppsDividerTop = (cellPadding + titleHeight - dividerHeight) / 2;
        sAllAppsDividerBottom = (cellPadding + dividerHeight - titleHeight) / 2;
    }

    /**
     * Builds a resource key by adding suffixes. With a navigation bar layout on a device with
     * IS_FOLD_DEVICE2 and the search bar shown, it reads
     * workspace_cell_vertical_spacing_navigation_searchbar.
     */
    private static int calcCellVerticalSpacing(Context context) {
        StringBuffer key = new StringBuffer("workspace_cell_vertical_spacing");
        if (useNavigationBarLayoutMode()) {
            key.append("_navigation");
        }

        if (isShowSearchBar() && IS_FOLD_DEVICE2) {
            key.append("_searchbar");
        }

        return DimenUtils1X.getDimensionPixelSize(context, key.toString());
    }

    /**
     * Builds an XML resource name from the mode prefix, a layout kind and the grid. For example, a
     * plain phone with a 4x6 grid gives prefix + "default_workspace4x6". A rotatable non-fold
     * device gives prefix + "default_workspace_rotatable4x6" and gets neither the brand part nor
     * the private suffix.
     */
    private static String calcDefaultWorkspaceName(LauncherMode mode) {
        String result = getCellSizeVal(sCellCountX, sCellCountY);
        String name = mode.getDefaultWorkspaceNamePrefix();
        if (isRotatable() && !isFoldDevice()) {
            name = name + "default_workspace_rotatable";
            result = name + result;
        } else {
            // The brand part of the name is skipped in the second space, which instead gets the
            // _private_model suffix below.
            if (IS_MEITU && !isInSecondSpace()) {
                name = name + "meitu_";
            }

            if (isFoldDevice()) {
                name = name + "default_fold_workspace";
                result = name + result;
            } else if (isLowLevelDevice()) {
                name = name + "default_low_workspace";
                result = name + result;
            } else {
                name = name + "default_workspace";
                result = name + result;
            }

            if (isInSecondSpace()) {
                result = result + "_private_model";
            }
        }

        return result;
    }

    /**
     * getIdentifier returns 0 when no XML with that name exists, and getDefaultWorkspaceXmlId then
     * falls back to fixed layouts.
     */
    private static int calcDefaultXmlID(Context context, LauncherMode mode) {
        return getXmlId(context, calcDefaultWorkspaceName(mode));
    }

    /**
     * Takes the height that the scaled edit-mode workspace frees and moves the hot seat top by
     * half of it: up in portrait, down in landscape. It then returns a point halfway between that
     * line and the hot seat centre, shifted by edit_mode_indicator_diff.
     */
    private static int calcFoldIndicatorMarginBottomInEditMode(Context context) {
        float bigRatio = Application.getInstance().getResources().getFraction(2131296258, 1, 1);
        int hotSeatTop = sWorkspaceCellPaddingBottom.getValue();
        int indicatorMarginBottomMax = (int)((float)getCellWorkingHeight() * (1.0F - sScreenScaleRatio) * (1.0F - bigRatio));
        if (!isScreenOrientationLandscape()) {
            indicatorMarginBottomMax = hotSeatTop - indicatorMarginBottomMax / 2;
        } else {
            indicatorMarginBottomMax = hotSeatTop + indicatorMarginBottomMax / 2;
        }

        // This margin is the hot seat height with the search bar shown, minus one hot seat cell
        // and minus the top margin used with the search bar shown.
        int hotSeatMarginTop = calcHotSeatsHeight(context, isShowSearchBar()) - getHotSeatsCellHeight() - calcHotSeatsMarginTop(context, isShowSearchBar());
        int hotSeatCenter = indicatorMarginBottomMax - (getHotSeatsCellHeight() + hotSeatMarginTop / 2);
        return indicatorMarginBottomMax - (hotSeatCenter + DimenUtils1X.getDimensionPixelSize(context, "edit_mode_indicator_diff")) / 2;
    }

    /**
     * The order matters. Working sizes come first, then the folder height, then the cell counts
     * and cell sizes, then the edit indicator margin, then the database name for the new counts,
     * migration, hot seat count, thumbnail height, and finally the search bar width, which needs
     * the fresh cell width.
     */
    private static final void calcGridSize(Context context, boolean ignoreCellCount) {
        // The vertical padding is the status bar plus the workspace top and bottom paddings. With
        // the bottom layout the status bar is taken back out.
        int workingHeightPadding = sStatusBarHeight + getWorkspaceCellPaddingTop(context) + getWorkspaceCellPaddingBottom();
        if (SoscUtils.isBottomLayout()) {
            workingHeightPadding -= sStatusBarHeight;
        }

        // On a fold device's large screen the workspace uses half of the screen width.
        int workingWidth = isInFoldDeviceLargeScreen(context) ? mActiveProfile.getScreenWidth() / 2 : mActiveProfile.getScreenWidth();
        mActiveProfile.setCellWorkingWidth(workingWidth - getWorkspaceCellPaddingSide() * 2);
        if (!sIsInMultiWindowMode) {
            mActiveProfile.setCellWorkingHeight(getScreenHeight() - workingHeightPadding);
        } else {
            mActiveProfile.setCellWorkingHeight(sMultiWindowModeLauncherHeight - workingHeightPadding);
        }

        // Passing a new RuntimeException makes the log include a stack trace showing which caller
        // triggered the recalculation.
        Log.d("Launcher.DeviceConfig", "calcGridSize setCellWorkingHeight " + getCellWorkingHeight() + " screenh = " + getScreenHeight() + " padding bottom = " + getWorkspaceCellPaddingBottom() + " padding top =" + getWorkspaceCellPaddingTop(context), new RuntimeException());
        // The folder area is the cell working height plus the hot seat bottom margin, minus the
        // extra height the hot seats have without a search bar compared with having one.
        sFolderWorkingHeight = getCellWorkingHeight() + sHotSeatsMarginBottom.getValue() - (calcHotSeatsHeight(context, false) - calcHotSeatsHeight(context, true));
        loadCellsCountConfig(context, ignoreCellCount);
        sWorkspaceIndicatorMarginBottomInEditMode = calcWorkspaceIndicatorMarginBottomInEditMode(context);
        // For example, a 4x6 grid names the file launcher4x6.db, or launcher_rotatable4x6.db on a
        // pad.
        sLauncherDatabaseName = getDatabaseNameBySuffix(getCellSizeVal(sCellCountX, sCellCountY));
        tryToMigrateDefaultDatabase(context);
        setHotseatMaxCount(calculateHotseatMaxCount());
        loadWorkspaceIndicatorThumbnailHeight(context);
        sSearchBarWidth = calcSearchBarWidth(context);
    }

    /**
     * There are three cases. Without a search bar and outside half split, it uses an orientation
     * and navigation-bar specific dimension scaled by the provider. A special device with the
     * search bar shown uses a fixed dimension. Every other case uses the icon height plus a title
     * dimension.
     */
    private static int calcHotSeatsHeight(Context context, boolean isSearchBarVisible) {
        Resources res = context.getResources();
        int hotSeatHeight;
        if (!isSearchBarVisible && !LauncherSoscController.getInstance().getSoscEvent().isHalfSoscSplit()) {
            hotSeatHeight = (int)((float)(isScreenOrientationLandscape() ? (useNavigationBarLayoutMode() ? res.getDimensionPixelSize(2131165738) : res.getDimensionPixelSize(2131165737)) : (useNavigationBarLayoutMode() ? DimenUtils1X.getDimensionPixelSize(context, "hotseats_height_navigation") : DimenUtils1X.getDimensionPixelSize(context, "hotseats_height"))) * LauncherIconSizeProvider.getInstance().getHotSeatHeightScaleWithoutSearchBar());
            return hotSeatHeight;
        } else if (isSpecialDevice() && isShowSearchBar()) {
            return DimenUtils1X.getDimensionPixelSize(context, "hotseats_height_n8");
        } else {
            hotSeatHeight = LauncherIconSizeProvider.getInstance().getLauncherIconHeight() + res.getDimensionPixelSize(2131165785);
            return hotSeatHeight;
        }
    }

    /**
     * With the search bar shown, the margin covers the bar's height plus its top and bottom
     * margins. Half split mode replaces any result with a fixed dimension.
     */
    private static int calcHotSeatsMarginBottom(Context context, boolean isSearchBarVisible, boolean showGestureLine) {
        Resources res = context.getResources();
        int hotSeatsMarginBottom;
        if (isSearchBarVisible) {
            hotSeatsMarginBottom = res.getDimensionPixelSize(2131166864) + calcSearchBarMarginTop(context) + calcSearchBarMarginBottom(context, showGestureLine);
        } else {
            hotSeatsMarginBottom = DimenUtils1X.getDimensionPixelSize(context, "hotseat_margin_bottom");
        }

        return LauncherSoscController.getInstance().getSoscEvent().isHalfSoscSplit() ? res.getDimensionPixelSize(2131165729) : hotSeatsMarginBottom;
    }

    /**
     * The chosen margin is scaled by the icon size provider. It is 0 only in half split mode when
     * the fold large-screen mode is off.
     */
    private static int calcHotSeatsMarginTop(Context context, boolean isSearchBarVisible) {
        int marginTop;
        if (isSearchBarVisible) {
            if (isSpecialDevice()) {
                marginTop = DimenUtils1X.getDimensionPixelSize(context, "hotseats_margin_top_search_bar_n8");
            } else {
                marginTop = DimenUtils1X.getDimensionPixelSize(context, "hotseats_margin_top_search_bar");
            }
        } else {
            marginTop = DimenUtils1X.getDimensionPixelSize(context, "hotseats_margin_top");
        }

        if (!LauncherSoscController.getInstance().getSoscEvent().isHalfSoscSplit() || Application.getInstance().isInFoldLargeScreenMode()) {
            marginTop = (int)((float)marginTop * LauncherIconSizeProvider.getInstance().getHotSeatMarginScale());
            return marginTop;
        } else {
            return 0;
        }
    }

    /**
     * An app icon container adds the side padding on both sides, and a hot seat container adds it
     * once. Call this after LauncherIconSizeProvider's cache is reset so that it reads the current
     * icon sizes.
     */
    public static void calcIconSize(Resources res) {
        sIconWidth = useOldVersionIcons() ? res.getDimensionPixelSize(2131165363) : LauncherIconSizeProvider.getInstance().getLauncherIconWidth();
        sIconHeight = useOldVersionIcons() ? res.getDimensionPixelSize(2131165359) : LauncherIconSizeProvider.getInstance().getLauncherIconHeight();
        sApplicationIconContainerWidth = sIconWidth + res.getDimensionPixelSize(2131165784) * 2;
        sHotseatIconContainerWidth = sIconWidth + res.getDimensionPixelSize(2131165784);
        sApplicationIconContainerHeight = sIconHeight + res.getDimensionPixelSize(2131165785);
        sIconImageViewPadding = getIconImageViewPadding(res, sIconHeight);
    }

    /**
     * Clamps the edit-mode margin between the normal indicator margin and a maximum made of a
     * dimension plus 20 dp. For example, normal 200, raw 350 and a maximum of 300 give 300.
     */
    private static int calcIndicatorMarginBottomInEditMode(Context context) {
        int indicatorMarginBottomMax = sWorkspaceIndicatorMarginBottom + (int)((float)getCellWorkingHeight() * (1.0F - sScreenScaleRatio) * (1.0F - CellScreen.getEditimgAnimPivotyRatio()));
        int maxMargin = context.getResources().getDimensionPixelSize(2131165551) + Utilities.getDipPixelSize(20.0F);
        return Math.max(sWorkspaceIndicatorMarginBottom, Math.min(indicatorMarginBottomMax, maxMargin));
    }

    /**
     * The height is the long display side minus the status bar and the app top bar. calcGridSize
     * uses it instead of the screen height while multi-window mode is set.
     */
    private static final void calcLauncherHeightWhenMultiWindow(Context context, Resources res) {
        int appTopBarHeight = Utilities.getStatusBarHeight(context) + res.getDimensionPixelSize(2131167029);
        Display mDisplay = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        mDisplay.getRealMetrics(metrics);
        sMultiWindowModeLauncherHeight = Math.max(metrics.widthPixels, metrics.heightPixels) - appTopBarHeight;
    }

    /**
     * When the gesture line is shown, normal minus the navigation bar height is clamped into the
     * range from the navigation margin to the normal margin. For example, 60 - 48 = 12 becomes 20
     * when the navigation margin is 20, and an error is logged. The result is then scaled by the
     * provider.
     */
    private static int calcSearchBarMarginBottom(Context context, boolean showGestureLine) {
        int marginBottom;
        if (showGestureLine) {
            int navigationBarHeight = Utilities.getNavigationBarHeight(context);
            int navNormalMargin = DimenUtils1X.getDimensionPixelSize(context, "search_bar_margin_bottom_navigation");
            int normalMargin = DimenUtils1X.getDimensionPixelSize(context, "search_bar_margin_bottom");
            marginBottom = Utilities.boundToRange(normalMargin - navigationBarHeight, navNormalMargin, normalMargin);
            if (normalMargin - navigationBarHeight < navNormalMargin) {
                Log.e("Launcher.DeviceConfig", "please check navigationBar height:" + navigationBarHeight);
            }
        } else {
            marginBottom = isShowNavigationBar() ? DimenUtils1X.getDimensionPixelSize(context, "search_bar_margin_bottom_navigation") : DimenUtils1X.getDimensionPixelSize(context, "search_bar_margin_bottom");
        }

        return (int)((float)marginBottom * LauncherIconSizeProvider.getInstance().getSearchBarMarginScale());
    }

    private static int calcSearchBarMarginTop(Context context) {
        return (int)((float)DimenUtils1X.getDimensionPixelSize(context, "search_bar_margin_top") * LauncherIconSizeProvider.getInstance().getSearchBarMarginScale());
    }

    /**
     * The width is the screen width minus both side paddings, minus the cell width beyond a fixed
     * dimension, minus two fixed margins, plus 1 dp. Because it reads getCellWidth, calcGridSize
     * computes it again after the cell sizes change.
     */
    private static int calcSearchBarWidth(Context context) {
        Resources res = context.getResources();
        return getScreenWidth() - 2 * getWorkspaceCellPaddingSide() - (getCellWidth() - res.getDimensionPixelSize(2131165361)) - 2 * res.getDimensionPixelSize(2131165778) + Utilities.getDipPixelSize(1.0F);
    }

    private static int calcSlideBarMarginTop(Context context) {
        return isShowSearchBar() && IS_FOLD_DEVICE2 ? DimenUtils1X.getDimensionPixelSize(context, "slide_bar_margin_top_searchbar") : DimenUtils1X.getDimensionPixelSize(context, "slide_bar_margin_top");
    }

    /**
     * Priority order is rotatable, then no-word mode, then the default side padding dimension.
     */
    private int calcWorkspaceCellPaddingSide(Resources res, Context context) {
        int padding = 0;
        if (isRotatable()) {
            padding = res.getDimensionPixelSize(2131167136);
        } else if (Utilities.isNoWordModel()) {
            padding = res.getDimensionPixelSize(2131167135);
        } else {
            padding = DimenUtils1X.getDimensionPixelSize(context, "workspace_cell_padding_side");
        }

        return padding;
    }

    /**
     * Pads take the larger of the bottom padding and the screen height share freed by scaling.
     * Fold devices and phones each use their own calculation.
     */
    private static int calcWorkspaceIndicatorMarginBottomInEditMode(Context context) {
        if (Utilities.isPadDevice()) {
            return Math.max(sWorkspaceCellPaddingBottom.getValue(), (int)((float)getScreenHeight() * (1.0F - sScreenScaleRatio) * (1.0F - CellScreen.getEditimgAnimPivotyRatio())));
        } else {
            return isFoldDevice() ? calcFoldIndicatorMarginBottomInEditMode(context) : calcIndicatorMarginBottomInEditMode(context);
        }
    }

    /**
     * Examples: 3 columns give 4 hot seat slots, 4 give 5, and 5 or more give exactly the column
     * count.
     */
    private static int calculateHotseatMaxCount() {
        return sCellCountX < 5 ? sCellCountX + 1 : sCellCountX;
    }

    /**
     * MIUI 12 and later always support it. Older systems need Android P and a systemui version
     * code of at least 201912130. A missing systemui package counts as unsupported.
     */
    public static boolean checkDarkenWallpaperSupport(Context context) {
        if (Utilities.ATLEAST_MIUI_12) {
            return true;
        } else {
            boolean isSupport = false;
            if (Utilities.ATLEAST_P) {
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.android.systemui", 0);
                    isSupport = packageInfo.getLongVersionCode() >= 201912130L;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            return isSupport;
        }
    }

    /**
     * The flag is first reset to false, so readers can see false until the scan ends. Each
     * colon-separated enabled entry is lowercased and compared with the process name of every
     * installed service that has all three of the lowest feedback-type bits. The flag becomes true
     * when an entry contains one of those process names.
     */
    public static void checkIsAccessibilityEnabledAsync() {
        BackgroundThread.post(() -> {
            setIsAccessibilityEnabled(false);
            String enabledServices = Settings.Secure.getString(Application.getInstance().getContentResolver(), "enabled_accessibility_services");
            if (enabledServices != null) {
                Object accessibilityService = Application.getInstance().getSystemService("accessibility");
                if (accessibilityService != null) {
                    AccessibilityManager instance = (AccessibilityManager)accessibilityService;
                    List<AccessibilityServiceInfo> accessibilityServiceInfoList = instance.getInstalledAccessibilityServiceList();
                    Utilities.stream(Arrays.asList(enabledServices.split(":"))).map((ds) -> {
                        return ds != null ? ds.toLowerCase() : "";
                    }).forEach((pkg) -> {
                        Utilities.stream(accessibilityServiceInfoList).filter((ds) -> {
                            // The mask 7 requires all three bits to be set, not just any one of
                            // them.
                            if (ds != null && (ds.feedbackType & 7) == 7) {
                                return true;
                            }
                            return false;
                        }).map((ds) -> {
                            try {
                                return ds.getResolveInfo().serviceInfo.processName.toLowerCase();
                            } catch (Exception e) {
                                return "";
                            }
                        }).forEach((serviceName) -> {
                            if (pkg.contains(serviceName)) {
                                setIsAccessibilityEnabled(true);
                            }

                        });
                    });
                }
            }
        });
    }

    /**
     * The mode depends only on whether the marker file exists at the time of the call.
     */
    public static void checkIsInSnapShotMode() {
        sIsInSnapShotMode = (new File("/data/system/themeScreenshotMode")).exists();
    }

    /**
     * A null active network counts as not connected. The result is stored through the synchronized
     * setter.
     */
    static void checkIsNetworkConnectedAsync() {
        BackgroundThread.post(() -> {
            ConnectivityManager connectivityManager = (ConnectivityManager)Application.getInstance().getSystemService("connectivity");
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            setIsNetWorkConnected(activeNetworkInfo != null ? activeNetworkInfo.isAvailable() : false);
        });
    }

    /**
     * From Android T on, only the system reflection decides. Before T, phones always count as
     * supported and other device types ask the system.
     */
    public static boolean checkIsSupportSplitWindow() {
        if (Utilities.ATLEAST_T) {
            return reflectSystemSupportSplitWindow();
        } else {
            return isPhone() ? true : reflectSystemSupportSplitWindow();
        }
    }

    public static void checkIsTetheringSupported() {
        BackgroundThread.post(() -> {
            sIsTetheringSupported = ConnectivityHelper.isTetheringSupported(Application.getInstance());
        });
    }

    /**
     * Reads a boolean from the search app's meta-data, which needs the meta-data flag in
     * getPackageInfo. A missing package or missing meta-data leaves sIsSupportHandleGesture
     * unchanged.
     */
    public static void checkQuickSearchVersion(Context context) {
        BackgroundThread.post(new Runnable() {
            public void run() {
                PackageInfo pi = null;

                try {
                    pi = context.getPackageManager().getPackageInfo("com.android.quicksearchbox", 128);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("Launcher.DeviceConfig", "checkQuickSearchVersion fail", e);
                }

                if (pi != null && pi.applicationInfo != null) {
                    Bundle metaData = pi.applicationInfo.metaData;
                    if (metaData != null) {
                        SearchbarContainerNew.sIsSupportHandleGesture = metaData.getBoolean("com.android.quicksearchbox.slideUpExit", false);
                        Log.d("Launcher.DeviceConfig", "checkQuickSearchVersion " + SearchbarContainerNew.sIsSupportHandleGesture);
                    }
                }

            }
        });
    }

    /**
     * All three checks must pass. The first two are fixed to true in this class, so the result
     * follows the key_home_screen_search_bar setting, which defaults to 1.
     */
    public static void checkSearchBarSupport(Context context) {
        sIsSupportSearchBar = isHomeSupportSearchBar(context) && isGlobalSearchSupportSearchBar(context) && isCurrentThemeSupportSearchBar(context);
    }

    /**
     * Runs only when the current locale has no cached title. Removing the queued runnable first
     * keeps repeated calls from stacking up several lookups.
     */
    public static void checkSettingTitle() {
        if (!sSettingTitle.containsKey(Locale.getDefault())) {
            BackgroundThread.removeCallbacks(sCheckTitleRunnable);
            BackgroundThread.post(sCheckTitleRunnable);
        }

    }

    /**
     * A status_bar_version meta-data value of exactly 1 switches getSystemUiStatusBarHiddenFlag to
     * its other flag value. A missing package or missing meta-data leaves the earlier value.
     */
    private static void checkSysUiStatusBarHiddenFlagChanged(Context context) {
        BackgroundThread.post(new Runnable() {
            public void run() {
                PackageInfo pi = null;

                try {
                    pi = context.getPackageManager().getPackageInfo("com.android.systemui", 128);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("Launcher.DeviceConfig", "checkSysUiStatusBarHiddenFlagChanged fail", e);
                }

                if (pi != null && pi.applicationInfo != null) {
                    Bundle metaData = pi.applicationInfo.metaData;
                    if (metaData != null) {
                        SearchbarContainerNew.sSysUiStatusBarHiddenFlagChanged = metaData.getInt("miui.systemui.status_bar_version", 0) == 1;
                        Log.d("Launcher.DeviceConfig", "checkSysUiStatusBarHiddenFlagChanged  " + SearchbarContainerNew.sSysUiStatusBarHiddenFlagChanged);
                    }
                }

            }
        });
    }

    /**
     * The version stays 0 until this task runs, so showBackGestureInEditingMode and
     * showFsTransAnimation return false until then.
     */
    public static void checkSystemUIFsgVersion() {
        BackgroundThread.post(() -> {
            Context context = Application.getInstance();
            sSystemuiFsgVersion.set(Settings.Global.getInt(context.getContentResolver(), "systemui_fsg_version", 0));
        });
    }

    /**
     * Deletes only the backup that belongs to the current grid's database name.
     */
    public static void clearBackupDB(Context context, String backupSuffix) {
        LauncherMode mode = LauncherModeController.getCurrentMode();
        File backupDBFile = mode.getLauncherDatabasePath(context, sLauncherDatabaseName + backupSuffix);
        if (backupDBFile.exists()) {
            backupDBFile.delete();
        }
    }

    /**
     * Deletes database files that belong to other grids, then publishes the grid, for example
     * "4x6", in a system setting.
     */
    public static void confirmCellsCount(Context context) {
        removeInvalidateDatabase(context, true);
        String result = getCellCountX() + "x" + getCellCountY();
        MiuiSettingsUtils.putStringToSystem(context.getContentResolver(), "miui_home_screen_cells_size", result);
    }

    public static boolean doLauncherHavePaddingTopForStatusBarAndNotch() {
        return keepStatusBarShowingForBetterPerformance() || isShowNotch();
    }

    /**
     * Multi-window is off only on one named build, and only while it is not in the fold
     * large-screen mode.
     */
    private static boolean enableMultiWindow() {
        return !IS_BUILD_CETUS || Application.getInstance().isInFoldLargeScreenMode();
    }

    /**
     * After this, isMigratingDBFromOthers returns false until tryToMigrateDefaultDatabase copies
     * another grid's file again.
     */
    public static final void finishMigratingDB() {
        sCellXMigratedFrom = -1;
        sCellYMigratedFrom = -1;
    }

    /**
     * Only a fold device that uses the experience default layout has the no-word setting turned
     * off.
     */
    private void forceExitNoWordMode(Context context) {
        if (Utilities.isExperienceDefaultLayout(context) && isFoldDevice()) {
            Log.d("Launcher.DeviceConfig", "exit NoWordMode by experience default layout");
            MiuiSettingsUtils.putBooleanToSystem(context.getContentResolver(), "miui_home_no_word_model", false);
        }
    }

    /**
     * Fold devices take the column count from an integer resource for either the large or the
     * small screen. Other devices reuse the workspace column count.
     */
    public static int getAllAppCellCountX(Context context) {
        if (isFoldDevice()) {
            if (Application.getInstance().isInFoldLargeScreen()) {
                return context.getResources().getInteger(2131427358);
            } else {
                return context.getResources().getInteger(2131427359);
            }
        } else {
            return getCellCountX();
        }
    }

    public static int getAllAppRecommendDividerPaddingBottom() {
        return sAllAppsDividerBottom;
    }

    public static int getAllAppRecommendDividerPaddingTop() {
        return sAllAppsDividerTop;
    }

    public static int getAllAppsBackgroundAlpha() {
        return sAllAppsBackgroundAlpha;
    }

    public static int getAllAppsCellHeight() {
        return sAllAppsCellHeight;
    }

    public static AllAppsColorMode getAllAppsColorMode() {
        return sAllAppsColorMode;
    }

    public static int getAllAppsRecommendCount() {
        return sRecommendAppsCount;
    }

    public static int getApplicationIconContainerHeight() {
        return sApplicationIconContainerHeight;
    }

    public static int getApplicationIconContainerWidth() {
        return sApplicationIconContainerWidth;
    }

    /**
     * Special devices and IS_FOLD_DEVICE2 use a second pair of drawables. select picks the
     * selected variant of the pair.
     */
    public static int getAssistPointRes(boolean select) {
        return !isSpecialDevice() && !IS_FOLD_DEVICE2 ? (select ? 2131232517 : 2131232515) : (select ? 2131232518 : 2131232516);
    }

    /**
     * Returns whichever database's grid is closer to the current grid. A name that cannot be
     * parsed loses to one that can. With equal column counts the row distance decides, otherwise
     * the column distance does. For example, with a 4x6 target, 5x6 against 4x5 gives column
     * distances 1 and 0, so 4x5 wins.
     */
    private static final String getBetterDBForMigrate(String currentSuitableDB, String candidateDBName) {
        String currentSuffix = getCellCountSuffix(currentSuitableDB);
        String candidateSuffix = getCellCountSuffix(candidateDBName);
        int[] currentCellsCount = new int[2];
        int[] candidateCellsCount = new int[2];
        boolean currentSOK = ScreenUtils.parseCellsSize(currentSuffix, currentCellsCount);
        boolean candidateSOK = ScreenUtils.parseCellsSize(candidateSuffix, candidateCellsCount);
        if (!currentSOK && !candidateSOK) {
            return null;
        } else if (!currentSOK && candidateSOK) {
            return candidateDBName;
        } else if (currentSOK && !candidateSOK) {
            return currentSuitableDB;
        } else if (currentCellsCount[0] == candidateCellsCount[0]) {
            if (Math.abs(currentCellsCount[1] - sCellCountY) < Math.abs(candidateCellsCount[1] - sCellCountY)) {
                return currentSuitableDB;
            } else if (Math.abs(currentCellsCount[1] - sCellCountY) > Math.abs(candidateCellsCount[1] - sCellCountY)) {
                return candidateDBName;
            } else {
                // On a tie the grid below the target wins. With a 4x6 target, 4x7 against 4x5 both
                // have distance 1, and because 7 >= 6 the candidate 4x5 is returned.
                return currentCellsCount[1] >= sCellCountY ? candidateDBName : currentSuitableDB;
            }
        } else if (Math.abs(currentCellsCount[0] - sCellCountX) < Math.abs(candidateCellsCount[0] - sCellCountX)) {
            return currentSuitableDB;
        } else if (Math.abs(currentCellsCount[0] - sCellCountX) > Math.abs(candidateCellsCount[0] - sCellCountX)) {
            return candidateDBName;
        } else {
            return currentCellsCount[0] >= sCellCountX ? candidateDBName : currentSuitableDB;
        }
    }

    /**
     * Gives the value that the default column count is compared with to detect a theme override.
     * The value depends on launcher variant, no-word mode and two carrier builds.
     */
    private int getCellCompareTargetX(int maxValue, int minValue) {
        if (Utilities.isPocoLauncher()) {
            return Utilities.isNoWordModel() ? minValue : maxValue;
        } else {
            return !IS_SB_BUILD && !IS_KDDI_BUILD ? minValue : maxValue;
        }
    }

    private int getCellCompareTargetY(int maxValue, int minValue) {
        return minValue;
    }

    private static String getCellConfigXSpKey() {
        return "pref_key_cell_x";
    }

    private static String getCellConfigYSpKey() {
        return "pref_key_cell_y";
    }

    /**
     * Strips the database prefix and the last three characters. For example, launcher4x6.db gives
     * "4x6". Empty names, names with another prefix and names that make substring throw all give
     * null.
     */
    private static final String getCellCountSuffix(String databaseName) {
        if (TextUtils.isEmpty(databaseName)) {
            return null;
        } else {
            String prefix;
            try {
                if (!databaseName.startsWith(prefix = getDatabaseNamePrefix())) {
                    return null;
                }

                return databaseName.substring(prefix.length(), databaseName.length() - 3);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static final int getCellCountX() {
        return sCellCountX;
    }

    public static final int getCellCountXDef(Context context) {
        return sCellCountXDef;
    }

    public static int getCellCountXDrawerMode() {
        return sCellCountXDrawerMode;
    }

    /**
     * Returns a fixed bound of 8 columns. loadCellsCountConfig clamps with it and setScreenCells
     * validates with it.
     */
    public static int getCellCountXMax(Context context) {
        return 8;
    }

    public static int getCellCountXMin(Context context) {
        return sCellCountXMin;
    }

    public static final int getCellCountY() {
        return sCellCountY;
    }

    public static final int getCellCountYDef(Context context) {
        return sCellCountYDef;
    }

    /**
     * Returns a fixed bound of 10 rows, used the same way as the column maximum.
     */
    public static int getCellCountYMax(Context context) {
        return 10;
    }

    public static int getCellCountYMin(Context context) {
        return sCellCountYMin;
    }

    public static final int getCellHeight() {
        return mActiveProfile.getCellHeight();
    }

    public static int getCellHorizontalSpacing() {
        return sCellHorizontalSpacing;
    }

    /**
     * For example, (4, 6) gives "4x6". This string is used in database names and XML names.
     */
    public static final String getCellSizeVal(int mCountX, int mCountY) {
        return mCountX + "x" + mCountY;
    }

    public static int getCellVerticalSpacing() {
        return sCellVerticalSpacing;
    }

    public static final int getCellWidth() {
        return mActiveProfile.getCellWidth();
    }

    private static int getCellWorkingHeight() {
        return mActiveProfile.getCellWorkingHeight();
    }

    private static int getCellWorkingWidth() {
        return mActiveProfile.getCellWorkingWidth();
    }

    public static Rect getClosingAppDefaultDisappearRect(int position) {
        return getClosingAppDefaultDisappearRect(position, 0);
    }

    /**
     * Builds a square whose side is one fifteenth of the target width, centred horizontally and
     * one third of the way down. For a 1080x2400 rectangle the side is 72, the centre is (540,
     * 800) and the rect is (504, 764, 576, 836). The rect is then mapped from the stored rotation
     * to the display's current rotation.
     */
    public static Rect getClosingAppDefaultDisappearRect(int position, int origientation) {
        Log.d("Launcher.DeviceConfig", "getClosingAppDefaultDisappearRect, Rotation=" + getRotation());
        Rect targetRect = getDefaultRect(position, origientation);
        Rect rect = new Rect();
        float cellWidth = (float)targetRect.width() / 15.0F;
        float centerX = (float)targetRect.left + (float)targetRect.width() / 2.0F;
        float centerY = (float)targetRect.top + (float)targetRect.height() / 3.0F;
        cellWidth /= 2.0F;
        rect.left = (int)(centerX - cellWidth);
        rect.top = (int)(centerY - cellWidth);
        rect.right = (int)(centerX + cellWidth);
        rect.bottom = (int)(centerY + cellWidth);
        int rotation = ((WindowManager)Application.getInstance().getSystemService("window")).getDefaultDisplay().getRotation();
        return CoordinateTransforms.transformCoordinate(getRotation(), rotation, rect);
    }

    public static long getCurrentDefaultScreenId() {
        return LauncherModeController.getCurrentMode().getCurrentDefaultScreenId();
    }

    public static long getCurrentDefaultScreenIdFromPreference() {
        // Returns -1 when no default screen has been saved.
        return PreferenceUtils.getLong(Application.getInstance(), "pref_default_screen", INVALIDATE_DEFAULT_SCREEN_ID);
    }

    public static String getCurrentScreenCells() {
        return sCurrentScreenCells;
    }

    public static String getDatabaseName() {
        return sLauncherDatabaseName;
    }

    /**
     * For example, suffix "4x6" gives launcher4x6.db on phones and launcher_rotatable4x6.db on
     * pads.
     */
    public static final String getDatabaseNameBySuffix(String cellSuffix) {
        return getDatabaseNamePrefix() + cellSuffix + ".db";
    }

    public static String getDatabaseNamePrefix() {
        return "launcher" + (Utilities.isPadDevice() ? "_rotatable" : "");
    }

    /**
     * Scales the default radius by icon size over a reference size. For example, a radius of 30
     * with a reference of 150 and an icon of 180 gives 36.
     */
    public static int getDefaultIconRadius(Context context, int iconSize) {
        int defaultRadius = context.getResources().getDimensionPixelSize(2131165781);
        float scaleRatio = (float)iconSize / (float)context.getResources().getDimensionPixelSize(2131165378);
        return (int)((float)defaultRadius * scaleRatio);
    }

    public static int getDefaultIconRadiusForRect(Context context, Rect targetRect) {
        int defaultRadius = context.getResources().getDimensionPixelSize(2131165781);
        float scaleRatio = (float)targetRect.height() / (float)context.getResources().getDimensionPixelSize(2131165378);
        return (int)((float)defaultRadius * scaleRatio);
    }

    /**
     * Position 0 or orientation 1 selects the left or top split bounds. Otherwise position 1 or
     * orientation 2 selects the right or bottom bounds. Any other combination gives the whole
     * device rect, with width and height swapped when the stored rotation is landscape.
     */
    private static Rect getDefaultRect(int position, int origientation) {
        Rect defaultRect = new Rect(0, 0, 0, 0);
        if (position != 0 && origientation != 1) {
            if (position != 1 && origientation != 2) {
                boolean needRotation = RotationHelper.isLandscapeRotation(getRotation());
                int maxWidth = needRotation ? getDeviceMaxSize() : getDeviceMinSize();
                int maxHeight = needRotation ? getDeviceMinSize() : getDeviceMaxSize();
                defaultRect = new Rect(0, 0, maxWidth, maxHeight);
            } else {
                defaultRect.set(GestureSoscController.getInstance().getRightOrBottomBounds());
            }
        } else {
            defaultRect.set(GestureSoscController.getInstance().getLeftOrTopBounds());
        }

        return defaultRect;
    }

    /**
     * Tries the computed XML name first. When it does not exist, elderly mode picks a
     * region-specific layout, grids narrower than 4 columns use a fixed layout, and everything
     * else falls back to obtainDefaultXmlID.
     */
    public static int getDefaultWorkspaceXmlId(Context context, LauncherMode mode) {
        int xmlId = calcDefaultXmlID(context, mode);
        if (xmlId != 0) {
            return xmlId;
        } else if (LauncherModeController.isElderlyManMode(mode)) {
            if (Build.IS_INTERNATIONAL_BUILD) {
                return IS_SB_BUILD ? 2132017173 : 2132017174;
            } else {
                return 2132017194;
            }
        } else {
            return getCellCountX() < 4 ? 2132017169 : obtainDefaultXmlID();
        }
    }

    /**
     * Synchronized so that only one thread parses the XML and fills the cache. The parser visits
     * every start tag named "default", so the last one wins. The loop ends at an end tag at or
     * above the starting depth or at the end of the document. Any exception, such as a missing
     * value, returns -1 and leaves the cache unset.
     */
    public static synchronized long getDesignedDefaultScreenId(Context context) {
        if (sDesignedDefaultScreenId != INVALIDATE_DEFAULT_SCREEN_ID) {
            return sDesignedDefaultScreenId;
        } else {
            try (XmlResourceParser parser = context.getResources().getXml(getDefaultWorkspaceXmlId(context, LauncherModeController.getCurrentMode()))) {
                AttributeSet attrs = Xml.asAttributeSet(parser);
                int depth = parser.getDepth();

                while(true) {
                    int type = parser.next();
                    // The event codes are the XmlPullParser constants: 3 is END_TAG, 1 is
                    // END_DOCUMENT and 2 is START_TAG.
                    if (type == 3 && parser.getDepth() <= depth || type == 1) {
                        return sDesignedDefaultScreenId;
                    }

                    if (type != 2 || !"default".equals(parser.getName())) {
                        continue;
                    }

                    TypedArray defaultA = context.obtainStyledAttributes(attrs, R.styleable.Favorite);
                    sDesignedDefaultScreenId = Long.valueOf(defaultA.getString(17));
                    defaultA.recycle();
                }
            } catch (Exception e) {
                return INVALIDATE_DEFAULT_SCREEN_ID;
            }
        }
    }

    public static final int getDeviceHeight() {
        return mActiveProfile.getDeviceHeight();
    }

    public static final int getDeviceMaxSize() {
        return mActiveProfile.getDeviceMaxSize();
    }

    public static final int getDeviceMinSize() {
        return mActiveProfile.getDeviceMinSize();
    }

    /**
     * A tablet build always counts as PAD. Otherwise a muiltdisplay_type property of 2 means
     * FOLDABLE_DEVICE.
     */
    public static DeviceType getDeviceType() {
        if (Build.IS_TABLET) {
            return DeviceType.PAD;
        } else {
            return SystemProperties.getInt("persist.sys.muiltdisplay_type", 0) == 2 ? DeviceType.FOLDABLE_DEVICE : DeviceType.PHONE;
        }
    }

    public static final int getDeviceWidth() {
        return mActiveProfile.getDeviceWidth();
    }

    /**
     * Looks the dimension up by name in another package's resources. It returns 0 when the package
     * or the name is missing.
     */
    private static int getDimenFromPkgResource(Context context, String pkg, String resName) {
        int result = 0;

        try {
            Resources r = context.getPackageManager().getResourcesForApplication(pkg);
            int id = r.getIdentifier(resName, "dimen", pkg);
            if (id > 0) {
                result = r.getDimensionPixelSize(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static float getDragIconScaleRatio() {
        return sDragIconScaleRatio;
    }

    /**
     * Multi-window mode outside the fold large-screen mode has its own margin. Otherwise the
     * choice depends on whether top padding is kept for the status bar or notch, and then on a
     * small accessibility display size.
     */
    public static final int getEditModeTopMenuMarginTop() {
        int marginId;
        if (sIsInMultiWindowMode && !Application.getInstance().isInFoldLargeScreenMode()) {
            marginId = 2131165506;
        } else {
            marginId = doLauncherHavePaddingTopForStatusBarAndNotch() ? (Utilities.isAccessibilityDisplaySizeSmall() ? 2131165508 : 2131165507) : 2131165505;
        }

        return Application.getInstance().getResources().getDimensionPixelSize(marginId);
    }

    public static int getFolderCellHeight() {
        return sFolderCellHeight;
    }

    public static int getFolderCellMaxWidth() {
        return sFolderCellMaxWidth;
    }

    public static int getGlobalSwipeUpPackage(Context context) {
        return PortUtil.getInt(context.getContentResolver(), "launchMiBrowserWhileSwipe", 0);
    }

    public static int getHotSeatsCellContentHeight() {
        return mActiveProfile.getHotSeatsCellContentHeight();
    }

    public static int getHotSeatsCellHeight() {
        return mActiveProfile.getHotSeatsCellHeight();
    }

    public static int getHotSeatsCellWidth() {
        return mActiveProfile.getHotSeatsCellWidth();
    }

    public static int getHotSeatsHeight() {
        return sHotSeatsHeight.getValue();
    }

    public static int getHotSeatsListCellWidth() {
        return mActiveProfile.getHotSeatsCellListWidth();
    }

    public static int getHotSeatsMarginBottom() {
        return sHotSeatsMarginBottom.getValue();
    }

    public static int getHotseatMaxCount() {
        return sHotseatMaxCount;
    }

    public static final int getIconHeight() {
        return sIconHeight;
    }

    public static int getIconImageViewPadding() {
        return sIconImageViewPadding;
    }

    /**
     * Scales the base padding by the icon height relative to the same reference size that
     * getDefaultIconRadius uses.
     */
    public static int getIconImageViewPadding(Resources res, int iconHeight) {
        int originIconImageViewPadding = res.getDimensionPixelSize(2131165799);
        float scaleRatio = (float)iconHeight / (float)res.getDimensionPixelSize(2131165378);
        return (int)((float)originIconImageViewPadding * scaleRatio);
    }

    public static final int getIconWidth() {
        return sIconWidth;
    }

    /**
     * With left-to-right layout, forward is 1 and reverse is -1. Right-to-left layout flips both.
     */
    public static int getIterateDirection(boolean reverse) {
        int direction;
        if (reverse) {
            direction = sIsLayoutRtl ? 1 : -1;
        } else {
            direction = sIsLayoutRtl ? -1 : 1;
        }

        return direction;
    }

    public static int getLastRotation() {
        return sLastRotation;
    }

    public static final int getMiuiTitleHeight() {
        // Gives what remains of one cell pitch after the icon height and the widget top padding.
        return getCellHeight() + getCellVerticalSpacing() - (LauncherIconSizeProvider.getInstance().getLauncherIconHeight() + sMiuiWidgetPaddingTop);
    }

    public static final int getMiuiWidgetPaddingTop() {
        return sMiuiWidgetPaddingTop;
    }

    public static final long getMiuiWidgetSizeSpec(int spanX, int spanY, boolean isPreview) {
        return getMiuiWidgetSizeSpec(mActiveProfile, spanX, spanY, isPreview);
    }

    /**
     * In preview, the height covers (spanY - 1) full rows plus one icon height. A single row that
     * spans several columns is just the icon height. The top padding is added in both cases.
     * Outside preview, the height is spanY rows minus twice the padding.
     */
    public static final long getMiuiWidgetSizeSpec(DeviceProfile profile, int spanX, int spanY, boolean isPreview) {
        LauncherIconSizeProvider sizeProvider = LauncherIconSizeProvider.getInstance();
        int cellWidth = profile.getCellWidth() + getCellHorizontalSpacing();
        int cellHeight = profile.getCellHeight() + getCellVerticalSpacing();
        long height = (spanY - 1) * cellHeight + sizeProvider.getLauncherIconHeight();
        if (spanY == 1 && spanX != 1) {
            height = (long)sizeProvider.getLauncherIconHeight();
        }

        height += sMiuiWidgetPaddingTop;
        // gapWidth is the cell pitch minus the icon width, and at most 60% of it is kept at the
        // right edge. For example, a 270 pitch and a 180 icon give 90 and 54. A remainder of 70 is
        // capped at 54, so spanX 2 gives 540 - 36 = 504.
        int gapHeight = Math.max(0, cellWidth * 2 - (profile.getCellHeight() + getCellVerticalSpacing() + sizeProvider.getLauncherIconHeight()));
        int gapWidth = cellWidth - sizeProvider.getLauncherIconWidth();
        int remainGap = gapWidth - gapHeight;
        float maxGap = (float)gapWidth * 0.6F;
        long width = cellWidth * spanX - (gapWidth - (remainGap > maxGap ? (int)maxGap : remainGap));
        if (!isPreview) {
            height = (long)(cellHeight * spanY - sMiuiWidgetPaddingTop * 2);
        }

        Log.i("Launcher.DeviceConfig", "getMiuiWidgetSizeSpec(" + spanX + ", " + spanY + ", " + isPreview + ") = (" + width + ", " + height + ")");
        // width in the high 32 bits, height in the low 32 bits
        return width << 32 | height;
    }

    public static String getNetWorkConnectedString() {
        return isNetWorkConnected() ? "connected" : "no_connected";
    }

    public static int getNotchEditModePaddingTopDelta() {
        return doLauncherHavePaddingTopForStatusBarAndNotch() ? sNotchEditModePaddingTopDelta : 0;
    }

    /**
     * Returns 0 without a notch. From Android S on it reuses the status bar height. Earlier
     * versions read a systemui dimension, which also falls back to 0.
     */
    public static int getNotchHeight(Context context) {
        if (!Utilities.isNotch()) {
            return 0;
        } else {
            return Utilities.ATLEAST_S ? getStatusBarHeight() : getDimenFromPkgResource(context, "com.android.systemui", "notch_height");
        }
    }

    /**
     * Lists the .db files and folds them through getBetterDBForMigrate to find the closest grid.
     * It returns null for an unreadable directory, an empty list, no parsable candidate, or any
     * exception.
     */
    public static final File getOptimalDB(Context context, LauncherMode mode) {
        try {
            File dbDir = mode.getLauncherDatabaseDir(context);
            String[] dbFiles = dbDir.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(".db");
                }
            });
            if (dbFiles == null) {
                return null;
            } else if (dbFiles.length == 0) {
                return null;
            } else {
                String currentSuitableDB = null;

                int kk;
                for(kk = 0; kk < dbFiles.length; ++kk) {
                    currentSuitableDB = getBetterDBForMigrate(currentSuitableDB, dbFiles[kk]);
                }

                Log.i("Launcher.DeviceConfig", "find optimal db " + currentSuitableDB);
                if (TextUtils.isEmpty(currentSuitableDB)) {
                    return null;
                } else {
                    File dbFile = mode.getLauncherDatabasePath(context, currentSuitableDB);
                    return dbFile;
                }
            }
        } catch (Exception e) {
            Log.d("Launcher.DeviceConfig", "find db fail", e);
            return null;
        }
    }

    public static int getQuickCallCellVerticalSpacing() {
        return sQuickCallCellVerticalSpacing;
    }

    public static float getQuickEditScreenRatio() {
        return sQuickEditScreenRatio;
    }

    public static int getRealScreenHeight() {
        return mActiveProfile.getRealScreenHeight();
    }

    /**
     * Landscape drops the folder grid's bottom padding.
     */
    public static final int getRecommendGridPaddingBottom() {
        return isScreenOrientationLandscape() ? 0 : sFolderRecommendGridPaddingBottom;
    }

    public static int getRotation() {
        return sRotation;
    }

    public static final float getScreenDensity() {
        return sScreenDensity;
    }

    public static int getScreenDensityDpi() {
        return sScreenDensityDpi;
    }

    public static final int getScreenHeight() {
        return mActiveProfile.getScreenHeight();
    }

    public static int getScreenLongSize() {
        return mActiveProfile.getScreenLongSize();
    }

    public static int getScreenShortSize() {
        return mActiveProfile.getScreenShortSize();
    }

    /**
     * Calls getScreenType on the configuration by reflection. Callers treat a null result as
     * "screen type not available".
     */
    private static Integer getScreenTypeFromConfiguration(Configuration config) {
        return (Integer)ReflectUtils.invokeObject(config.getClass(), config, "getScreenType", Integer.class, null);
    }

    public static final int getScreenWidth() {
        return mActiveProfile.getScreenWidth();
    }

    /**
     * The search bar holder gets a different vertical padding depending on whether a visible
     * navigation bar is shown.
     */
    public static int getSearchBarHolderVerticalPadding(Context context) {
        return isShowNavigationBar() ? context.getResources().getDimensionPixelSize(2131165284) : context.getResources().getDimensionPixelSize(2131165283);
    }

    public static float getSearchBarLightThreshold() {
        return sSearchBarLightThreshold;
    }

    public static int getSearchBarMarginBottom() {
        return sSearchBarMarginBottom.getValue();
    }

    /**
     * An empty setting falls back to the quick search package. If the chosen package is not
     * installed, a fixed fallback search package is returned without checking whether that one is
     * installed.
     */
    public static String getSearchBarProvider(Context context) {
        String provider = MiuiSettings.System.getString(context.getContentResolver(), "key_home_screen_search_bar_provider");
        if (TextUtils.isEmpty(provider)) {
            provider = "com.android.quicksearchbox";
        }

        provider = ScreenUtils.isAlreadyInstalled(provider, context) ? provider : "com.google.android.googlequicksearchbox";
        return provider;
    }

    public static String getSearchBarSource(Context context) {
        return MiuiSettings.System.getString(context.getContentResolver(), "key_home_screen_search_bar_source");
    }

    public static String getSearchBarStyle(Context context) {
        return MiuiSettings.System.getString(context.getContentResolver(), "key_home_screen_search_bar_style");
    }

    public static int getSearchBarWidth() {
        return sSearchBarWidth;
    }

    public static int getSearchBarWidthDelta() {
        return sSearchBarWidthDelta;
    }

    /**
     * Maps each of the two known providers to its voice package. Any other provider gives null.
     */
    public static String getSearchBarXiaoAiPackage(Context context) {
        String provider = getSearchBarProvider(context);
        if ("com.android.quicksearchbox".equals(provider)) {
            return "com.miui.voiceassist";
        } else {
            return "com.google.android.googlequicksearchbox".equals(provider) ? "com.google.android.googlequicksearchbox" : null;
        }
    }

    public static String getSearchGestureProvider(Context context) {
        String provider = MiuiSettings.System.getString(context.getContentResolver(), "key_home_screen_search_gesture_provider");
        if (TextUtils.isEmpty(provider)) {
            provider = "com.android.quicksearchbox";
        }

        provider = ScreenUtils.isAlreadyInstalled(provider, context) ? provider : "com.google.android.googlequicksearchbox";
        return provider;
    }

    public static boolean getSecurityCenterIsSupportShareAPK() {
        return securityCenterIsSupportShareAPK;
    }

    public static int getSeekPointRes(boolean select) {
        return !isSpecialDevice() && !IS_FOLD_DEVICE2 ? (select ? 2131232523 : 2131232521) : (select ? 2131232524 : 2131232522);
    }

    public static String getSettingTitle() {
        return sSettingTitle.get(Locale.getDefault());
    }

    private static String getSettingTitle(Context context) {
        try {
            Resources res = context.getPackageManager().getResourcesForApplication("com.android.settings");
            int id = res.getIdentifier("home_title", "string", "com.android.settings");
            if (id > 0) {
                return res.getString(id);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Launcher.DeviceConfig", "getSettingTitle failed", e);
        }

        return null;
    }

    public static int getShortcutMenuDisappearThreshold() {
        return sShortcutMenuDisappearThreshold;
    }

    public static final int getStatusBarHeight() {
        return sStatusBarHeight;
    }

    public static int getSystemUIFsgVersion() {
        return sSystemuiFsgVersion.get();
    }

    /**
     * Returns one of two fixed flag values depending on the background systemui check, and the
     * second value until that check has set the flag.
     */
    public static int getSystemUiStatusBarHiddenFlag() {
        return sSysUiStatusBarHiddenFlagChanged ? 1073741824 : 1048576;
    }

    public static ThemeValues getThemeValues() {
        return sThemeValues;
    }

    public static int getWidgetCellDefaultHeight() {
        return sWidgetCellDefaultHeight;
    }

    public static int getWidgetCellDefaultWidth() {
        return sWidgetCellDefaultWidth;
    }

    /**
     * For example, with a 270 measure width and 1 dp = 3 px, a 500 px widget gives 503 / 270 + 1 =
     * 2 columns, capped by the column count. This needs Init to have set a non-zero measure width.
     */
    public static final int getWidgetSpanX(int widthPx) {
        int widthGap = Utilities.getDipPixelSize(1.0F);
        return Math.min((widthPx + widthGap) / sWidgetCellMeasureWidth + 1, sCellCountX);
    }

    /**
     * Works like the column version but uses the measure height and the row count.
     */
    public static final int getWidgetSpanY(int heightPx) {
        int heightGap = Utilities.getDipPixelSize(1.0F);
        return Math.min((heightPx + heightGap) / sWidgetCellMeasureHeight + 1, sCellCountY);
    }

    public static final int getWorkspaceCellPaddingBottom() {
        return sWorkspaceCellPaddingBottom.getValue();
    }

    public static final int getWorkspaceCellPaddingSide() {
        return sWorkspaceCellPaddingSide;
    }

    /**
     * Multi-window outside the large-screen mode uses a fixed value first. Half split outside the
     * large-screen mode uses a device-specific dimension next. All other cases go through the
     * notch and fold rules.
     */
    public static final int getWorkspaceCellPaddingTop(Context context) {
        if (sIsInMultiWindowMode && !Application.getInstance().isInFoldLargeScreenMode()) {
            return sWorkspaceCellPaddingTopMultiWindow;
        } else if (LauncherSoscController.getInstance().getSoscEvent().isHalfSoscSplit() && !Application.getInstance().isInFoldLargeScreenMode()) {
            return Application.getInstance().getResources().getDimensionPixelSize(isSpecialDevice() ? 2131167158 : 2131167168);
        } else {
            return getWorkspaceNormalModeCellPaddingTop(context);
        }
    }

    /**
     * On a fold device without a search bar, outside the large screen, a dedicated dimension is
     * used. Any other fold case uses the plain top padding even when a notch default was passed.
     * One non-fold device digest also gets a dedicated dimension.
     */
    private static int getWorkspaceCellPaddingTopFoldDevice(Context context, int defaultPaddingTop) {
        if (isFoldDevice()) {
            return !isShowSearchBar() && !isInFoldDeviceLargeScreen(context) ? DimenUtils1X.getDimensionPixelSize(context, "workspace_cell_padding_top_no_search_bar") : sWorkspaceCellPaddingTop;
        } else {
            return "da7b4db15be94a4c597a34f9cf902b01".equals(Utilities.getMd5(Build.DEVICE.getBytes())) ? DimenUtils1X.getDimensionPixelSize(context, "workspace_cell_padding_top_n9") : defaultPaddingTop;
        }
    }

    public static int getWorkspaceIndicatorMarginBottom() {
        return sWorkspaceIndicatorMarginBottom;
    }

    public static int getWorkspaceIndicatorMarginBottomInEditMode() {
        return sWorkspaceIndicatorMarginBottomInEditMode;
    }

    public static int getWorkspaceIndicatorThumbnailHeight() {
        return sWorkspaceIndicatorThumbnailHeight;
    }

    public static final int getWorkspaceInvalidateEdgeWidth() {
        return sWorkspaceInvalidateEdgeWidth;
    }

    private static final int getWorkspaceNormalModeCellPaddingTop(Context context) {
        return isShowNotch() ? getWorkspaceCellPaddingTopFoldDevice(context, sWorkspaceCellPaddingTopNotch) : getWorkspaceCellPaddingTopFoldDevice(context, sWorkspaceCellPaddingTop);
    }

    /**
     * Multi-window in the fold large-screen mode adds an extra dimension. Other multi-window cases
     * and the bottom layout use 0.
     */
    public static float getWorkspacePaddingTop(Context context) {
        Resources res = context.getResources();
        float paddingTop = res.getDimension(2131167009);
        if (sIsInMultiWindowMode && Application.getInstance().isInFoldLargeScreenMode()) {
            paddingTop += res.getDimension(2131167221);
        } else if (sIsInMultiWindowMode || SoscUtils.isBottomLayout()) {
            paddingTop = 0.0F;
        }

        return paddingTop;
    }

    /**
     * Builds a fully qualified name such as "<package>:xml/<name>". getIdentifier returns 0 when
     * no such resource exists.
     */
    private static int getXmlId(Context context, String name) {
        String resourceType = "xml";
        String resourceName = context.getPackageName() + ":" + resourceType + "/" + name;
        return context.getResources().getIdentifier(resourceName, null, null);
    }

    /**
     * Asks the window manager service by reflection. Above API 28 it passes the application's
     * display id. Any reflection failure counts as having no navigation bar.
     */
    private static boolean hasNavigationBar() {
        if (android.os.Build.VERSION.SDK_INT > 28) {
            try {
                Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
                Method getWindowManagerService = windowManagerGlobalClass.getMethod("getWindowManagerService");
                Object obj = getWindowManagerService.invoke(null);
                Method hasNavigationBarMethod = obj.getClass().getMethod("hasNavigationBar", Integer.TYPE);
                Application instance = Application.getInstance();
                Object id = instance.getClass().getMethod("getDisplayId").invoke(instance);
                return (Boolean)hasNavigationBarMethod.invoke(obj, id);
            } catch (Exception e) {
                Log.d("Launcher.DeviceConfig", "hasNavigationBar Q", e);
                return false;
            }
        } else {
            try {
                Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
                Method getWindowManagerService = windowManagerGlobalClass.getMethod("getWindowManagerService");
                Object obj = getWindowManagerService.invoke(null);
                Method hasNavigationBarMethod = obj.getClass().getMethod("hasNavigationBar");
                return (Boolean)hasNavigationBarMethod.invoke(obj);
            } catch (Exception e) {
                Log.d("Launcher.DeviceConfig", "hasNavigationBar", e);
                return false;
            }
        }
    }

    /**
     * Counts as a theme change when the diff has its top bit set, or, on Android T and later, one
     * additional bit.
     */
    public static boolean hasThemeChanged(int changes) {
        return (changes & Integer.MIN_VALUE) != 0 || Utilities.ATLEAST_T && (changes & 4194304) != 0;
    }

    /**
     * The profiles have to be built before one can be picked, so buildProfile runs first.
     */
    private void initDeviceProfile(Context context) {
        Log.d("Launcher.DeviceConfig", "initDeviceProfile: buildProfile");
        this.buildProfile(context);
        mActiveProfile = this.getDeviceProfile(context, false);
    }

    public static boolean is720Mode() {
        return sIs720Mode;
    }

    public static synchronized boolean isAccessibilityEnabled() {
        return sIsAccessibilityEnabled;
    }

    public static boolean isAppStoreEnabled() {
        return sIsAppStoreEnabled;
    }

    public static boolean isAssistantCTAAgree(Context context) {
        return MIUIWidgetCompat.sAssistantWidget.isAssistantCTAAgree(context);
    }

    /**
     * A grid is valid only when both the resulting cell width and cell height exceed the icon's
     * width and height.
     */
    public static boolean isCellCountsValid(int newCountX, int newCountY) {
        return mActiveProfile.calcCellWidth(newCountX) > getIconWidth() && mActiveProfile.calcCellHeight(newCountY) > getIconHeight();
    }

    /**
     * Defaults that differ from the comparison targets mean the theme changed the grid. The result
     * is saved in pref_key_use_theme_cells_size, which loadCellsCountConfig and setScreenCells
     * read. For the no-word variant, a change in whether resource counts should be used reloads
     * the limits.
     */
    private boolean isCellSizeChangedByTheme(Context context, LauncherCellCount launcherCellCount) {
        int cellCountXDef = getCellCountXDef(context);
        int cellCountXMax = getCellCountXMax(context);
        int cellCountXMin = getCellCountXMin(context);
        int cellCountYDef = getCellCountYDef(context);
        int cellCountYMin = getCellCountYMin(context);
        int cellCountYMax = getCellCountYMax(context);
        int cellCompareTargetX = this.getCellCompareTargetX(cellCountXMax, cellCountXMin);
        int cellCompareTargetY = this.getCellCompareTargetY(cellCountYMax, cellCountYMin);
        boolean cellSizeChangedByTheme;
        if (cellCountXDef == cellCompareTargetX && cellCountYDef == cellCompareTargetY) {
            cellSizeChangedByTheme = false;
            PreferenceUtils.putBoolean(context, "pref_key_use_theme_cells_size", false);
        } else {
            cellSizeChangedByTheme = true;
            PreferenceUtils.putBoolean(context, "pref_key_use_theme_cells_size", true);
        }

        if (launcherCellCount instanceof LauncherCellCountCompatNoWord) {
            boolean loadResCellConfig = cellSizeChangedByTheme || isThemeCoverCellConfig;
            LauncherCellCountCompatNoWord compatNoWord = (LauncherCellCountCompatNoWord)launcherCellCount;
            if (compatNoWord.getLoadResCellConfig() != loadResCellConfig) {
                compatNoWord.setLoadResCellConfig(loadResCellConfig);
                loadCellConfigFromController(launcherCellCount, context);
            }
        }

        return cellSizeChangedByTheme;
    }

    public static boolean isCotaOrangeDevice() {
        return "OR".equals(MiuiSettingsUtils.getStringFromSystemProperites("persist.sys.cota.carrier", ""));
    }

    public static boolean isCurrentThemeSupportSearchBar(Context context) {
        int result = PortUtil.getInt(context.getContentResolver(), "key_home_screen_search_bar", 1);
        return result == 1;
    }

    public static boolean isDarkMode() {
        return sIsDarkMode;
    }

    /**
     * Compares the night bit of uiMode with the stored value and then stores the new one. A second
     * call without a real change returns false.
     */
    public static boolean isDarkModeChanged() {
        int uiMode = Application.getInstance().getResources().getConfiguration().uiMode;
        boolean isDarkModeNow;
        if ((uiMode & 32) == 32) {
            isDarkModeNow = true;
        } else {
            isDarkModeNow = false;
        }

        boolean changed = isDarkModeNow != sIsDarkMode;

        Log.d("Launcher.DeviceConfig", "isDarkModeChanged , nowIsDarkMode = " + isDarkModeNow + ", sIsDarkMode = " + sIsDarkMode);
        sIsDarkMode = isDarkModeNow;
        return changed;
    }

    public static boolean isDefaultIcon() {
        return sIsDefaultIcon;
    }

    /**
     * Without configuration-based fold screen types every configuration counts as default.
     * Otherwise a null type or type 0 counts as default.
     */
    public static boolean isDefaultScreenType(Configuration newConfig) {
        if (sIsSupportConfigurationFoldScreenType) {
            Integer screenType = getScreenTypeFromConfiguration(newConfig);
            return screenType == null || screenType == 0;
        } else {
            return true;
        }
    }

    public static boolean isDisableOldQuickSwitch() {
        return false;
    }

    /**
     * Reads the package manager's first-boot state by reflection and returns false on any failure.
     */
    public static boolean isFirstBoot() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method getPackageManagerMethod = activityThreadClass.getMethod("getPackageManager");
            Object obj = getPackageManagerMethod.invoke(null);
            Method isFirstBootMethod = obj.getClass().getMethod("isFirstBoot");
            return (Boolean)isFirstBootMethod.invoke(obj);
        } catch (Exception e) {
            Log.d("Launcher.DeviceConfig", "isFirstBoot", e);
            return false;
        }
    }

    /**
     * The special device is excluded even when DEVICE says foldable.
     */
    public static boolean isFoldDevice() {
        return IS_FOLD_DEVICE && !isSpecialDevice();
    }

    public static boolean isGlobalSearchBottomEffectEnable(Context context) {
        return true;
    }

    public static boolean isGlobalSearchEnable(Context context) {
        String gesture = LauncherGestureController.getSlideUpGesture(context);
        return "global_search".equals(gesture);
    }

    public static boolean isGlobalSearchSupportSearchBar(Context context) {
        return true;
    }

    public static boolean isHasNavigationBar() {
        return sHasNavigationBar;
    }

    public static boolean isHideNotch() {
        return sHideNotch;
    }

    public static boolean isHomeSupportIconSearchBar(Context context) {
        return true;
    }

    public static boolean isHomeSupportSearchBar(Context context) {
        return true;
    }

    public static boolean isHotseatsAppTitleHided() {
        return sIsHotseatsAppTitleHided;
    }

    /**
     * Returns false for a null context or a non-fold device. With configuration screen types, type
     * 0 means large unless half split is active. Otherwise the application's own state decides.
     */
    public static boolean isInFoldDeviceLargeScreen(Context context) {
        if (context == null) {
            return false;
        } else if (!isFoldDevice()) {
            return false;
        } else {
            if (sIsSupportConfigurationFoldScreenType) {
                Integer screenType = obtainConfigurationFoldScreenType(context);
                if (screenType != null) {
                    return screenType == 0 && !LauncherSoscController.getInstance().getSoscEvent().isHalfSoscSplit();
                }
            }

            return Application.getInstance().isInFoldLargeScreen();
        }
    }

    /**
     * Same as isInFoldDeviceLargeScreen, except that half split does not exclude the large mode
     * here.
     */
    public static boolean isInFoldDeviceLargeScreenMode(Context context) {
        if (context == null) {
            return false;
        } else if (!isFoldDevice()) {
            return false;
        } else {
            if (sIsSupportConfigurationFoldScreenType) {
                Integer screenType = obtainConfigurationFoldScreenType(context);
                if (screenType != null) {
                    return screenType == 0;
                }
            }

            return Application.getInstance().isInFoldLargeScreenMode();
        }
    }

    /**
     * Without configuration screen types it checks for a fold device whose screen layout size bits
     * equal 3, the large size class.
     */
    public static boolean isInFoldLargeScreen(Context context) {
        if (context == null) {
            return false;
        } else if (sIsSupportConfigurationFoldScreenType) {
            return isInFoldDeviceLargeScreen(context);
        } else {
            return isFoldDevice() && (context.getResources().getConfiguration().screenLayout & 15) == 3;
        }
    }

    public static final boolean isInHalfSoscSplitMode() {
        return LauncherSoscController.getInstance().getSoscEvent().isHalfSoscSplit();
    }

    @Deprecated
    public static boolean isInMultiWindowMode() {
        return sIsInMultiWindowMode;
    }

    public static boolean isInMultiWindowModeCompatAndroidT() {
        return sIsInMultiWindowMode || isInSplitSelectState();
    }

    /**
     * The second space must be a user other than the system user and must equal the second space
     * id.
     */
    public static boolean isInSecondSpace() {
        return UserHandle.myUserId() != LauncherUtils.getUserSystemId() && UserHandle.myUserId() == LauncherUtils.getSecondSpaceId();
    }

    public static boolean isInSnapshotMode() {
        return sIsInSnapShotMode;
    }

    /**
     * Returns false, with a log entry, when either the launcher or its recents view is missing.
     */
    public static boolean isInSplitSelectState() {
        Launcher launcher = Application.getLauncher();
        RecentsView recentsView = null;
        if (launcher != null) {
            recentsView = launcher.getRecentsView();
        } else {
            Log.e("Launcher.DeviceConfig", "isInSplitSelectState: launcher is null");
        }

        boolean isInSplitSelectState;
        if (recentsView != null) {
            isInSplitSelectState = recentsView.isInSplitSelectState();
        } else {
            Log.e("Launcher.DeviceConfig", "isInSplitSelectState: recentsView is null");
            isInSplitSelectState = false;
        }

        return isInSplitSelectState;
    }

    /**
     * For example, with 4 columns, cellX 3 and spanX 2 reach 5 > 4, so the position is invalid.
     */
    public static final boolean isInvalidateCellPosition(int cellX, int cellY, int spanX, int spanY) {
        return cellX + spanX > getCellCountX() || cellY + spanY > getCellCountY();
    }

    public static boolean isKeepRecentsViewPortrait() {
        return isUseFixedRotationTransform() && !isRotatable();
    }

    public static boolean isLargeRtlLayout() {
        return isLayoutRtl() && Application.getInstance().isInFoldLargeScreen();
    }

    public static boolean isLayoutRtl() {
        return sIsLayoutRtl;
    }

    /**
     * Uses true when there is no launcher. In all apps it depends on the color mode and the alpha,
     * and elsewhere on the wallpaper.
     */
    public static boolean isLightBgForStatusBar(Launcher mLauncher) {
        if (mLauncher != null) {
            if (mLauncher.isInState(LauncherState.ALL_APPS)) {
                return getAllAppsColorMode() != null && getAllAppsColorMode().isLightMode(getAllAppsBackgroundAlpha());
            } else {
                return WallpaperUtils.hasLightBgForStatusBar();
            }
        } else {
            return true;
        }
    }

    /**
     * Any one check is enough. A total RAM of 0 does not count as low, so only 1 to 4 qualify.
     */
    public static boolean isLowLevelDevice() {
        return DeviceLevel.IS_MIUI_LITE_VERSION || DeviceUtils.isMiuiMiddle() || DeviceLevel.getDeviceLevel(1) == DeviceLevel.LOW || DeviceLevel.TOTAL_RAM <= 4 && DeviceLevel.TOTAL_RAM > 0;
    }

    public static boolean isLowMemoryMachine() {
        return LOW_MEMORY_MACHINE.contains(MiuiSettingsUtils.getStringFromSystemProperites("ro.build.product", ""));
    }

    /**
     * Both coordinates must be set. tryToMigrateDefaultDatabase sets them and finishMigratingDB
     * clears them.
     */
    public static final boolean isMigratingDBFromOthers() {
        return sCellXMigratedFrom != -1 && sCellYMigratedFrom != -1;
    }

    public static boolean isMinusScreen2x1Enabled(Context context) {
        return MIUIWidgetCompat.sAssistantWidget.isMinusScreen2x1Enabled(context);
    }

    public static boolean isMiuiLiteOrMiddleVersion() {
        return IS_MIUI_LITE_DEVICE || DeviceUtils.isMiuiMiddle();
    }

    public static boolean isMiuiLiteOrMiddleVersionOrSpecialDevice() {
        return isMiuiLiteOrMiddleVersion() || isSpecialDeviceUsingLowLevelAnim();
    }

    /**
     * Reads the lite flag from the Build class by reflection and returns false if that fails.
     */
    public static boolean isMiuiLiteVersion() {
        try {
            return (Boolean)ReflectUtils.getStaticFieldValue(Build.class, "IS_MIUI_LITE_VERSION", Boolean.TYPE);
        } catch (Exception e) {
            Log.e("Launcher.DeviceConfig", "reflect failed when get is miui lite device");
            return false;
        }
    }

    private static boolean isNaturalWidth720p(Context context) {
        return 720 == LauncherUtils.getNaturalWidth(context);
    }

    /**
     * Poco default home, pads, fold devices and the Poco launcher always remove it. On other
     * phones, low-memory international builds also remove it. The rest remove it when running in
     * the second space or when no activity handles the elderly-mode intent.
     */
    public static boolean isNeedRemoveEasyMode(Context context) {
        if (Utilities.isUsePocoHomeAsDefaultHome(context)) {
            return true;
        } else if (!Utilities.isPadDevice() && !isFoldDevice() && !Utilities.isPocoLauncher()) {
            if (isLowMemoryMachine() && Build.IS_INTERNATIONAL_BUILD) {
                return true;
            } else {
                Intent elderlyIntent = new Intent("com.xiaomi.action.ENTER_ELDERLY_MODE");
                List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(elderlyIntent, 131072);
                return isInSecondSpace() || infos.size() <= 0;
            }
        } else {
            return true;
        }
    }

    /**
     * Pads and Android U or later always show it. Otherwise a secure setting equal to 1 decides.
     */
    private static boolean isNeedShowSystemNavTypePreferenceInMiuiSettings(Context applicationContext) {
        if (Utilities.isPadDevice()) {
            return true;
        } else if (com.android.systemui.shared.recents.utilities.Utilities.atLeastAndroidU()) {
            return true;
        } else {
            return Settings.Secure.getInt(applicationContext.getContentResolver(), "infinity_display_remove_from_other_personal_settings", 0) == 1;
        }
    }

    public static synchronized boolean isNetWorkConnected() {
        return sIsNetWorkConnected;
    }

    public static boolean isNewIcons() {
        return isDefaultIcon() && !Utilities.isPocoLauncher();
    }

    public static boolean isPhone() {
        return DEVICE == DeviceType.PHONE;
    }

    public static final boolean isRecommendServerEnable() {
        return !Utilities.isPadDevice();
    }

    public static boolean isRotatable() {
        return sRotatable;
    }

    public static final boolean isScreenOrientationChanged() {
        return sScreenOrientationChanged;
    }

    public static final boolean isScreenOrientationLandscape() {
        return Application.getInstance().getResources().getConfiguration().orientation == 2;
    }

    public static boolean isScreenPinningEnabled(Context context) {
        return PortUtil.getInt(context.getContentResolver(), "lock_to_app_enabled", 0) != 0;
    }

    public static boolean isScreenSizeChanged() {
        return sScreenSizeChanged;
    }

    public static boolean isSearchBarVisibleChanged() {
        return sIsSearchBarChanged;
    }

    public static boolean isShowGestureLine() {
        return sIsShowGestureLine;
    }

    /**
     * A visible navigation bar requires a navigation bar that is not in immersive mode.
     */
    public static boolean isShowNavigationBar() {
        return sHasNavigationBar && !sIsImmersiveNavigationBar;
    }

    public static boolean isShowNotch() {
        return Utilities.isNotch() && !isHideNotch();
    }

    public static boolean isShowSearchBar() {
        return sShowSearchBar.getValue();
    }

    public static boolean isShowSystemNavTypePreferenceInMiuiSettings(Context context) {
        // Applies only to non-pad devices on MIUI 11 or later that have a navigation bar. The
        // helper then decides.
        return !Utilities.isPadDevice() && Utilities.MIUI_VERSION >= 11.0F && isHasNavigationBar() ? isNeedShowSystemNavTypePreferenceInMiuiSettings(context) : false;
    }

    public static boolean isSpecialDevice() {
        return sIsSpecialFDevice;
    }

    public static boolean isSpecialDeviceUsingLowLevelAnim() {
        return IS_SPECIAL_DEVICE_USING_LOW_LEVEL_ANIM;
    }

    public static boolean isSpecialFDevice() {
        return "1cacf8ccb61cb3325bf40e6ecbe919e3".equals(Utilities.getMd5(Build.DEVICE.getBytes()));
    }

    public static final boolean isSupportCompleteAnimation() {
        return true;
    }

    private static boolean isSupportConfigurationFoldScreenType(Context context) {
        return obtainConfigurationFoldScreenType(context) != null;
    }

    public static boolean isSupportLaunchPairApp() {
        try {
            Class<?> cls = Class.forName("android.app.ActivityOptions");
            boolean isSupport = ReflectUtils.getMethod(cls, "setEnterAppPairFromShortCut", null) != null;
            Log.d("Launcher.DeviceConfig", "isSupportLaunchPairApp: " + isSupport);
            return isSupport;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isSupportMIUIWidget(Context context) {
        return MIUIWidgetCompat.sAssistantWidget.isSupportMIUIWidget(context);
    }

    public static boolean isSupportMultiWindow() {
        return sIsSupportMultiWindow;
    }

    public static boolean isSupportQuickSearchHandleGesture() {
        return sIsSupportHandleGesture;
    }

    public static boolean isSupportRecentsAndFsGesture() {
        return RecentsAndFSGestureUtils.isSupportRecentsAndFsGesture();
    }

    public static boolean isSupportSearchBar() {
        return sIsSupportSearchBar;
    }

    public static boolean isSupportSearchBarLongPress(Context context) {
        return false;
    }

    public static boolean isSupportSearchBarTransfer(Context context) {
        int result = PortUtil.getInt(context.getContentResolver(), "key_home_screen_search_bar_transfer", 0);
        return result == 1;
    }

    public static boolean isSupportSearchBarXiaoAi(Context context) {
        String packageName = getSearchBarXiaoAiPackage(context);
        return !TextUtils.isEmpty(packageName) ? ScreenUtils.isAlreadyInstalled(packageName, context) : false;
    }

    /**
     * Needs both a wide colour gamut configuration and a device-name digest from the fixed list.
     */
    public static boolean isSupportWideColorGamutDevice(Context context) {
        boolean isSupport = context.getResources().getConfiguration().isScreenWideColorGamut();
        Log.d("Launcher.DeviceConfig", "isWCGEnabled() isSupport=" + isSupport);
        String md5 = Utilities.getMd5(Build.DEVICE.getBytes());
        return isSupport && ("c66ef8e10868698335d019edbc82de9b".equals(md5) || "970a3145a0df5dc97e909223299d49b9".equals(md5) || "99c8ef576f385bc322564d5694df6fc2".equals(md5) || "c557153d20fefbdfd37b0ac0ae1c555e".equals(md5) || "1f5511294829e2350561dc93e1deac6d".equals(md5) || "1cacf8ccb61cb3325bf40e6ecbe919e3".equals(md5) || "da7b4db15be94a4c597a34f9cf902b01".equals(md5) || "061cc573d87ce90d5c3cf3b2291cb3bd".equals(md5) || "91d33b4943a4de7884534a1dfbcd88d7".equals(md5) || "0dea01b7432c5b4be76665766053393b".equals(md5) || "bef27466a245ce3ec692bd25409c2549".equals(md5) || "f95133906d1eba86b61fc05be6aecd9c".equals(md5));
    }

    public static boolean isTetheringSupported() {
        return sIsTetheringSupported;
    }

    public static boolean isThemeCoverCellConfig() {
        return true;
    }

    public static boolean isUseChinaMinusScreen() {
        return !LauncherAssistantCompat.ONLY_USE_GOOGLE_MINUS_SCREEN && ApplicationConfig.isAssistantInstalled() && Utilities.isPersonalAssistantAppVault() && !isUseGlobalMinusScreen();
    }

    public static boolean isUseFixedRotationTransform() {
        return com.android.systemui.shared.recents.utilities.Utilities.atLeastAndroidR() && !isInMultiWindowMode();
    }

    public static boolean isUseGlobalMinusScreen() {
        return !LauncherAssistantCompat.ONLY_USE_GOOGLE_MINUS_SCREEN && (ApplicationConfig.isNewGlobalAssistantInstalled() || ApplicationConfig.isGlobalAssistantInstalled()) && Utilities.isPersonalAssistantAppVault();
    }

    public static boolean isUseGoogleMinusScreen() {
        return ApplicationConfig.isGoogleAssistantInstalled() && (LauncherAssistantCompat.ONLY_USE_GOOGLE_MINUS_SCREEN || Utilities.isPersonalAssistantGoogle());
    }

    public static boolean isUseMinScaleIcon() {
        return IS_FOLD_DEVICE || isSpecialDevice();
    }

    /**
     * Reads the optimize mode, falling back to the feature default when it is unset. Only mode 4
     * reads the colour space. Mode 3 or colour space 1 enables the feature, and any exception
     * disables it.
     */
    public static boolean isWCGEnabled(Context context) {
        boolean enabled = true;

        try {
            int colorMode = MiuiSettingsUtils.getIntFromSystem(context.getContentResolver(), "screen_optimize_mode", -1);
            Log.d("Launcher.DeviceConfig", "isWCGEnabled() colorMode=" + colorMode);
            if (colorMode == -1) {
                colorMode = FeatureParser.getInteger("default_display_color_mode", -1);
                Log.d("Launcher.DeviceConfig", "isWCGEnabled() default_display_color_mode=" + colorMode);
            }

            int colorSpaceMode = 0;
            if (colorMode == 4) {
                colorSpaceMode = MiuiSettingsUtils.getIntFromSystem(context.getContentResolver(), "color_space_mode", -1);
                Log.d("Launcher.DeviceConfig", "isWCGEnabled() colorSpace=" + colorSpaceMode);
            }

            if (colorMode != 3 && colorSpaceMode != 1) {
                enabled = false;
            }
        } catch (Exception e) {
            Log.e("Launcher.DeviceConfig", "isWCGEnabled() ", e);
            enabled = false;
        }

        return enabled;
    }

    public static boolean isWestCoast() {
        return isWestCoast;
    }

    /**
     * True only for the 3x4 grid.
     */
    public static final boolean isXLargeMode() {
        return sCellCountX == 3 && sCellCountY == 4;
    }

    public static boolean keepStatusBarShowingForBetterPerformance() {
        return false;
    }

    /**
     * Posts DrawerCellsColumnsChanged only when the column count actually changes, and then sets
     * the recommended apps count to two rows. For example, 5 columns give 10.
     */
    public static void loadAllAppsCellCountX(Context context) {
        int lastCellCountX = sCellCountXDrawerMode;
        int currentCellCountX = getAllAppCellCountX(context);
        if (currentCellCountX != lastCellCountX) {
            sCellCountXDrawerMode = currentCellCountX;
            sRecommendAppsCount = currentCellCountX * 2;
            AsyncTaskExecutorHelper.getEventBus().post(new DrawerCellsColumnsChanged());
        }

    }

    private static void loadCellConfigFromController(LauncherCellCount launcherCellCount, Context context) {
        sCellCountXDef = launcherCellCount.getCellCountXDef(context);
        sCellCountXMin = launcherCellCount.getCellCountXMin(context);
        sCellCountXMax = launcherCellCount.getCellCountXMax(context);
        sCellCountYDef = launcherCellCount.getCellCountYDef(context);
        sCellCountYMin = launcherCellCount.getCellCountYMin(context);
        sCellCountYMax = launcherCellCount.getCellCountYMax(context);
    }

    /**
     * Theme sizes or elderly mode take the default counts. Otherwise the saved counts are re-read
     * and clamped when the device is rotatable, in portrait, uninitialised or previously using
     * theme counts, and the call is not told to ignore counts unless uninitialised. Otherwise the
     * counts are kept. For example, a saved 9 columns with a minimum of 4 becomes min(8, max(4,
     * 9)) = 8.
     */
    private static final void loadCellsCountConfig(Context context, boolean ignoreLoadCellsCount) {
        boolean useThemeCellsSize = PreferenceUtils.getBoolean(context, "pref_key_use_theme_cells_size", false);
        if (useThemeCellsSize || LauncherModeController.isElderlyManMode()) {
            sCellCountX = getCellCountXDef(context);
            sCellCountY = getCellCountYDef(context);
            sUseThemeOrOldmanCellCount = true;
        } else if ((isRotatable() || context.getResources().getConfiguration().orientation == 1 || sCellCountX == -1 || sCellCountY == -1 || sUseThemeOrOldmanCellCount) && (!ignoreLoadCellsCount || sCellCountX == -1 || sCellCountY == -1)) {
            int newCountX = PreferenceUtils.getInt(context, getCellConfigXSpKey(), getCellCountXDef(context));
            int newCountY = PreferenceUtils.getInt(context, getCellConfigYSpKey(), getCellCountYDef(context));
            sCellCountX = Math.min(getCellCountXMax(context), Math.max(getCellCountXMin(context), newCountX));
            sCellCountY = Math.min(getCellCountYMax(context), Math.max(getCellCountYMin(context), newCountY));
            sUseThemeOrOldmanCellCount = false;
        }

        if (useThemeCellsSize) {
            sCurrentScreenCells = "by_theme";
        } else {
            sCurrentScreenCells = sCellCountX + "x" + sCellCountY;
        }

        Log.i("Launcher.DeviceConfig", "loadCellsCountConfig ignoreCellCount = " + ignoreLoadCellsCount + " useThemeCellsSize = " + useThemeCellsSize);

        // A grid wider than the default uses the second measure width dimension.
        if (sCellCountX > getCellCountXDef(context)) {
            sWidgetCellMeasureWidth = context.getResources().getDimensionPixelSize(2131167225);
        } else {
            sWidgetCellMeasureWidth = context.getResources().getDimensionPixelSize(2131167224);
        }

        sCellHorizontalSpacing = context.getResources().getDimensionPixelSize(2131167132);
        sCellVerticalSpacing = calcCellVerticalSpacing(context);
        sQuickCallCellVerticalSpacing = context.getResources().getDimensionPixelSize(2131166799);
        // The INSTANCE object's profiles must already be built, because both are recalculated here
        // along with the active profile.
        SearchbarContainerNew searchbarContainerNew = INSTANCE.get(Application.getInstance());
        searchbarContainerNew.portraitProfile.calculateCellSize(context);
        searchbarContainerNew.landscapeProfile.calculateCellSize(context);
        mActiveProfile.calculateCellSize(context);
        sSearchBarWidthDelta = getCellWidth() - context.getResources().getDimensionPixelSize(2131165361);
        sFolderCellHeight = Math.round(1.0F * (float)sFolderWorkingHeight / (float)sCellCountY);
        sFolderCellMaxWidth = Math.round((context.getResources().getDimension(2131165625) - context.getResources().getDimension(2131165621) - context.getResources().getDimension(2131165623)) / (float)context.getResources().getInteger(2131427371));
        if (!isRotatable()) {
            // The spare width is shared between the gaps, and Math.max keeps a single column from
            // dividing by zero. For example, (1000 - 4 * 230) / 3 = 26 caps the measure width at
            // 256.
            int widthGap = (getCellWorkingWidth() - getCellWidth() * sCellCountX) / Math.max(1, sCellCountX - 1);
            sWidgetCellMeasureWidth = Math.min(sWidgetCellMeasureWidth, getCellWidth() + widthGap);
            int heightGap = (getCellWorkingHeight() - getCellHeight() * sCellCountY) / Math.max(1, sCellCountY - 1);
            sWidgetCellMeasureHeight = Math.min(sWidgetCellMeasureHeight, getCellHeight() + heightGap);
        }

        Log.d("Launcher.DeviceConfig", "widgetCellMeasureWidth = " + sWidgetCellMeasureWidth + " widgetCellMeasureHeight = " + sWidgetCellMeasureHeight, new RuntimeException());
        // The all-apps sizes depend on sCellCountY and mActiveProfile, so they are calculated
        // last.
        calcAllAppsCellSize(context);
        loadAllAppsCellCountX(context);
    }

    private void loadDensity(Context context) {
        Display display = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        // Uses real metrics from the default display, not the context's resources.
        sScreenDensity = dm.density;
        sScreenDensityDpi = dm.densityDpi;
    }

    /**
     * Picks the active profile, then refreshes paddings, gesture state, search bar visibility and
     * notch hiding. Next it updates the device size and the hot seat and search bar measurements,
     * noting whether any of them changed. The grid and icons are recalculated only on an
     * orientation change, a size change, an explicit layout request, or a negative cell width.
     */
    private void loadScreenSize(Context context, Resources res, boolean ignoreCellCount, boolean requestLayout) {
        // This must run before mActiveProfile is replaced on the next line, because it compares
        // the old profile with the new one.
        sScreenOrientationChanged = this.checkIfIsOrientationChanged(context);
        mActiveProfile = this.getDeviceProfile(context, requestLayout);
        this.setWorkspaceCellPadding(res, context);
        sScreenScaleRatio = ResourcesCompat.getFloat(res, 2131166763);
        this.updateGestureEnable(context);
        checkSearchBarSupport(context);
        boolean forceBlack = true;
        // The notch is hidden when either of the two force-black global settings equals 1.
        if (Settings.Global.getInt(Application.getInstance().getContentResolver(), "force_black", 0) != 1 && Settings.Global.getInt(Application.getInstance().getContentResolver(), "force_black_v2", 0) != 1) {
            forceBlack = false;
        }

        sHideNotch = forceBlack;
        // The search bar is shown only when it is supported, the device is in portrait, not in
        // multi-window and not in half split.
        boolean isShowSearchBar = sIsSupportSearchBar && context.getResources().getConfiguration().orientation == 1 && !isInMultiWindowMode() && !LauncherSoscController.getInstance().getSoscEvent().isHalfSoscSplit();
        sIsSearchBarChanged = sShowSearchBar.setValue(isShowSearchBar);
        int slideBarHeight = DimenUtils1X.getDimensionPixelSize(context, "slide_bar_height");
        int slideBarMarginTop = calcSlideBarMarginTop(context);
        if (LauncherSoscController.getInstance().getSoscEvent().isHalfSoscSplit() && !Application.getInstance().isInFoldLargeScreenMode()) {
            slideBarMarginTop = 0;
        }

        // Multi-window in the fold large-screen mode sizes the profile from resource metrics.
        // Otherwise it uses window or split bounds.
        boolean isSizeChanged = isInMultiWindowMode() && Application.getInstance().isInFoldLargeScreenMode() ? updateDeviceProfileSizMultiWindow(context, res) : updateDeviceProfileSize(context);
        boolean cellPaddingBottomChanged = sSearchBarMarginBottom.setValue(calcSearchBarMarginBottom(context, sIsShowGestureLine));
        cellPaddingBottomChanged |= sIsSearchBarChanged;
        cellPaddingBottomChanged |= sHotSeatsMarginBottom.setValue(calcHotSeatsMarginBottom(context, sShowSearchBar.getValue(), sIsShowGestureLine));
        cellPaddingBottomChanged |= sHotSeatsMarginTop.setValue(calcHotSeatsMarginTop(context, sShowSearchBar.getValue()));
        cellPaddingBottomChanged |= sHotSeatsHeight.setValue(calcHotSeatsHeight(context, sShowSearchBar.getValue()));
        // For example, a hot seat margin of 40, height 200 and top margin 20 give an indicator
        // margin of 260. The workspace bottom padding then adds the slide bar height and its top
        // margin.
        sWorkspaceIndicatorMarginBottom = sHotSeatsMarginBottom.getValue() + sHotSeatsHeight.getValue() + sHotSeatsMarginTop.getValue();
        cellPaddingBottomChanged |= sWorkspaceCellPaddingBottom.setValue(sWorkspaceIndicatorMarginBottom + slideBarHeight + slideBarMarginTop);
        sSearchBarWidth = calcSearchBarWidth(context);
        // A size change caused only by rotation does not count here, but any change in bottom
        // padding or search bar does.
        sScreenSizeChanged = cellPaddingBottomChanged || isSizeChanged && !sScreenOrientationChanged;
        if (!SoscUtils.isTopLayout(context)) {
            mActiveProfile.subNavigationBarHeight(context);
        }

        // A negative cell width means the cell size was never calculated, so the grid is computed
        // on the first call.
        if (isScreenOrientationChanged() || isScreenSizeChanged() || requestLayout || mActiveProfile.getCellWidth() < 0) {
            calcGridSize(context, ignoreCellCount);
            calcIconSize(context.getResources());
        }

    }

    /**
     * Replaces the theme values each time. The cell configuration counts as theme-covered when the
     * theme overrides any of six integer resources. On an exception the flag keeps its earlier
     * value.
     */
    private static void loadThemeResource(Context context) {
        try {
            sThemeValues = new ThemeValues();
            ThemeResourcesPackage.getThemeResources((MiuiResources)context.getResources(), context.getPackageName()).mergeThemeValues(context.getPackageName(), sThemeValues);
            isThemeCoverCellConfig = sThemeValues.mIntegers.containsKey(2131427357) || sThemeValues.mIntegers.containsKey(2131427363) || sThemeValues.mIntegers.containsKey(2131427361) || sThemeValues.mIntegers.containsKey(2131427365) || sThemeValues.mIntegers.containsKey(2131427360) || sThemeValues.mIntegers.containsKey(2131427364);
        } catch (Exception e) {
            Log.e("Launcher.DeviceConfig", "loadThemeResource error", e);
        }

    }

    /**
     * The thumbnail height is the edit-mode indicator margin plus a resource count multiplied by a
     * height difference.
     */
    public static void loadWorkspaceIndicatorThumbnailHeight(Context context) {
        int workspaceThumbnailMatched = context.getResources().getInteger(2131427454);
        int diff = DimenUtils1X.getDimensionPixelSize(context, "edit_mode_workspace_indicator_diff_height");
        sWorkspaceIndicatorThumbnailHeight = calcWorkspaceIndicatorMarginBottomInEditMode(context) + workspaceThumbnailMatched * diff;
    }

    public static final boolean needHideLockProvider(Context context) {
        return false;
    }

    public static boolean needHideMinusScreen() {
        return true;
    }

    public static final boolean needHideThemeManager(Context context) {
        return false;
    }

    public static final boolean needRecalculateWidgetSpan() {
        return sNeedRecalculateWidgetSpan;
    }

    public static boolean needShowCellsEntry(Context context) {
        return false;
    }

    public static final boolean needShowMisplacedTips() {
        return sNeedShowMisplacedTips;
    }

    public static boolean needShowUnstableDialog() {
        return false;
    }

    private static Integer obtainConfigurationFoldScreenType(Context context) {
        return getScreenTypeFromConfiguration(context.getResources().getConfiguration());
    }

    /**
     * Returns 0 for grids with fewer than 5 rows. Six or more rows pick by fold, rotatable, brand
     * and low-level checks. Five rows pick by rotatable and brand.
     */
    private static int obtainDefaultXmlID() {
        int resId = 0;
        if (getCellCountY() >= 6) {
            if (isFoldDevice()) {
                resId = 2132017159;
            } else {
                resId = isRotatable() ? 2132017171 : (IS_MEITU ? 2132017191 : (isLowLevelDevice() ? 2132017162 : 2132017167));
            }
        } else if (getCellCountY() >= 5) {
            resId = isRotatable() ? 2132017170 : (IS_MEITU ? 2132017190 : 2132017165);
        }

        return resId;
    }

    /**
     * Android T and later call a different static method name. A reflection failure returns false
     * with a log entry.
     */
    private static boolean reflectSystemSupportSplitWindow() {
        boolean isReflectSystemSupportSplitWindow = false;

        try {
            if (Utilities.ATLEAST_T) {
                isReflectSystemSupportSplitWindow = ReflectUtils.callStaticMethod(Class.forName("android.util.MiuiMultiWindowUtils"), Boolean.TYPE, "isSupportSplitScreenFeature", null);
            } else {
                isReflectSystemSupportSplitWindow = ReflectUtils.callStaticMethod(Class.forName("android.util.MiuiMultiWindowUtils"), Boolean.TYPE, "supportSplitScreen", null);
            }

            Log.d("Launcher.DeviceConfig", "reflectSystemSupportSplitWindow: isReflectSystemSupportSplitWindow = " + isReflectSystemSupportSplitWindow);
            return isReflectSystemSupportSplitWindow;
        } catch (Exception e) {
            Log.e("Launcher.DeviceConfig", "reflectSystemSupportSplitWindow: reflect error", e);
            return isReflectSystemSupportSplitWindow;
        }
    }

    public static void removeDownloadInstallInfo(Context context) {
        File file = new File(LauncherSettings.getDownloadInstallInfoPath(context));
        if (file.exists()) {
            file.delete();
        }

    }

    /**
     * With the flag set, it runs only when the current grid's database exists. It then deletes .db
     * files that neither start with the current name, which keeps that grid's backups, nor match
     * the listed shared stores. With the flag false every listed file is deleted except mistat.db
     * on staging builds. Both calls in this class pass true.
     */
    public static final void removeInvalidateDatabase(Context context, boolean deleteExistingDBForInvalidateCell) {
        LauncherMode mode = LauncherModeController.getCurrentMode();
        Context target = StorageContextGetter.getContext(context);
        String dbPrefix = getDatabaseName();

        try {
            if (mode.getLauncherDatabasePath(target, sLauncherDatabaseName) != null && (!deleteExistingDBForInvalidateCell || mode.getLauncherDatabasePath(target, sLauncherDatabaseName).exists())) {
                File dbDir = mode.getLauncherDatabaseDir(target);
                for (String dbFile : dbDir.list()) {
                    if ((!deleteExistingDBForInvalidateCell || TextUtils.isEmpty(dbFile) || dbFile.endsWith(".db") && !dbFile.startsWith(dbPrefix) && !dbFile.startsWith("app_category_new.db") && !dbFile.startsWith("app_status.db") && !dbFile.startsWith("assistant") && !dbFile.startsWith("apps_data.db")) && (!Utilities.isStaging() || !dbFile.equals("mistat.db"))) {
                        File invalidateDB = new File(dbDir, dbFile);
                        invalidateDB.delete();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestIsAppStoreEnabled() {
        sIsAppStoreEnabled = MarketManager.getManager().isAppStoreEnabled();
    }

    /**
     * Only the first start on V11 after another version, and not on first boot, sets the one-shot
     * icon-position flag and clears an "ota" search bar source in the background. The current
     * version is recorded on every call.
     */
    public static void resolveMiuiVersionAndCheckUpgrade(Context context) {
        String preVersion = PreferenceUtils.getString(context, "miui_version", "");
        String curVersion = Utilities.MIUI_BIG_VERSION;
        if (TextUtils.equals("V11", curVersion) && !TextUtils.equals("V11", preVersion) && !isFirstBoot()) {
            sUpdateIconPositionForMiui11Upgrade = true;
            BackgroundThread.post(() -> {
                if ("ota".equals(getSearchBarSource(context))) {
                    setCurrentThemeSupportSearchBar(context, false);
                    setSearchBarSource(context, null);
                }

            });
        }

        PreferenceUtils.putString(context, "miui_version", curVersion);
    }

    /**
     * Must run off the UI thread. It overwrites the live database with the current grid's backup
     * and deletes the backup only when the copy succeeds.
     */
    public static boolean restoreBackupDB(Context context, String backupSuffix) {
        LauncherMode mode = LauncherModeController.getCurrentMode();
        Preconditions.assertNonUiThread();
        File dbFile = mode.getLauncherDatabasePath(context, sLauncherDatabaseName);
        File backupDBFile = mode.getLauncherDatabasePath(context, sLauncherDatabaseName + backupSuffix);
        if (!backupDBFile.exists()) {
            return false;
        } else if (FileUtils.copyFile(backupDBFile.getAbsoluteFile(), dbFile.getAbsoluteFile())) {
            backupDBFile.delete();
            return true;
        } else {
            return false;
        }
    }

    public static void saveCurrentDefaultScreenId(long screenId) {
        PreferenceUtils.putLong(Application.getInstance(), "pref_default_screen", screenId);
    }

    public static void setAllAppsBackgroundAlpha(int backgroundAlpha) {
        sAllAppsBackgroundAlpha = backgroundAlpha;
    }

    public static void setAllAppsColorMode(AllAppsColorMode colorMode) {
        sAllAppsColorMode = colorMode;
    }

    /**
     * Only devices whose digest is in the list are affected. The priority constant is read by
     * reflection, and nothing happens when that read returns null.
     */
    public static void setContextPriorityHigh() {
        if (sUseHighContextPriority) {
            Object EGL_CONTEXT_PRIORITY_HIGH_IMG = ReflectUtils.getStaticFieldValue(ReflectUtils.getClass("android.view.ThreadedRenderer"), "EGL_CONTEXT_PRIORITY_HIGH_IMG", Integer.TYPE);
            if (EGL_CONTEXT_PRIORITY_HIGH_IMG != null) {
                Log.d("Launcher.DeviceConfig", "setContextPriorityHigh: " + EGL_CONTEXT_PRIORITY_HIGH_IMG);
                ReflectUtils.callStaticMethod(HardwareRenderer.class, Void.TYPE, "setContextPriority", new Class[]{Integer.TYPE}, EGL_CONTEXT_PRIORITY_HIGH_IMG);
            }
        }

    }

    public static boolean setCurrentThemeSupportSearchBar(Context context, boolean value) {
        return PortUtil.putInt(context.getContentResolver(), "key_home_screen_search_bar", value ? 1 : 0);
    }

    /**
     * Disabling resets the gesture only when it is currently global_search, so a different gesture
     * chosen by the user is left alone.
     */
    public static void setGlobalSearchEnable(Context context, boolean isEnable) {
        String value;
        if (!isEnable) {
            value = "no_action";
            String slideUpGesture = LauncherGestureController.getSystemString(context, "launcher_slideup_gesture", "no_action");
            if (!"global_search".equals(slideUpGesture)) {
                return;
            }
        } else {
            value = "global_search";
        }

        LauncherGestureController.putSystemString(context, "launcher_slideup_gesture", value);
    }

    public static void setHotseatMaxCount(int maxCount) {
        sHotseatMaxCount = maxCount;
    }

    public static synchronized void setIsAccessibilityEnabled(boolean isAccessibilityEnabled) {
        sIsAccessibilityEnabled = isAccessibilityEnabled;
    }

    /**
     * Recalculates only when the flag actually changes. Passing true keeps the existing cell
     * counts unless they are still uninitialised.
     */
    public static void setIsInMultiWindowModes(Context context, Resources res, boolean data) {
        if (sIsInMultiWindowMode != data) {
            sIsInMultiWindowMode = data;
            calcGridSize(context, true);
        }
    }

    private static synchronized void setIsNetWorkConnected(boolean isNetWorkConnected) {
        sIsNetWorkConnected = isNetWorkConnected;
    }

    public static void setLastRotation(int rotation) {
        sLastRotation = rotation;
    }

    public static void setRotation(int rotation) {
        sRotation = rotation;
    }

    /**
     * Refuses when theme sizes are in use or either count is outside its inclusive limits. On
     * success it saves both counts, switches the database name (for example 5x7 gives
     * launcher5x7.db) and marks the change as temporary.
     */
    public static boolean setScreenCells(Context ctx, int countX, int countY) {
        if (PreferenceUtils.getBoolean(ctx, "pref_key_use_theme_cells_size", false)) {
            return false;
        } else {
            int minCountX = getCellCountXMin(ctx);
            int maxCountX = getCellCountXMax(ctx);
            int minCountY = getCellCountYMin(ctx);
            int maxCountY = getCellCountYMax(ctx);
            if (!(countX < minCountX) && !(countX > maxCountX) && !(countY < minCountY) && !(countY > maxCountY)) {
                PreferenceUtils.putInt(ctx, getCellConfigXSpKey(), countX);
                PreferenceUtils.putInt(ctx, getCellConfigYSpKey(), countY);
                sCellCountX = countX;
                sCellCountY = countY;
                sLauncherDatabaseName = getDatabaseNameBySuffix(getCellSizeVal(sCellCountX, sCellCountY));
                // The temporary mark stops the next Init from returning early, and it stops
                // migration from showing tips or deleting other grids' files.
                sScreenCellsChangedTemporary = true;
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean setSearchBarSource(Context context, String source) {
        return MiuiSettings.System.putString(context.getContentResolver(), "key_home_screen_search_bar_source", source);
    }

    public static void setSecurityCenterIsSupportShareAPK(boolean isSupport) {
        securityCenterIsSupportShareAPK = isSupport;
    }

    public static void setUnstableDialogShowed(boolean showed) {
        sUnstableDialogShowed = showed;
    }

    public static void setUseLauncherRecentsAndFsGesture(Context context, boolean useGesture) {
        if (context != null) {
            MiuiSettingsUtils.putBooleanToGlobal(context.getContentResolver(), "use_gesture_version_three", useGesture);
        }

    }

    /**
     * The notch top padding is the plain top padding plus an extra notch dimension.
     */
    private void setWorkspaceCellPadding(Resources res, Context context) {
        sWorkspaceCellPaddingSide = this.calcWorkspaceCellPaddingSide(res, context);
        sWorkspaceCellPaddingTop = DimenUtils1X.getDimensionPixelSize(context, "workspace_cell_padding_top");
        sWorkspaceCellPaddingTopNotch = sWorkspaceCellPaddingTop + DimenUtils1X.getDimensionPixelSize(context, "workspace_cell_additional_padding_top_notch");
        sWidgetCellPaddingBottom = res.getDimensionPixelSize(isRotatable() ? 2131167229 : 2131167228);
    }

    /**
     * The back gesture in editing mode needs a gesture version of 10 or higher, and the value is 0
     * until checkSystemUIFsgVersion has stored it.
     */
    public static boolean showBackGestureInEditingMode() {
        return getSystemUIFsgVersion() >= 10;
    }

    public static boolean showFsTransAnimation() {
        return getSystemUIFsgVersion() >= 10;
    }

    public static boolean supportAssistant() {
        return true;
    }

    /**
     * Returns false only when the launcher is in multi-window on one named product.
     */
    public static boolean supportAssistant(Launcher launcher) {
        return !launcher.isInMultiWindowMode() || !Build.PRODUCT.equals("cetus");
    }

    public static boolean supportCheckRegionalWallpaper() {
        return !sSupportDarkenWallpaper;
    }

    public static boolean supportDarkMode() {
        return Utilities.ATLEAST_P;
    }

    public static boolean supportIconTextShadow() {
        return !sSupportDarkenWallpaper;
    }

    /**
     * Requires the system user, multi-window support and enableMultiWindow.
     */
    public static boolean supportsMultiWindowAndNotInSecuritySpace() {
        return UserHandle.myUserId() == LauncherUtils.getUserSystemId() && isSupportMultiWindow() && enableMultiWindow();
    }

    /**
     * The experience default layout forces a 4x6 grid and saves it as the user's choice.
     */
    private static void transformScreenCell(Context context) {
        if (Utilities.isExperienceDefaultLayout(context)) {
            PreferenceUtils.putInt(context, getCellConfigXSpKey(), 4);
            PreferenceUtils.putInt(context, getCellConfigYSpKey(), 6);
            sCellCountX = 4;
            sCellCountY = 6;
        }

    }

    /**
     * When the current grid's database is missing, the closest existing one is copied and its grid
     * is recorded. For example, with launcher4x7.db missing, launcher4x6.db is copied and the
     * migrated-from values become 4 and 6. Widget spans are then marked for recalculation.
     */
    private static final void tryToMigrateDefaultDatabase(Context context) {
        LauncherMode mode = LauncherModeController.getCurrentMode();
        Context safeContext = StorageContextGetter.getContext(context);
        File targetDB = mode.getLauncherDatabasePath(safeContext, sLauncherDatabaseName);
        if (!targetDB.exists()) {
            File copyFrom = getOptimalDB(safeContext, mode);
            if (copyFrom != null) {
                Log.i("Launcher.DeviceConfig", "Migrate db " + copyFrom.getName() + " to " + targetDB.getName());
                FileUtils.copyFile(copyFrom.getAbsoluteFile(), targetDB.getAbsoluteFile());
                sNeedRecalculateWidgetSpan = true;
                String suffix = getCellCountSuffix(copyFrom.getName());
                int[] cellsCount = new int[2];
                ScreenUtils.parseCellsSize(suffix, cellsCount);
                sCellXMigratedFrom = cellsCount[0];
                sCellYMigratedFrom = cellsCount[1];
                // Tips about misplaced items are shown only for migrations caused by neither
                // setScreenCells nor a theme change, and not during a no-word switch.
                if (!sScreenCellsChangedTemporary && !sThemeChanged) {
                    sNeedShowMisplacedTips = !NoWordSettingHelper.INSTANCE.getSwitchingNoWordModel();
                }
            }
        }

        // Other grids' files are kept while a temporary cell change is pending, so that changing
        // back can still find them.
        if (!sScreenCellsChangedTemporary) {
            removeInvalidateDatabase(safeContext, true);
        }

    }

    /**
     * Takes the long and short sides from the resource metrics, which describe the current window
     * and not the full display.
     */
    private boolean updateDeviceProfileSizMultiWindow(Context displayContext, Resources res) {
        int width = res.getDisplayMetrics().widthPixels;
        int height = res.getDisplayMetrics().heightPixels;
        int smallestWidth = Math.min(width, height);
        int discardTopWidth = Math.max(width, height);
        return mActiveProfile.updateDeviceSize(discardTopWidth, smallestWidth, displayContext);
    }

    /**
     * In half split mode the split bounds give the size, otherwise the current window bounds do.
     * The shorter side is also stored as the smallest screen width.
     */
    private boolean updateDeviceProfileSize(Context displayContext) {
        WindowManager windowManager = (WindowManager)displayContext.getSystemService("window");
        Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();
        boolean isSoscSplit = LauncherSoscController.getInstance().getSoscEvent().isHalfSoscSplit();
        int width = LauncherSoscController.getInstance().getSoscEvent().bounds.width();
        int height = LauncherSoscController.getInstance().getSoscEvent().bounds.height();
        int rawWidth = isSoscSplit ? width : bounds.width();
        int rawHeight = isSoscSplit ? height : bounds.height();
        int smallestWidth = Math.min(rawWidth, rawHeight);
        int discardTopWidth = Math.max(rawWidth, rawHeight);
        Log.d("Launcher.DeviceConfig", "updateDeviceProfileSize bounds =" + LauncherSoscController.getInstance().getSoscEvent().bounds + " winbounds =" + bounds + " isSoscSplit = " + isSoscSplit, new RuntimeException());
        sScreenSmallestWidth = smallestWidth;
        return mActiveProfile.updateDeviceSize(discardTopWidth, smallestWidth, displayContext);
    }

    /**
     * Reads the flag and clears it, so only the first caller after an upgrade sees true.
     */
    public static boolean updateIconPositionForMiui11Upgrade() {
        boolean ret = sUpdateIconPositionForMiui11Upgrade;
        sUpdateIconPositionForMiui11Upgrade = false;
        return ret;
    }

    /**
     * A setting of 0, or no setting at all, means the default icon set.
     */
    public static void updateIsDefaultIcon(Context context) {
        int defaultIcon = Settings.Global.getInt(context.getContentResolver(), "is_default_icon", 0);
        sIsDefaultIcon = defaultIcon == 0;
    }

    /**
     * The layout is rotatable only in the fold large-screen mode and never on one named device.
     */
    public static void updateRotate(Context context) {
        boolean isInFoldLargeScreen = isInFoldDeviceLargeScreenMode(context);
        sRotatable = isInFoldLargeScreen && !Build.DEVICE.equalsIgnoreCase("cetus");
    }

    /**
     * Writes 0 only when the setting has never been stored, and leaves an existing value
     * unchanged.
     */
    public static void updateSearchBarTransferEnable(Context context) {
        boolean isTransferEnableExist = PortUtil.getInt(context.getContentResolver(), "key_home_screen_search_bar_transfer", -1) != -1;
        if (!isTransferEnableExist) {
            PortUtil.putInt(context.getContentResolver(), "key_home_screen_search_bar_transfer", 0);
        }

    }

    /**
     * Requires a visible navigation bar, no full-screen gesture and hidden hot seat titles.
     */
    public static boolean useNavigationBarLayoutMode() {
        return isShowNavigationBar() && !usingFsGesture() && isHotseatsAppTitleHided();
    }

    public static boolean useOldVersionIcons() {
        return sUseOldVersionIcons;
    }

    public static boolean usingFsGesture() {
        return sIsGestureEnable;
    }

    /**
     * Returns false without recomputing when the configuration diff hits none of the masked bits
     * and there is no forced re-init, no pending cell change and no mode cache reset. Otherwise it
     * reloads every measurement, rebuilds the profiles, recalculates the grid and returns true.
     * The first call always recomputes.
     */
    public boolean Init(Context context, boolean forceReInit) {
        WindowCornerRadiusUtil.setWindowRadius(context);
        updateRotate(Application.getInstance());
        loadThemeResource(context);
        MonochromeUtils.init(context);
        boolean modeCacheReset = LauncherModeController.enableAndResetCache();
        sIsSupportConfigurationFoldScreenType = isSupportConfigurationFoldScreenType(context);
        this.forceExitNoWordMode(context);
        NoWordSettingHelperKt.checkNoWordSettings(context);
        LauncherCellCount launcherCellCount = LauncherModeController.getCurrentLauncherCellCountInstance();
        if (launcherCellCount instanceof LauncherCellCountCompatNoWord) {
            LauncherCellCountCompatNoWord compatNoWord = (LauncherCellCountCompatNoWord)launcherCellCount;
            // The no-word variant must know whether the theme overrides the counts before the
            // limits are copied on the next line.
            compatNoWord.setLoadResCellConfig(isThemeCoverCellConfig);
        }

        loadCellConfigFromController(launcherCellCount, context);
        // Runs after the limits are loaded, so the forced 4x6 grid is the value later loads clamp
        // and use.
        transformScreenCell(context);
        LauncherThemeCompat.getInstance(context).enableAndResetCache();
        LauncherIconSizeProvider.getInstance().enableAndResetCache();
        MIUIWidgetUtil.resetCache();
        checkSearchBarSupport(context);
        this.loadDensity(context);
        Configuration newConfig = context.getResources().getConfiguration();
        // A layout direction of 1 is right-to-left. getIterateDirection reads this flag.
        if (newConfig.getLayoutDirection() == 1) {
            sIsLayoutRtl = true;
        } else {
            sIsLayoutRtl = false;
        }

        if (sLastConfiguration == null) {
            sLastConfiguration = new Configuration(newConfig);
        } else {
            int diff = sLastConfiguration.diff(newConfig);
            if (hasThemeChanged(diff)) {
                WallpaperUtils.clearWallpaperSrc();
            }

            if (hasThemeChanged(diff)) {
                sThemeChanged = true;
            } else {
                sThemeChanged = false;
            }

            // The configuration is saved as the new baseline only after the early-return check, so
            // a skipped call keeps comparing against the older configuration.
            if ((diff & 0xc0401f84) == 0 && !forceReInit && !sScreenCellsChangedTemporary && !modeCacheReset) {
                return false;
            }

            sLastConfiguration.setTo(newConfig);
        }

        boolean needRecalculate = isCellSizeChangedByTheme(context, launcherCellCount);
        Resources resources = context.getResources();
        Point point = MiuiWindowManagerUtils.getInitialDisplaySize();
        // True when the initial display is wider than 720 while the natural width is exactly 720.
        sIs720Mode = point != null && point.x > 720 && isNaturalWidth720p(context);
        LauncherDecoupleHelper.INSTANCE.migrateData();
        calcIconSize(resources);
        sNotchEditModePaddingTopDelta = context.getResources().getDimensionPixelOffset(2131165509);
        sWorkspaceInvalidateEdgeWidth = resources.getDimensionPixelSize(2131167220);
        sStatusBarHeight = DimenUtils1X.getDimensionPixelSize(context, "status_bar_height");
        this.setWorkspaceCellPadding(resources, context);
        sFolderRecommendGridPaddingBottom = resources.getDimensionPixelSize(2131166851);
        sWidgetCellMeasureWidth = resources.getDimensionPixelSize(2131167224);
        sWidgetCellMeasureHeight = resources.getDimensionPixelSize(2131167223);
        sWidgetCellMinWidth = resources.getDimensionPixelSize(2131167227);
        sWidgetCellMinHeight = resources.getDimensionPixelSize(2131167226);
        sWidgetCellPaddingTop = resources.getDimensionPixelSize(2131167230);
        sWidgetCellPaddingBottom = resources.getDimensionPixelSize(isRotatable() ? 2131167229 : 2131167228);
        sMiuiWidgetPaddingTop = resources.getDimensionPixelSize(2131166045);
        calcLauncherHeightWhenMultiWindow(context, resources);
        // Both flags are cleared before calcGridSize, so only a migration during this Init can set
        // them again.
        sNeedRecalculateWidgetSpan = false;
        sNeedShowMisplacedTips = false;
        sHasNavigationBar = hasNavigationBar();
        sIsHotseatsAppTitleHided = context.getResources().getBoolean(2131034123);
        sScreenScaleRatio = ResourcesCompat.getFloat(resources, 2131166763);
        this.initDeviceProfile(context);
        // The profiles from initDeviceProfile must exist before this call. It takes
        // ignoreCellCount from the launcher's multi-window state.
        this.loadScreenSize(context, resources);
        calcGridSize(context, false);
        sRecommendLoadingTitle = context.getResources().getResourceName(2131821587);
        sRecommendBannerWidth = (int)((float)context.getResources().getDimensionPixelSize(2131165625) * 0.8F);
        sRecommendBannerHeight = (int)((float)getCellHeight() * 0.8F);
        // Cleared after the grid and migration have run, because both read it during this Init.
        sScreenCellsChangedTemporary = false;
        // A forced re-init publishes the cell counts only when the theme changed them or a no-word
        // switch is in progress.
        if (!forceReInit || needRecalculate || NoWordSettingHelper.INSTANCE.getSwitchingNoWordModel()) {
            confirmCellsCount(context);
        }

        checkIsTetheringSupported();
        checkSettingTitle();
        // The default size is converted to pixels and 1 dp in pixels is subtracted from it.
        sWidgetCellDefaultWidth = Utilities.getDipPixelSize(80.0F) - Utilities.getDipPixelSize(1.0F);
        sWidgetCellDefaultHeight = Utilities.getDipPixelSize(74.0F) - Utilities.getDipPixelSize(1.0F);
        sIsDarkMode = (newConfig.uiMode & 32) == 32;
        sShortcutMenuDisappearThreshold = context.getResources().getDimensionPixelOffset(2131166936);
        sSearchBarLightThreshold = context.getResources().getFraction(2131296262, 1, 1);
        sQuickEditScreenRatio = resources.getFraction(Utilities.isNoWordModel() ? 2131296261 : 2131296260, 1, 1);
        sDragIconScaleRatio = resources.getFraction(2131296256, 1, 1);
        setAllAppsColorMode(AllAppsSettingHelper.getInstance().getSavedColorMode());
        setAllAppsBackgroundAlpha(AllAppsSettingHelper.getInstance().getBackgroundAlpha());
        // Pinyin gets the custom dictionary only for simplified Chinese, and every other locale
        // starts it with no dictionary.
        if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
            Pinyin.init(Pinyin.newConfig().with(CustomPinyinDict.getInstance()));
        } else {
            Pinyin.init(null);
        }

        sSupportDarkenWallpaper = checkDarkenWallpaperSupport(context);
        updateIsDefaultIcon(context);
        PathDataIconUtil.initDataPathFroClipIcon();
        sIsSupportMultiWindow = checkIsSupportSplitWindow();
        checkSysUiStatusBarHiddenFlagChanged(context);
        checkQuickSearchVersion(context);
        SmallWindowConfig.init();
        com.android.systemui.shared.recents.utilities.Utilities.sIsLargeScreenMode = isInFoldDeviceLargeScreenMode(context);
        // Registered once, on the first successful Init. It updates the support flag and posts an
        // event.
        if (!sSplitScreenCallbackAdded) {
        sSplitScreenCallbackAdded = true;
        MultiWindowCallBackUtils.addIsSupportSplitScreenChangedImpl(new MultiWindowCallBackUtils.IsSupportSplitScreenChanged() {
            public void isSupportSplitScreenChanged(boolean isSupport) {
                Log.d("Launcher.DeviceConfig", "isSupportSplitScreenChanged: isSupport = " + isSupport);
                SearchbarContainerNew.sIsSupportMultiWindow = isSupport;
                AsyncTaskExecutorHelper.getEventBus().post(new IsSupportMultiWindowChangedEvent());
            }
        });
        }
        return true;
    }

    /**
     * Compares object identity, so a different profile object counts as a change.
     */
    public boolean checkIfIsOrientationChanged(Context c) {
        DeviceProfile orientProfile = this.getDeviceProfile(c, false);
        return mActiveProfile != orientProfile;
    }

    /**
     * Also refreshes sRotatable. It starts from the portrait profile and uses the orientation only
     * when rotatable. In half split mode with a launcher present, the profile is wrapped in a
     * split profile unless the workspace is still loading and no layout was requested.
     */
    public DeviceProfile getDeviceProfile(Context displayContext, boolean requestLayout) {
        DeviceProfile profile = this.portraitProfile;
        updateRotate(displayContext);
        if (isRotatable()) {
            profile = displayContext.getResources().getConfiguration().orientation == 2 ? this.landscapeProfile : this.portraitProfile;
        }

        Launcher mLauncher = Application.getLauncher();
        if (LauncherSoscController.getInstance().getSoscEvent().isHalfSoscSplit() && mLauncher != null && (!mLauncher.isWorkspaceLoading() || requestLayout)) {
            profile = profile.getSoscSplitProfile(displayContext, LauncherSoscController.getInstance().getSoscEvent());
        }

        return profile;
    }

    /**
     * Uses the launcher's multi-window state as ignoreCellCount and false when there is no
     * launcher.
     */
    public void loadScreenSize(Context context, Resources res) {
        if (Application.getLauncher() != null) {
            this.loadScreenSize(context, res, Application.getLauncher().isInMultiWindowMode());
        } else {
            this.loadScreenSize(context, res, false);
        }

    }

    public void loadScreenSize(Context context, Resources res, boolean ignoreCellCount) {
        this.loadScreenSize(context, res, ignoreCellCount, false);
    }

    /**
     * Same as the two-argument overload, but it always requests a layout, so the grid is
     * recalculated.
     */
    public void loadScreenSizeSosc(Context context, Resources res) {
        if (Application.getLauncher() != null) {
            this.loadScreenSize(context, res, Application.getLauncher().isInMultiWindowMode(), true);
        } else {
            this.loadScreenSize(context, res, false, true);
        }

    }

    /**
     * Gestures are enabled when either global setting is true. The line is shown only if gestures
     * are also supported and not hidden, and immersive mode means gestures without the line, so
     * the two flags are never both true.
     */
    public void updateGestureEnable(Context c) {
        sIsGestureEnable = MiuiSettingsUtils.getGlobalBoolean(c.getContentResolver(), "force_fsg_nav_bar") || MiuiSettingsUtils.getGlobalBoolean(c.getContentResolver(), "force_immersive_nav_bar");
        sIsShowGestureLine = sIsGestureEnable && isSupportRecentsAndFsGesture() && !MiuiSettingsUtils.getGlobalBoolean(c.getContentResolver(), "hide_gesture_line");
        sIsImmersiveNavigationBar = sIsGestureEnable && !sIsShowGestureLine;
    }

    public void updateProfileOnSpecialFDevice(Context context) {
        Log.d("Launcher.DeviceConfig", "updateProfileOnSpecialFDevice: isSpecialDevice = " + isSpecialDevice() + " isInSFDeviceExpandedMode = " + !SpecialFDeviceGestureHelper.getInstance().isInSFDeviceFoldedMode(), new RuntimeException());
        // Profiles are rebuilt only on the special device while it is unfolded. The active profile
        // is not changed here.
        if (isSpecialDevice() && !SpecialFDeviceGestureHelper.getInstance().isInSFDeviceFoldedMode()) {
            this.buildProfile(context);
        }

    }
}
