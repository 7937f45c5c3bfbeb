/*
 * Holds the launcher's process-wide device and layout state, almost all of it in static fields.
 * Build and device flags are fixed once, at class initialisation, from system properties, the
 * device name and an MD5 digest of that name. Other flags change only when the update and set
 * methods run. The INSTANCE singleton builds a portrait and a landscape GridConfig, and
 * initGridConfig makes one of them the active config, which most size getters here delegate to.
 * init and initGridConfig must run before any getter that reads mEditModeConfig or
 * mActiveGridConfig, or those getters throw NullPointerException. The rest picks default workspace
 * XML resources, database names, a database to migrate from, and default-screen preferences keyed
 * by launcher mode.
 */
package com.miui.home.common.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.thememanager.globalthemesdk.GlobalThemeUtils;
import com.market.sdk.MarketManager;
import com.mi.mibridge.DeviceLevel;
import com.miui.home.common.ContextProvider;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.R;
import com.miui.home.common.gridconfig.GridConfig;
import com.miui.home.common.launchermode.ILauncherMode;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.common.utils.DeviceConfigUtils;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.HyperOsVersionUtils;
import com.miui.home.common.utils.MainThreadInitializedObject;
import com.miui.home.common.utils.Md5Utils;
import com.miui.home.common.utils.ModelUtils;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.common.utils.ScreenUtils;
import com.miui.home.isolate.Utils.BuildUtils;
import com.miui.home.isolate.xspace.XSpaceUtils;
import com.miui.home.state.api.IStateCenter;
import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.launcher.utils.ReflectUtils;
import com.miui.launcher.utils.SdkVersion;
import com.miui.launcher.utils.SystemProperties;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import miui.os.Build;

import miuix.appcompat.app.AppCompatActivity;
import miuix.device.DeviceUtils;

public class DeviceConfigs {
    /**
     * Set only by initGridConfig, so it is null until that runs. checkIfIsOrientationChanged
     * compares it by reference with the config getGridConfig would choose now.
     */
    public static GridConfig mActiveGridConfig;
    /**
     * Created fresh by each init call. Every edit-mode getter below reads it without a null check.
     */
    public static EditModeConfig mEditModeConfig;
    /**
     * Returned by getCurrentScreenCells but never assigned in this class, so it stays null unless
     * other code writes it.
     */
    public static String sCurrentScreenCells;
    /**
     * Lazy cache for isClaroQsbOldDevice: null means not computed yet. It is volatile so a stored
     * value is seen by other threads; two racing first calls may both compute and store it.
     */
    private static volatile Boolean sIsClaroQsbOldDevice;
    private static boolean sIsDefaultIcon;
    /**
     * Written only through setIsInMultiWindowModes and read only by isInMultiWindowMode.
     */
    @Deprecated
    private static boolean sIsInMultiWindowMode;
    private static boolean sIsPocoDefaultIcon;
    /**
     * Lazy cache for isQsbSupportedCarrier, with the same null-means-unknown rule as the other
     * volatile Boolean caches.
     */
    private static volatile Boolean sIsQsbSupportedCarrier;
    /**
     * Written on the background thread by checkQuickSearchVersion. It stays false until that task
     * finds the metadata flag.
     */
    private static boolean sIsSupportHandleGesture;
    /**
     * Lazy cache for isTelcelQsbOldDevice, filled on first call from a string-array resource.
     */
    private static volatile Boolean sIsTelcelQsbOldDevice;
    /**
     * OR-ed with sIsDefaultIcon in isUseDefaultIconFolder1x1, so it matters only when
     * sIsDefaultIcon is false.
     */
    private static boolean sIsUseDefaultIconFolder1X1;
    private static boolean sIsUseDefaultIconFolderLarge;
    /**
     * Returned by getDatabaseName and not assigned in this class.
     */
    public static String sLauncherDatabaseName;
    /**
     * Recomputed by updateRotate every time getGridConfig runs, so it follows the latest fold
     * state.
     */
    public static boolean sRotatable;
    /**
     * Set in init. supportIconTextShadow and supportCheckRegionalWallpaper both return its
     * negation.
     */
    private static boolean sSupportDarkenWallpaper;
    public static boolean securityCenterIsSupportShareAPK;
    public static final long INVALIDATE_DEFAULT_SCREEN_ID = ModelUtils.INVALIDATE_DEFAULT_SCREEN_ID;
    /**
     * The factory ignores its context argument; the instance only holds the two per-orientation
     * grid configs.
     */
    public static final MainThreadInitializedObject<DeviceConfigs> INSTANCE = new MainThreadInitializedObject<>(context -> new DeviceConfigs());
    /**
     * Static field initialisers run in text order before the static block, so this reflective read
     * happens first. It yields false if the reflection fails.
     */
    public static final boolean IS_MIUI_LITE_DEVICE = isMiuiLiteVersion();
    /**
     * Defaults to an empty string when the property is unset, so none of the region comparisons
     * below match in that case.
     */
    public static final String CURRENT_REGION = MiuiSettingsUtils.getStringFromSystemProperites("ro.miui.customized.region", "");
    public static final String COTA_CARRIER = MiuiSettingsUtils.getStringFromSystemProperites("persist.sys.cota.carrier", "");
    /**
     * Region checks use equalsIgnoreCase, so the property's letter case does not matter.
     */
    public static final boolean IS_KDDI_BUILD = "jp_kd".equalsIgnoreCase(CURRENT_REGION);
    public static final boolean IS_SB_BUILD = "jp_sb".equalsIgnoreCase(CURRENT_REGION);
    /**
     * Read once by reflection from a static field of the platform Build class.
     */
    public static final boolean isBeteOs = ((Boolean) ReflectUtils.getStaticFieldValue(Build.class, "IS_DEV_VERSION", Boolean.TYPE)).booleanValue();
    /**
     * Assigned in the static block from a file-existence check.
     */
    private static boolean sUseOldVersionIcons;
    // MD5 of Build.DEVICE, used to recognise specific devices
    private static final String sDeviceMd5;
    private static final boolean IS_SPECIAL_DEVICE_USING_LOW_LEVEL_ANIM;
    /**
     * Compares the device digest with a fixed value. sIsFoldDevice2 below uses the same value, and
     * isFoldDevice2 returns that copy.
     */
    public static final boolean IS_FOLD_DEVICE2;
    public static final boolean IS_FOLD_DEVICE3;
    /**
     * Plain-name check, case-insensitive, true for either of two device names.
     */
    public static final boolean IS_M19_DEVICE;
    /**
     * Not final, unlike the other device flags, so other code can overwrite it after class
     * initialisation.
     */
    public static boolean IS_K8_PHONE;
    public static final boolean isP12AOrP12U;
    public static final boolean isRu;
    public static final boolean isQ17;
    /**
     * Any region in this list makes computeIsQsbSupportedCarrier return false before any other
     * check.
     */
    private static final List<String> QSB_UNSUPPORTED_REGIONS;
    public static final boolean IS_CAMERA_IN_CORNER;
    /**
     * Holds digests, not names; membership sets sUseHighContextPriority once, at class
     * initialisation.
     */
    private static List<String> HIGH_CONTEXT_PRIORITY_DEVICE_LIST;
    public static boolean sUseHighContextPriority;
    public static final boolean IS_FOLD_DEVICE_WITH_SHELL;
    public static final boolean IS_ORANGE_BUILD;
    public static final boolean IS_FK_BUILD;
    public static final boolean IS_AMX_BUILD;
    public static final boolean IS_BUILD_CETUS;
    public static final boolean IS_BUILD_SHENNONG;
    public static final boolean IS_BUILD_HOUJI;
    public static final boolean IS_BUILD_CANNONG;
    public static final boolean IS_BUILD_HAOTIAN;
    public static final boolean IS_BUILD_DADA;
    public static final boolean IS_BUILD_O19;
    public static final boolean IS_BUILD_P16U;
    public static final boolean IS_BUILD_P25X;
    public static final boolean IS_BUILD_Q15X;
    /**
     * Holds lowercase device names; Build.DEVICE is lowercased before the lookup, so the match
     * ignores case.
     */
    private static final ArraySet<String> REDUCE_RESUME_BOOST_DEVICES;
    public static final boolean IS_REDUCE_RESUME_BOOST_DEVICE;
    private static final ArraySet<String> RESTART_BOOST_DEVICES;
    public static final boolean IS_RESTART_BOOST_DEVICE;
    public static final boolean IS_MEITU;
    public static final boolean IS_SUPPORT_MAGIC_WINDOW;
    public static final boolean IS_FRAMEWORK_SUPPORT_QUICK_START;
    private static final boolean IS_FRAMEWORK_BAR_FOLLOW_ANIM;
    private static final boolean isWestCoast;
    private static boolean sIsSupportHorizontalInterrupt;
    public static boolean sIsLeicaDefault;
    /**
     * -1 until other code stores a count; getHotseatMaxCount returns it as is.
     */
    public static int sHotseatMaxCount;
    /**
     * -1 until init reads the dimension resource.
     */
    private static int sFolderRecommendGridPaddingBottom;
    private static boolean sIsHotseatsAppTitleHided;
    private static boolean sHasNavigationBar;
    private static boolean sIsLayoutRtl;
    public static boolean sIsDarkMode;
    private static boolean sIsGestureEnable;
    private static boolean sIsShowGestureLine;
    public static boolean sIsImmersiveNavigationBar;
    public static boolean sCellCountOnDatabaseChanged;
    private static boolean sIsAppStoreEnabled;
    private static boolean sIsAccessibilityEnabled;
    private static boolean sIsSupportConfigurationFoldScreenType;
    public static boolean sIsSupportLaunchPairApp;
    private static boolean sIsSupportBarFollow;
    /**
     * Starts true and is volatile so writes from any thread are seen; not read in this class.
     */
    public static volatile boolean needRefresh;
    private static boolean sIsNetWorkConnected;
    public static final String VENDOR_NAME;
    public static final boolean IS_MTK;
    public static final boolean IS_QCOM;
    /**
     * Same digest comparison as IS_FOLD_DEVICE2, but kept in a mutable private field.
     */
    private static boolean sIsFoldDevice2;
    /**
     * Instance state of INSTANCE, built by buildConfig with long side as width.
     */
    public GridConfig landscapeGridConfig;
    /**
     * Built by buildConfig with short side as width. getGridConfig falls back to it whenever the
     * device is not rotatable.
     */
    public GridConfig portraitGridConfig;

    static {
        // Inverted test: the flag is true when the version-1 icon directory does not exist.
        sUseOldVersionIcons = !new File("/system/media/theme/icons_version_1").exists();
        // Every digest comparison below reads this field, so it must be assigned before them.
        // isSpecialFDevice, called further down, reads it too.
        sDeviceMd5 = Md5Utils.getMd5(Build.DEVICE.getBytes());
        // Device-identity flags compare the hex digest with fixed values rather than matching the
        // device name directly.
        IS_SPECIAL_DEVICE_USING_LOW_LEVEL_ANIM = "bd9059497b4af2bb913a8522747af2de".equals(sDeviceMd5);
        IS_FOLD_DEVICE2 = "bef27466a245ce3ec692bd25409c2549".equals(sDeviceMd5);
        IS_FOLD_DEVICE3 = "970a3145a0df5dc97e909223299d49b9".equals(sDeviceMd5);
        // Name-based flags like this one use equalsIgnoreCase, so "River" and "river" both match.
        IS_M19_DEVICE = Build.DEVICE.equalsIgnoreCase("river") || Build.DEVICE.equalsIgnoreCase("sky");
        IS_K8_PHONE = "e44985980c9d3c5d70b6a548b14d773a".equals(sDeviceMd5);
        isP12AOrP12U = Build.DEVICE.equalsIgnoreCase("chagall") || Build.DEVICE.equalsIgnoreCase("warhol");
        isRu = BuildUtils.BUILD_REGION.equalsIgnoreCase("ru");
        isQ17 = Build.DEVICE.equalsIgnoreCase("iolite");
        // Arrays.asList gives a fixed-size list; it is only read, never grown.
        QSB_UNSUPPORTED_REGIONS = Arrays.asList("jp_kd", "jp_sb");
        // True for either of the two digests also used by IS_FOLD_DEVICE3 and IS_FOLD_DEVICE2.
        IS_CAMERA_IN_CORNER = "970a3145a0df5dc97e909223299d49b9".equals(sDeviceMd5) || "bef27466a245ce3ec692bd25409c2549".equals(sDeviceMd5);
        HIGH_CONTEXT_PRIORITY_DEVICE_LIST = new ArrayList<>();
        HIGH_CONTEXT_PRIORITY_DEVICE_LIST.add("d2cd6fefd08f4b7220218cc694982d1b");
        HIGH_CONTEXT_PRIORITY_DEVICE_LIST.add("94149db1c5119712284864d32439cba4");
        HIGH_CONTEXT_PRIORITY_DEVICE_LIST.add("a184a9cb7bc303842df1af906c224c34");
        // Computed once from the list filled just above; the list is not consulted again here.
        sUseHighContextPriority = HIGH_CONTEXT_PRIORITY_DEVICE_LIST.contains(sDeviceMd5);
        // isSpecialFDevice depends on sDeviceMd5 already being set a few lines up. Moving this
        // line before that assignment would make it compare against null and return false.
        IS_FOLD_DEVICE_WITH_SHELL = Build.DEVICE.equalsIgnoreCase("zizhan") || "970a3145a0df5dc97e909223299d49b9".equals(sDeviceMd5) || "bef27466a245ce3ec692bd25409c2549".equals(sDeviceMd5) || isSpecialFDevice();
        IS_ORANGE_BUILD = "fr_orange".equalsIgnoreCase(CURRENT_REGION);
        IS_FK_BUILD = "in_fk".equalsIgnoreCase(CURRENT_REGION);
        IS_AMX_BUILD = "lm_cr".equalsIgnoreCase(CURRENT_REGION) || "mx_telcel".equalsIgnoreCase(CURRENT_REGION);
        IS_BUILD_CETUS = Build.DEVICE.equalsIgnoreCase("cetus");
        IS_BUILD_SHENNONG = Build.DEVICE.equalsIgnoreCase("shennong");
        IS_BUILD_HOUJI = Build.DEVICE.equalsIgnoreCase("houji");
        IS_BUILD_CANNONG = Build.DEVICE.equalsIgnoreCase("cannong");
        IS_BUILD_HAOTIAN = Build.DEVICE.equalsIgnoreCase("haotian");
        IS_BUILD_DADA = Build.DEVICE.equalsIgnoreCase("dada");
        IS_BUILD_O19 = Build.DEVICE.equalsIgnoreCase("spring");
        IS_BUILD_P16U = Build.DEVICE.equalsIgnoreCase("flourite");
        IS_BUILD_P25X = Build.DEVICE.equalsIgnoreCase("somalia");
        IS_BUILD_Q15X = Build.DEVICE.equalsIgnoreCase("steppe");
        REDUCE_RESUME_BOOST_DEVICES = new ArraySet<>();
        REDUCE_RESUME_BOOST_DEVICES.add("nezha");
        REDUCE_RESUME_BOOST_DEVICES.add("popsicle");
        REDUCE_RESUME_BOOST_DEVICES.add("pudding");
        REDUCE_RESUME_BOOST_DEVICES.add("pandora");
        REDUCE_RESUME_BOOST_DEVICES.add("myron");
        // For example, a device named "Nezha" lowercases to "nezha" and matches.
        IS_REDUCE_RESUME_BOOST_DEVICE = REDUCE_RESUME_BOOST_DEVICES.contains(Build.DEVICE.toLowerCase());
        RESTART_BOOST_DEVICES = new ArraySet<>();
        RESTART_BOOST_DEVICES.add("charoite");
        RESTART_BOOST_DEVICES.add("spinel");
        RESTART_BOOST_DEVICES.add("dew");
        RESTART_BOOST_DEVICES.add("zephyr");
        RESTART_BOOST_DEVICES.add("tornado");
        IS_RESTART_BOOST_DEVICE = RESTART_BOOST_DEVICES.contains(Build.DEVICE.toLowerCase());
        IS_MEITU = "Meitu".equalsIgnoreCase(Build.BRAND);
        // System-property flags default to false when the property is missing.
        IS_SUPPORT_MAGIC_WINDOW = MiuiSettingsUtils.getBooleanFromSystemProperties("ro.config.miui_magic_window_enable", false);
        IS_FRAMEWORK_SUPPORT_QUICK_START = SystemProperties.getBoolean("persist.sys.hyper_transition", false);
        IS_FRAMEWORK_BAR_FOLLOW_ANIM = SystemProperties.getBoolean("persist.hyper.barfollow_anim", false);
        // The default is an empty string, so equals never sees null here.
        isWestCoast = MiuiSettingsUtils.getStringFromSystemProperites("ro.boot.product.theme_customize", "").equals("WestCoast-II");
        sIsSupportHorizontalInterrupt = SystemProperties.getBoolean("persist.sys.interruption_anim", false);
        sIsLeicaDefault = MiuiSettingsUtils.getStringFromSystemProperites("ro.theme_leica", "").equals("true");
        // The reset values from here down are the starting state; the update methods and init
        // overwrite most of them later.
        sHotseatMaxCount = -1;
        sFolderRecommendGridPaddingBottom = -1;
        sIsHotseatsAppTitleHided = true;
        sHasNavigationBar = false;
        sIsLayoutRtl = false;
        sIsDarkMode = false;
        sIsGestureEnable = false;
        sIsShowGestureLine = false;
        sIsImmersiveNavigationBar = false;
        sCellCountOnDatabaseChanged = false;
        sIsAppStoreEnabled = false;
        sIsAccessibilityEnabled = false;
        sIsSupportConfigurationFoldScreenType = false;
        // Calls DeviceTypeUtils during class initialisation, so that class must be usable this
        // early.
        sIsSupportLaunchPairApp = isSupportLaunchPairApp();
        sIsSupportBarFollow = true;
        needRefresh = true;
        sIsNetWorkConnected = false;
        // Defaults to "unknown", so when the property is missing both IS_MTK and IS_QCOM come out
        // false.
        VENDOR_NAME = MiuiSettingsUtils.getStringFromSystemProperites("ro.hardware", "unknown");
        // A prefix test, so any hardware string beginning with "mt" counts.
        IS_MTK = VENDOR_NAME.startsWith("mt");
        // A substring test, so either marker anywhere in the hardware string counts.
        IS_QCOM = VENDOR_NAME.contains("qcom") || VENDOR_NAME.contains("qualcomm");
        sIsFoldDevice2 = "bef27466a245ce3ec692bd25409c2549".equals(sDeviceMd5);
    }

    public static boolean isQsbSupportedCarrier() {
        // The volatile field is read once into a local, so the null check and the return see the
        // same value even if another thread writes in between.
        Boolean supported = sIsQsbSupportedCarrier;
        if (supported == null) {
            supported = computeIsQsbSupportedCarrier();
            sIsQsbSupportedCarrier = supported;
        }
        return supported;
    }

    private static boolean computeIsQsbSupportedCarrier() {
        // The order of checks matters. Listed regions return false first, two regions then depend
        // on device-list lookups, and every other region returns true. For example, CURRENT_REGION
        // "JP_KD" matches "jp_kd" ignoring case and returns false.
        if (QSB_UNSUPPORTED_REGIONS.stream().anyMatch(region -> region.equalsIgnoreCase(CURRENT_REGION))) {
            return false;
        }
        if ("mx_telcel".equalsIgnoreCase(CURRENT_REGION)) {
            // Support is the negation of the old-device lookup: a device in the resource array
            // gets no support.
            return !isTelcelQsbOldDevice();
        }
        if ("lm_cr".equalsIgnoreCase(CURRENT_REGION)) {
            return !isClaroQsbOldDevice();
        }
        // Also reached when CURRENT_REGION is empty, so unknown regions count as supported.
        return true;
    }

    public static boolean isTelcelQsbOldDevice() {
        Boolean bool = sIsTelcelQsbOldDevice;
        if (bool == null) {
            // The resource array is scanned only on the first call; later calls return the cached
            // Boolean.
            bool = Boolean.valueOf(isDeviceInArray(R.array.telcel_qsb_old_devices));
            sIsTelcelQsbOldDevice = bool;
        }
        return bool.booleanValue();
    }

    public static boolean isClaroQsbOldDevice() {
        Boolean bool = sIsClaroQsbOldDevice;
        if (bool == null) {
            // Same lazy pattern as isTelcelQsbOldDevice, with a different resource array.
            bool = Boolean.valueOf(isDeviceInArray(R.array.claro_qsb_old_devices));
            sIsClaroQsbOldDevice = bool;
        }
        return bool.booleanValue();
    }

    private static boolean isDeviceInArray(int arrayResId) {
        try {
            // Entries are compared with Build.DEVICE ignoring case, and the first match returns
            // true.
            for (String deviceName : ContextProvider.INSTANCE.getAppContext().getResources().getStringArray(arrayResId)) {
                if (deviceName.equalsIgnoreCase(Build.DEVICE)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing resource or no app context, is logged and treated as
            // not found. The callers then cache that false for the rest of the process.
            Log.e("Launcher.DeviceConfigs", "isDeviceInArray error: " + e.getMessage());
        }
        return false;
    }

    public boolean init(Context context, boolean flag) {
        // The fold screen-type probe runs first, and its result decides which path the isInFold*
        // methods take.
        sIsSupportConfigurationFoldScreenType = isSupportConfigurationFoldScreenType(context);
        sIsHotseatsAppTitleHided = context.getResources().getBoolean(R.bool.config_hide_hotseats_app_title);
        sFolderRecommendGridPaddingBottom = context.getResources().getDimensionPixelSize(R.dimen.recommend_grid_padding_bottom);
        // Replaces any earlier EditModeConfig, so repeated init calls discard the previous one.
        mEditModeConfig = new EditModeConfig();
        // Always returns true whatever the probes find; the flag argument is not read.
        sSupportDarkenWallpaper = checkDarkenWallpaperSupport(context);
        return true;
    }

    public void initGridConfig(Context context) {
        Log.d("Launcher.DeviceConfigs", "initGridConfig: buildConfig");
        // Must come before getGridConfig, which returns one of the two fields this call assigns.
        buildConfig(context);
        mActiveGridConfig = getGridConfig(context);
    }

    public static GridConfig getActiveGridConfig() {
        return mActiveGridConfig;
    }

    public static void initIsLayoutRtl(Configuration configuration) {
        // 1 is View.LAYOUT_DIRECTION_RTL. Any other direction, including LTR, clears the flag.
        if (configuration.getLayoutDirection() == 1) {
            sIsLayoutRtl = true;
        } else {
            sIsLayoutRtl = false;
        }
    }

    public static void updateEditModeConfig(Context context) {
        // Needs init to have created mEditModeConfig first.
        mEditModeConfig.updateConfig(context);
    }

    public static boolean isSupportHorizontalInterrupt() {
        // A property-enabled interrupt is still turned off whenever simple animations are in use.
        return sIsSupportHorizontalInterrupt && !DeviceLevelUtils.isUseSimpleAnim();
    }

    public void updateProfileOnSpecialFDevice(Context context) {
        // The log attaches a new RuntimeException only to record the caller's stack trace; nothing
        // is thrown.
        Log.d("Launcher.DeviceConfigs", "updateProfileOnSpecialFDevice: isSpecialDevice = " + DeviceTypeUtils.isSpecialDevice() + " isInSFDeviceExpandedMode = " + (!IStateCenter.Companion.getInstance().isInSFDeviceFoldedMode()), new RuntimeException());
        // Acts only on special devices that are not folded. Both configs must already exist from
        // buildConfig.
        if (DeviceTypeUtils.isSpecialDevice() && !IStateCenter.Companion.getInstance().isInSFDeviceFoldedMode()) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);
            // Both orientation configs receive the same real display size as reported, without the
            // min/max reordering buildConfig does.
            this.portraitGridConfig.updateDeviceSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
            this.landscapeGridConfig.updateDeviceSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
    }

    private void buildConfig(Context context) {
        GridConfig.Builder builder = new GridConfig.Builder(context);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);
        // Sorting the sides makes the result independent of the current rotation. For 1080x2400 in
        // either orientation, landscape gets 2400x1080 and portrait 1080x2400.
        int min = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int max = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // One builder serves both builds; the second build sets screen size, device size and the
        // portrait flag again before build.
        this.landscapeGridConfig = builder.setScreenSize(max, min).setDeviceSize(max, min).setPortrait(false).build();
        this.portraitGridConfig = builder.setScreenSize(min, max).setDeviceSize(min, max).setPortrait(true).build();
    }

    public GridConfig getGridConfig(Context context) {
        GridConfig gridConfig = this.portraitGridConfig;
        // Side effect: refreshes sRotatable before it is read on the next line.
        updateRotate(context);
        if (isRotatable()) {
            // 2 is Configuration.ORIENTATION_LANDSCAPE. A non-rotatable device always gets the
            // portrait config, even when held sideways.
            return context.getResources().getConfiguration().orientation == 2 ? this.landscapeGridConfig : this.portraitGridConfig;
        }
        return gridConfig;
    }

    public static final boolean isScreenOrientationLandscape() {
        // Reads the app context's configuration, not an activity's, so it follows the
        // application-level orientation.
        return ContextProvider.INSTANCE.getAppContext().getResources().getConfiguration().orientation == 2;
    }

    public static boolean isSpecialFDevice() {
        // Compares the device digest with two fixed values.
        return "1cacf8ccb61cb3325bf40e6ecbe919e3".equals(sDeviceMd5) || "af418a0e3e8d632b42c933837aa56a1b".equals(sDeviceMd5);
    }

    public static boolean isFoldDevice2() {
        return sIsFoldDevice2;
    }

    public static boolean isSupportWideColorGamutDevice(Context context) {
        // Both the screen capability and a match in the digest list below are required.
        boolean isScreenWideColorGamut = context.getResources().getConfiguration().isScreenWideColorGamut();
        Log.d("Launcher.DeviceConfigs", "isWCGEnabled() isSupport=" + isScreenWideColorGamut);
        return isScreenWideColorGamut && ("c66ef8e10868698335d019edbc82de9b".equals(sDeviceMd5) || "970a3145a0df5dc97e909223299d49b9".equals(sDeviceMd5) || "99c8ef576f385bc322564d5694df6fc2".equals(sDeviceMd5) || "c557153d20fefbdfd37b0ac0ae1c555e".equals(sDeviceMd5) || "1f5511294829e2350561dc93e1deac6d".equals(sDeviceMd5) || "1cacf8ccb61cb3325bf40e6ecbe919e3".equals(sDeviceMd5) || "da7b4db15be94a4c597a34f9cf902b01".equals(sDeviceMd5) || "061cc573d87ce90d5c3cf3b2291cb3bd".equals(sDeviceMd5) || "91d33b4943a4de7884534a1dfbcd88d7".equals(sDeviceMd5) || "0dea01b7432c5b4be76665766053393b".equals(sDeviceMd5) || "bef27466a245ce3ec692bd25409c2549".equals(sDeviceMd5) || "f95133906d1eba86b61fc05be6aecd9c".equals(sDeviceMd5));
    }

    public static void updateGestureEnable(Context context) {
        // The result follows three cases. With gestures off, immersive is false. With gestures on
        // and the line shown, immersive is false. Only with gestures on and the line hidden is it
        // true.
        boolean immersive = true;
        // Either global flag turns gesture navigation on.
        if (MiuiSettingsUtils.getGlobalBoolean(context.getContentResolver(), "force_fsg_nav_bar") || MiuiSettingsUtils.getGlobalBoolean(context.getContentResolver(), "force_immersive_nav_bar")) {
            sIsGestureEnable = true;
        } else {
            sIsGestureEnable = false;
        }
        // The gesture line shows only when gestures are on and hide_gesture_line is not set.
        if (sIsGestureEnable && !MiuiSettingsUtils.getGlobalBoolean(context.getContentResolver(), "hide_gesture_line")) {
            sIsShowGestureLine = true;
        } else {
            sIsShowGestureLine = false;
        }
        if (!sIsGestureEnable || sIsShowGestureLine) {
            immersive = false;
        }
        sIsImmersiveNavigationBar = immersive;
    }

    public static boolean isLayoutRtl() {
        return sIsLayoutRtl;
    }

    public static boolean isLargeRtlLayout() {
        // True only when the layout is RTL and the state center reports a fold large screen.
        return isLayoutRtl() && IStateCenter.Companion.getInstance().isInFoldLargeScreen();
    }

    public static int getIterateDirection(boolean reverse) {
        // Returns a step for walking cells. For LTR, forward is +1 and reverse is -1; RTL flips
        // both.
        if (reverse) {
            return sIsLayoutRtl ? 1 : -1;
        }
        return sIsLayoutRtl ? -1 : 1;
    }

    public static void updateHasNavigationBar() {
        // Caches the reflective query, which the getters below read without repeating it.
        sHasNavigationBar = hasNavigationBar();
    }

    private static boolean hasNavigationBar() {
        try {
            // Calls the hidden WindowManagerGlobal service by reflection, passing the app
            // context's display id.
            Object windowManagerService = Class.forName("android.view.WindowManagerGlobal").getMethod("getWindowManagerService").invoke(null);
            Method method = windowManagerService.getClass().getMethod("hasNavigationBar", Integer.TYPE);
            Context appContext = ContextProvider.INSTANCE.getAppContext();
            Object displayId = appContext.getClass().getMethod("getDisplayId").invoke(appContext);
            return ((Boolean) method.invoke(windowManagerService, displayId)).booleanValue();
        } catch (Exception e) {
            Log.d("Launcher.DeviceConfigs", "hasNavigationBar Q", e);
            return false;
        }
    }

    public static boolean isHasNavigationBar() {
        return sHasNavigationBar;
    }

    public static boolean isShowNavigationBar() {
        // A navigation bar counts as shown only when it exists and the immersive gesture mode is
        // off.
        return sHasNavigationBar && !sIsImmersiveNavigationBar;
    }

    public static boolean isHotseatsAppTitleHided() {
        return sIsHotseatsAppTitleHided;
    }

    public static void updateRotate(Context context) {
        // The device named "cetus" never rotates, even in large-screen mode.
        sRotatable = isInFoldDeviceLargeScreenMode(context) && !Build.DEVICE.equalsIgnoreCase("cetus");
    }

    public static boolean isRotatable() {
        return sRotatable;
    }

    public static boolean isMiuiLiteVersion() {
        try {
            // Unboxing the reflected value sits inside the try, so a failed read logs and returns
            // false.
            return ((Boolean) ReflectUtils.getStaticFieldValue(Build.class, "IS_MIUI_LITE_VERSION", Boolean.TYPE)).booleanValue();
        } catch (Exception e) {
            Log.e("Launcher.DeviceConfigs", "reflect failed when get is miui lite device");
            return false;
        }
    }

    public static boolean isMiuiLiteOrMiddleVersion() {
        return IS_MIUI_LITE_DEVICE || DeviceUtils.isMiuiMiddle();
    }

    public static boolean isShowGestureLine() {
        return sIsShowGestureLine;
    }

    public static boolean usingFsGesture() {
        return sIsGestureEnable;
    }

    public static void setIsInMultiWindowModes(Context context, Resources resources, boolean isInMultiWindowMode) {
        // Writes only when the value differs.
        if (sIsInMultiWindowMode != isInMultiWindowMode) {
            sIsInMultiWindowMode = isInMultiWindowMode;
        }
    }

    @Deprecated
    public static boolean isInMultiWindowMode() {
        return sIsInMultiWindowMode;
    }

    public static boolean isDefaultScreenType(Configuration configuration) {
        Integer screenTypeFromConfiguration;
        // Returns true when the configuration cannot report a screen type, when the reflective
        // call yields null, or when the type is 0.
        return !sIsSupportConfigurationFoldScreenType || (screenTypeFromConfiguration = getScreenTypeFromConfiguration(configuration)) == null || screenTypeFromConfiguration.intValue() == 0;
    }

    public static boolean isInFoldLargeScreenWithoutSplit(Context context) {
        if (context == null) {
            return false;
        }
        // With configuration screen types supported, this defers to isInFoldDeviceLargeScreen,
        // which also excludes half split.
        if (sIsSupportConfigurationFoldScreenType) {
            return isInFoldDeviceLargeScreen(context);
        }
        // Fallback: 15 is Configuration.SCREENLAYOUT_SIZE_MASK and 3 is SCREENLAYOUT_SIZE_LARGE.
        // An XLARGE layout (4) therefore returns false here.
        return DeviceTypeUtils.isFoldDevice() && (context.getResources().getConfiguration().screenLayout & 15) == 3;
    }

    public static boolean isInFoldDeviceLargeScreenMode(Context context) {
        // Non-fold devices and a null context are never in large-screen mode.
        if (context == null || !DeviceTypeUtils.isFoldDevice()) {
            return false;
        }
        if (sIsSupportConfigurationFoldScreenType) {
            Integer obtainConfigurationFoldScreenType = obtainConfigurationFoldScreenType(context);
            if (obtainConfigurationFoldScreenType != null) {
                // Screen type 0 means large screen here. A null type falls through to the state
                // center's answer.
                return obtainConfigurationFoldScreenType.intValue() == 0;
            }
        }
        return IStateCenter.Companion.getInstance().isInFoldLargeScreenMode();
    }

    public static boolean isInFoldDeviceLargeScreen(Context context) {
        if (context == null || !DeviceTypeUtils.isFoldDevice()) {
            return false;
        }
        if (sIsSupportConfigurationFoldScreenType) {
            Integer obtainConfigurationFoldScreenType = obtainConfigurationFoldScreenType(context);
            if (obtainConfigurationFoldScreenType != null) {
                // Unlike isInFoldDeviceLargeScreenMode, a half split also makes this false.
                return obtainConfigurationFoldScreenType.intValue() == 0 && !IStateCenter.Companion.getInstance().getSoscEvent().isHalfSoscSplit();
            }
        }
        return IStateCenter.Companion.getInstance().isInFoldLargeScreen();
    }

    private static Integer obtainConfigurationFoldScreenType(Context context) {
        return getScreenTypeFromConfiguration(context.getResources().getConfiguration());
    }

    private static Integer getScreenTypeFromConfiguration(Configuration configuration) {
        // Calls getScreenType by reflection and returns null when the configuration lacks it or
        // the call fails. That null is what marks support as absent.
        return (Integer) ReflectUtils.invokeObject(configuration.getClass(), configuration, "getScreenType", Integer.class, null);
    }

    private static boolean isSupportConfigurationFoldScreenType(Context context) {
        return obtainConfigurationFoldScreenType(context) != null;
    }

    public static final int getIconWidth() {
        // Width and height both return the icon size, so icons are square.
        return mActiveGridConfig.getIconSize();
    }

    public static final int getIconHeight() {
        return mActiveGridConfig.getIconSize();
    }

    public static int getCellWidth() {
        return mActiveGridConfig.getCellWidth();
    }

    public static int getCellHeight() {
        return mActiveGridConfig.getCellHeight();
    }

    public static int getFolderCellSize() {
        return mActiveGridConfig.getFolderCellSize();
    }

    public static final Rect getDeviceRect() {
        // Anchored at the origin, with the active config's device size.
        return new Rect(0, 0, getDeviceWidth(), getDeviceHeight());
    }

    public static final int getDeviceWidth() {
        return mActiveGridConfig.getDeviceWidth();
    }

    public static final int getDeviceWidth(Context context) {
        return mActiveGridConfig.getDeviceWidth(context);
    }

    public static final int getDeviceHeight() {
        return mActiveGridConfig.getDeviceHeight();
    }

    public static final int getDeviceHeight(Context context) {
        return mActiveGridConfig.getDeviceHeight(context);
    }

    public static final int getDeviceMaxSize() {
        return mActiveGridConfig.getDeviceMaxSize();
    }

    public static final int getDeviceMinSize() {
        return mActiveGridConfig.getDeviceMinSize();
    }

    public static final int getScreenWidth() {
        return mActiveGridConfig.getScreenWidth();
    }

    public static final int getScreenHeight() {
        return mActiveGridConfig.getScreenHeight();
    }

    public static int getRealScreenHeight() {
        return mActiveGridConfig.getRealScreenHeight();
    }

    public static int getScreenLongSize() {
        return mActiveGridConfig.getScreenLongSize();
    }

    public static int getScreenShortSize() {
        return mActiveGridConfig.getScreenShortSize();
    }

    public static final int getWorkspaceCellPaddingSide() {
        return mActiveGridConfig.getWorkspaceCellSide();
    }

    public static final int getWorkspaceCellPaddingTop() {
        return mActiveGridConfig.getWorkspaceCellPaddingTop();
    }

    public static final int getWorkspaceCellPaddingBottom() {
        return mActiveGridConfig.getWorkspaceCellPaddingBottom();
    }

    public static int getIconTopPadding() {
        return mActiveGridConfig.getIconTopPadding();
    }

    public static int getApplicationIconContainerHeight() {
        return mActiveGridConfig.getApplicationIconContainerHeight();
    }

    public static int getApplicationIconContainerWidth() {
        // Returns the icon size, matching getIconWidth, rather than a separate container width.
        return mActiveGridConfig.getIconSize();
    }

    public static final int getStatusBarHeight() {
        return mActiveGridConfig.getStatusBarHeight();
    }

    public static int getSearchBarMarginBottom() {
        return mActiveGridConfig.getSearchBarMarginBottom();
    }

    public static int getHotSeatsMarginBottom() {
        return mActiveGridConfig.getHotseatMarginBottom();
    }

    public static int getHotSeatsHeight() {
        return mActiveGridConfig.getHotSeatsCellContentHeight();
    }

    public boolean checkIfIsOrientationChanged(Context context) {
        // Calling getGridConfig also refreshes sRotatable. The reference check is true when the
        // config that fits the current orientation differs from the active one; the active config
        // is left unchanged.
        GridConfig gridConfig = INSTANCE.get(context).getGridConfig(context);
        return mActiveGridConfig != gridConfig;
    }

    public static int getHotSeatsCellContentHeight() {
        return mActiveGridConfig.getHotSeatsCellContentHeight();
    }

    public static int getHotSeatsCellWidth() {
        return mActiveGridConfig.getHotSeatsCellWidth();
    }

    public static int getHotSeatsListCellWidth() {
        return mActiveGridConfig.getHotSeatsCellListWidth();
    }

    public static int getHotSeatsCellHeight() {
        return mActiveGridConfig.getHotSeatsCellHeight();
    }

    public static final int getCellCountX() {
        return mActiveGridConfig.getCountCellX();
    }

    public static final int getCellCountY() {
        return mActiveGridConfig.getCountCellY();
    }

    public static int getCellCountXMin() {
        return mActiveGridConfig.getCellCountXMin();
    }

    public static int getCellCountXMax() {
        return mActiveGridConfig.getCellCountXMax();
    }

    public static final int getCellCountXDef() {
        return mActiveGridConfig.getCellCountXDef();
    }

    public static final int getCellCountYDef() {
        return mActiveGridConfig.getCellCountYDef();
    }

    public static int calCellCountYWithVariableValues(int firstValue, int secondValue) {
        return mActiveGridConfig.calCellCountYWithVariableValues(firstValue, secondValue);
    }

    public static int getCurrentGridHeightWithSearchType(int firstValue, int secondValue) {
        return mActiveGridConfig.getCurrentGridHeightWithSearchType(firstValue, secondValue);
    }

    public static float getIconTitleTextSize() {
        return mActiveGridConfig.getTitleTextSize();
    }

    public static int getTextHeight() {
        return mActiveGridConfig.getTextHeight();
    }

    public static float getLayoutPreviewButtonNameTextSize() {
        return mActiveGridConfig.getLayoutPreviewButtonNameTextSize();
    }

    public static int getWorkspaceIndicatorMarginBottom() {
        return mActiveGridConfig.getWorkspaceIndicatorMarginBottom();
    }

    public static int getWorkspaceIndicatorHeight() {
        return mActiveGridConfig.getIndicatorHeight();
    }

    public static int getScreenMarginTop() {
        return mActiveGridConfig.getScreenMarginTop();
    }

    public static int getWorkspacePaddingTop(Context context) {
        // The context argument is not used; the value comes from the active config alone.
        return mActiveGridConfig.getWorkspacePaddingTop();
    }

    public static int getCellHorizontalSpacing() {
        return mActiveGridConfig.getCellHorizontalSpacing();
    }

    public static int getCellVerticalSpacing() {
        return mActiveGridConfig.getCellVerticalSpacing();
    }

    public static int getFolderCellHeight() {
        return mActiveGridConfig.getFolderCellHeight();
    }

    public static int getFolderCellWidth() {
        return mActiveGridConfig.getFolderCellWidth();
    }

    public static void updateIconScaleForDBUpgrade() {
        mActiveGridConfig.updateIconScaleForDBUpgrade();
    }

    public static void setIconScale(float scale) {
        // Fold devices take a separate reset path in GridConfig instead of the plain scale setter.
        if (DeviceTypeUtils.isFoldDevice()) {
            mActiveGridConfig.resetFoldGridConfigIconScale(scale);
        } else {
            mActiveGridConfig.setIconScale(scale);
        }
    }

    public static float getIconScale() {
        return mActiveGridConfig.getIconScale();
    }

    public static float getDefaultScale() {
        return mActiveGridConfig.getDefaultScale();
    }

    public static float getMaxIconScale() {
        return mActiveGridConfig.getMaxIconScale();
    }

    public static float getMinIconScale() {
        return mActiveGridConfig.getMinIconScale();
    }

    public static int getTitleLines() {
        return mActiveGridConfig.getTitleLines();
    }

    public static int getIndicatorDrawableMargin() {
        return mActiveGridConfig.getIndicatorDrawableMargin();
    }

    public static int getFolderPreviewWidth() {
        return mActiveGridConfig.getFolderPreviewWidth();
    }

    public static int getFolderPreviewHeight() {
        return mActiveGridConfig.getFolderPreviewHeight();
    }

    public static int getFolderPreviewItemPadding() {
        return mActiveGridConfig.getFolderPreviewItemPadding();
    }

    public static int getTitleMarginTop() {
        return mActiveGridConfig.getTitleMarginTop();
    }

    public static int getTitlePaddingSide() {
        return mActiveGridConfig.getTitlePaddingSide();
    }

    public static int getMiuiWidgetPaddingTop() {
        return mActiveGridConfig.getIconTopPadding();
    }

    public static final int getMiuiTitleHeight() {
        // The title area is whatever remains of the cell below the icon container.
        return getCellHeight() - mActiveGridConfig.getApplicationIconContainerHeight();
    }

    public static final long getMiuiWidgetSizeSpec(int spanX, int spanY, boolean useWidgetHeight) {
        return getMiuiWidgetSizeSpec(mActiveGridConfig, spanX, spanY, useWidgetHeight);
    }

    // Packs width into the high 32 bits and height into the low 32 bits
    public static final long getMiuiWidgetSizeSpec(GridConfig gridConfig, int spanX, int spanY, boolean useWidgetHeight) {
        // Example with cellWidth 220, cellHeight 250, icon 150, span 2x2 and widget height on:
        // height is 250+150 plus the top padding, and the side padding is (440-400)/2 = 20, so
        // width is 440-40 = 400.
        int cellWidth = gridConfig.getCellWidth();
        int cellHeight = gridConfig.getCellHeight();
        int calMiuiWidgetHeight = calMiuiWidgetHeight(gridConfig.getIconSize(), cellHeight, spanY);
        // A one-row widget more than one cell wide is exactly icon-size tall. The padding and text
        // height come from mActiveGridConfig even when another gridConfig is passed.
        long height = (spanY == 1 && spanX != 1 ? gridConfig.getIconSize() : calMiuiWidgetHeight) + getMiuiWidgetPaddingTop();
        if (!useWidgetHeight) {
            // Without widget height, the full cell span is used minus one text line.
            height = (cellHeight * spanY) - getTextHeight();
        }
        long width = (cellWidth * spanX) - ((long) (calWidgetHoriPadding(gridConfig.getIconSize(), cellWidth, cellHeight) * 2.0f));
        Log.i("Launcher.DeviceConfigs", "getMiuiWidgetSizeSpec(" + spanX + ", " + spanY + ", " + useWidgetHeight + ") = (" + width + ", " + height + ")");
        // A negative height would also set the upper 32 bits, so the packing relies on height
        // being non-negative.
        return (width << 32) | height;
    }

    private static float calWidgetHoriPadding(int iconSize, int cellWidth, int cellHeight) {
        // Half of whatever a two-cell width exceeds a two-row widget height. With cellWidth 200,
        // cellHeight 250 and icon 150, that is (400-400)/2 = 0.
        return ((cellWidth * 2) - calMiuiWidgetHeight(iconSize, cellHeight, 2)) / 2.0f;
    }

    private static int calMiuiWidgetHeight(int iconSize, int cellHeight, int spanY) {
        // Each extra row adds a full cell height and the first row adds only the icon. spanY 1
        // gives iconSize; spanY 3 gives 2*cellHeight+iconSize.
        return ((spanY - 1) * cellHeight) + iconSize;
    }

    public static boolean isDefaultMiuiIcon() {
        return sIsDefaultIcon;
    }

    public static boolean isUseDefaultIconFolder1x1() {
        // Default icons force the default folder icon regardless of the per-folder flag.
        return sIsDefaultIcon || sIsUseDefaultIconFolder1X1;
    }

    public static boolean isUseDefaultIconFolderLarge() {
        return sIsDefaultIcon || sIsUseDefaultIconFolderLarge;
    }

    public static boolean isUseDefaultFolderIcon(boolean is1x1) {
        return is1x1 ? isUseDefaultIconFolder1x1() : isUseDefaultIconFolderLarge();
    }

    public static void updateIsDefaultIcon(Context context) {
        // The flag is true when the global setting is 0 or missing (default 0), and false for any
        // other value.
        sIsDefaultIcon = Settings.Global.getInt(context.getContentResolver(), "is_default_icon", 0) == 0;
    }

    public static void updateIsUseDefaultIconFolder1X1(boolean useDefault) {
        sIsUseDefaultIconFolder1X1 = useDefault;
    }

    public static void updateIsUseDefaultIconFolderLarge(boolean useDefault) {
        sIsUseDefaultIconFolderLarge = useDefault;
    }

    public static boolean isDarkMode() {
        return sIsDarkMode;
    }

    public static boolean isDarkModeChanged() {
        // 32 is Configuration.UI_MODE_NIGHT_YES within the night-mode bits of uiMode.
        int nightMode = ContextProvider.INSTANCE.getAppContext().getResources().getConfiguration().uiMode & 32;
        boolean nowIsDarkMode = nightMode == 32;
        boolean changed = nowIsDarkMode != sIsDarkMode;
        Log.d("Launcher.DeviceConfigs", "isDarkModeChanged , nowIsDarkMode = " + nowIsDarkMode + ", sIsDarkMode = " + sIsDarkMode);
        // Updating the cache here means a second call returns false until the night mode flips
        // again.
        sIsDarkMode = nowIsDarkMode;
        return changed;
    }

    public static boolean isNewIcons() {
        // Requires default icons and a non-Poco launcher build, as isPocoLauncher reports.
        return isDefaultMiuiIcon() && !BuildConfigUtils.isPocoLauncher();
    }

    public static boolean useOldVersionIcons() {
        return sUseOldVersionIcons;
    }

    public static final boolean needHideThemeManager(Context context) {
        try {
            boolean needDisableTheme = GlobalThemeUtils.Companion.needDisableTheme(context);
            Log.d("Launcher.DeviceConfigs", "needDisableTheme " + needDisableTheme);
            return needDisableTheme;
        } catch (Exception e) {
            Log.d("Launcher.DeviceConfigs", "needHideThemeManager", e);
            return false;
        }
    }

    public static boolean isDenseLayout() {
        // A 5-column grid counts as dense.
        return getCellCountX() == 5;
    }

    public static float getDefaultIconRadius(Context context, int size) {
        if (context == null) {
            // 12 is the fallback radius when no context is available.
            return 12.0f;
        }
        float defaultRadius = context.getResources().getDimensionPixelSize(HyperOsVersionUtils.ATLEAST_OS3 ? R.dimen.icon_default_radius_os3 : R.dimen.icon_default_radius_os2);
        int defaultIconViewSize = context.getResources().getDimensionPixelSize(R.dimen.default_icon_view_size);
        // Guards the division below; a zero size would otherwise yield Infinity or NaN.
        if (defaultIconViewSize == 0) {
            Log.w("Launcher.DeviceConfigs", "defaultIconViewSize is 0");
            return 12.0f;
        }
        // Scales the OS-version radius by the size ratio. With a radius of 40 px, a default view
        // of 160 px and size 120, the result is 40*0.75 = 30.
        return defaultRadius * ((float) size / defaultIconViewSize);
    }

    public static float getDefaultIconRadiusForRect(Context context, Rect rect) {
        if (context == null || rect == null) {
            return 12.0f;
        }
        // Uses the rectangle's height as the icon size.
        return getDefaultIconRadius(context, rect.height());
    }

    public static boolean isSpecialDeviceUsingLowLevelAnim() {
        return IS_SPECIAL_DEVICE_USING_LOW_LEVEL_ANIM;
    }

    public static final int getRecommendGridPaddingBottom() {
        // The recommend grid has no bottom padding in landscape.
        return isScreenOrientationLandscape() ? 0 : sFolderRecommendGridPaddingBottom;
    }

    public static String getCurrentScreenCells() {
        return sCurrentScreenCells;
    }

    public static boolean changeCellCountOnDatabase() {
        return sCellCountOnDatabaseChanged;
    }

    public static long getCurrentDefaultScreenId() {
        return ILauncherMode.Companion.getCurrentMode().getCurrentDefaultScreenId();
    }

    public static long getCurrentDefaultScreenIdFromPreference() {
        // The mode-specific key wins whenever it holds a valid id.
        long defaultScreenIdByNewKey = getDefaultScreenIdByNewKey();
        if (defaultScreenIdByNewKey != INVALIDATE_DEFAULT_SCREEN_ID) {
            return defaultScreenIdByNewKey;
        }
        long defaultScreenByOldKey = getDefaultScreenByOldKey();
        // Migrates the old global key into the mode key and removes the old key only if the write
        // happened. With an empty mode name the old key stays.
        if (saveCurrentDefaultScreenId(defaultScreenByOldKey)) {
            PreferenceUtils.removeKey(ContextProvider.INSTANCE.getAppContext(), "pref_default_screen");
        }
        // When neither key is set, INVALIDATE_DEFAULT_SCREEN_ID is copied to the mode key and
        // returned.
        return defaultScreenByOldKey;
    }

    private static long getDefaultScreenIdByNewKey() {
        String currentLauncherModeDefaultScreenKey = getCurrentLauncherModeDefaultScreenKey();
        // No mode name means no key, reported as an invalid id.
        if (TextUtils.isEmpty(currentLauncherModeDefaultScreenKey)) {
            return INVALIDATE_DEFAULT_SCREEN_ID;
        }
        return PreferenceUtils.getLong(ContextProvider.INSTANCE.getAppContext(), currentLauncherModeDefaultScreenKey, INVALIDATE_DEFAULT_SCREEN_ID);
    }

    private static long getDefaultScreenByOldKey() {
        return PreferenceUtils.getLong(ContextProvider.INSTANCE.getAppContext(), "pref_default_screen", INVALIDATE_DEFAULT_SCREEN_ID);
    }

    public static boolean saveCurrentDefaultScreenId(long screenId) {
        String currentLauncherModeDefaultScreenKey = getCurrentLauncherModeDefaultScreenKey();
        if (TextUtils.isEmpty(currentLauncherModeDefaultScreenKey)) {
            return false;
        }
        // Returns true once the value is queued in preferences; false only when there is no mode
        // key.
        PreferenceUtils.putLong(ContextProvider.INSTANCE.getAppContext(), currentLauncherModeDefaultScreenKey, screenId);
        return true;
    }

    private static String getCurrentLauncherModeDefaultScreenKey() {
        String modeName = ILauncherMode.Companion.getCurrentMode().getModeName();
        if (TextUtils.isEmpty(modeName)) {
            return null;
        }
        // For a mode named "x", the key is "x_pref_default_screen".
        return modeName + "_pref_default_screen";
    }

    public static String getDatabaseNamePrefix() {
        String suffix;
        StringBuilder sb = new StringBuilder();
        sb.append("launcher");
        // Pad devices get "launcher_rotatable"; everything else gets "launcher".
        if (DeviceTypeUtils.isPadDevice()) {
            suffix = "_rotatable";
        } else {
            suffix = "";
        }
        sb.append(suffix);
        return sb.toString();
    }

    public static int getHotseatMaxCount() {
        return sHotseatMaxCount;
    }

    public static final String getCellSizeVal(int cellX, int cellY) {
        // For example, (4, 6) gives "4x6".
        return cellX + "x" + cellY;
    }

    public static String getDatabaseName() {
        return sLauncherDatabaseName;
    }

    public static final String getDatabaseNameBySuffix(String suffix) {
        // On a phone, suffix "4x6" gives "launcher4x6.db".
        return getDatabaseNamePrefix() + suffix + ".db";
    }

    // Strips the database name prefix and the ".db" extension
    public static final String getCellCountSuffix(String dbName) {
        // "launcher4x6.db" gives "4x6". On a phone, "launcher_rotatable4x6.db" also passes the
        // prefix test and gives "_rotatable4x6". Empty names, other prefixes, and names too short
        // for the substring give null.
        if (TextUtils.isEmpty(dbName)) {
            return null;
        }
        try {
            String databaseNamePrefix = getDatabaseNamePrefix();
            if (!dbName.startsWith(databaseNamePrefix)) {
                return null;
            }
            return dbName.substring(databaseNamePrefix.length(), dbName.length() - 3);
        } catch (Exception e) {
            return null;
        }
    }

    public static final boolean isXLargeMode() {
        // A 3-column grid counts as extra-large mode.
        return getCellCountX() == 3;
    }

    public static boolean isSupportQuickSearchHandleGesture() {
        return sIsSupportHandleGesture;
    }

    public static void checkQuickSearchVersion(final Context context) {
        // The package query runs off the main thread, and the flag is written from there.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                PackageInfo packageInfo = null;
                try {
                    // 128 is PackageManager.GET_META_DATA, needed for applicationInfo.metaData to
                    // be filled.
                    packageInfo = context.getPackageManager().getPackageInfo("com.android.quicksearchbox", 128);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("Launcher.DeviceConfigs", "checkQuickSearchVersion fail", e);
                }
                // A missing package, application info or metadata leaves the flag at its previous
                // value.
                if (packageInfo != null) {
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    if (applicationInfo != null) {
                        BaseBundle metaData = applicationInfo.metaData;
                        if (metaData != null) {
                            DeviceConfigs.sIsSupportHandleGesture = metaData.getBoolean("com.android.quicksearchbox.slideUpExit", false);
                            Log.d("Launcher.DeviceConfigs", "checkQuickSearchVersion " + DeviceConfigs.sIsSupportHandleGesture);
                        }
                    }
                }
            }
        });
    }

    public static boolean isSupportLaunchPairApp() {
        // Pair launching is supported on fold and pad devices only.
        if (DeviceTypeUtils.isFoldDevice() || DeviceTypeUtils.isPadDevice()) {
            return true;
        }
        return false;
    }

    public static boolean isSupportBarFollow() {
        // Needs both the framework property and the in-app switch, which starts true.
        return IS_FRAMEWORK_BAR_FOLLOW_ANIM && sIsSupportBarFollow;
    }

    public static void setSecurityCenterIsSupportShareAPK(boolean isSupport) {
        securityCenterIsSupportShareAPK = isSupport;
    }

    public static boolean getSecurityCenterIsSupportShareAPK() {
        return securityCenterIsSupportShareAPK;
    }

    public static void requestIsAppStoreEnabled() {
        // Calls into the market SDK and caches the answer for isAppStoreEnabled.
        sIsAppStoreEnabled = MarketManager.getManager().isAppStoreEnabled();
    }

    public static boolean isAppStoreEnabled() {
        return sIsAppStoreEnabled;
    }

    public static final boolean isRecommendServerEnable() {
        // Recommendation servers are turned off on pads.
        return !DeviceTypeUtils.isPadDevice();
    }

    public static float getScreenScaleRatio() {
        return mEditModeConfig.getScreenScaleRatio();
    }

    public static float getQuickEditScreenRatio() {
        return mEditModeConfig.getQuickEditScreenRatio();
    }

    public static float getEditingAnimPivotyRatio() {
        return mEditModeConfig.getEditingAnimPivotyRatio();
    }

    public static int getBottomEntryHeight() {
        return mEditModeConfig.getBottomEntryHeight();
    }

    public static int getBottomEntryMarginBottom() {
        return mEditModeConfig.getBottomEntryMarginBottom();
    }

    public static int getLayoutPreviewBottomButtonGap() {
        return mEditModeConfig.getLayoutPreviewBottomButtonGap();
    }

    public static int getTopMenuHorPadding() {
        return mEditModeConfig.getTopMenuHorPadding();
    }

    public static int getTopMenuVerPadding() {
        return mEditModeConfig.getTopMenuVerPadding();
    }

    public static int getEditModeTopMenuMarginTop() {
        // The top menu sits below the screen's top margin plus the edit-mode vertical padding.
        return getScreenMarginTop() + mEditModeConfig.getTopMenuVerPadding();
    }

    public static int getLayoutPreviewTopMenuMarginTop() {
        // Same sum as the edit-mode menu, using the layout-preview padding instead.
        return getScreenMarginTop() + mEditModeConfig.getLayoutPreviewTopMenuVerPadding();
    }

    public static int getLayoutPreviewTopMenuHorPadding() {
        return mEditModeConfig.getLayoutPreviewTopMenuHorPadding();
    }

    public static int getLayoutPreviewTopMenuVerPadding() {
        return mEditModeConfig.getLayoutPreviewTopMenuVerPadding();
    }

    public static int getWorkspaceIndicatorMarginBottomInEditMode() {
        return mEditModeConfig.getWorkspaceIndicatorMarginBottomInEditMode();
    }

    public static boolean isWestCoast() {
        return isWestCoast;
    }

    public static boolean supportIconTextShadow() {
        // Text shadow is turned on only where darkened wallpaper is unsupported.
        return !sSupportDarkenWallpaper;
    }

    public static boolean supportCheckRegionalWallpaper() {
        return !sSupportDarkenWallpaper;
    }

    public static boolean checkDarkenWallpaperSupport(Context context) {
        // The MIUI 12 check short-circuits to true before any package lookup.
        if (HyperOsVersionUtils.ATLEAST_MIUI_12) {
            return true;
        }
        // getLongVersionCode needs Android P, so older releases return false without asking.
        if (AndroidVersionUtils.ATLEAST_P) {
            try {
                // SystemUI builds below the fixed version code count as unsupported.
                if (context.getPackageManager().getPackageInfo("com.android.systemui", 0).getLongVersionCode() < 201912130) {
                    return false;
                }
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Reads and writes synchronize on the class, so the flag can be set and read from different
     * threads.
     */
    public static synchronized boolean isAccessibilityEnabled() {
        return sIsAccessibilityEnabled;
    }

    public static synchronized void setIsAccessibilityEnabled(boolean enabled) {
        sIsAccessibilityEnabled = enabled;
    }

    public static int getDefaultWorkspaceXmlId(Context context, ILauncherMode iLauncherMode) {
        // Elderly mode always uses a fixed resource. Otherwise the name-based lookup is tried, and
        // a result of 0 (name not found) falls back to a built-in default.
        if (iLauncherMode.isElderlyManMode()) {
            return calcElderlyModeXmlID();
        }
        int calcDefaultXmlID = calcDefaultXmlID(context, iLauncherMode);
        if (calcDefaultXmlID != 0) {
            return calcDefaultXmlID;
        }
        return obtainDefaultXmlID();
    }

    public static int getDefaultWorkspaceXmlId(Context context) {
        // Same as the overload above, but with the current launcher mode.
        if (ILauncherMode.Companion.getCurrentMode().isElderlyManMode()) {
            return calcElderlyModeXmlID();
        }
        int calcDefaultXmlID = calcDefaultXmlID(context, ILauncherMode.Companion.getCurrentMode());
        if (calcDefaultXmlID != 0) {
            return calcDefaultXmlID;
        }
        return obtainDefaultXmlID();
    }

    private static int calcDefaultXmlID(Context context, ILauncherMode iLauncherMode) {
        // Grids of at least 4x5 look up a workspace by name. For example, 4x6 takes the lookup,
        // while 3x4 returns default_workspace_none, which is nonzero, so the built-in fallback is
        // never reached.
        if (getCellCountX() >= 4 && getCellCountY() >= 5) {
            return getXmlId(context, calcDefaultWorkspaceName(iLauncherMode));
        }
        return R.xml.default_workspace_none;
    }

    private static int calcElderlyModeXmlID() {
        // International builds choose by region and device; all other builds share one resource.
        if (Build.IS_INTERNATIONAL_BUILD) {
            if (IS_SB_BUILD) {
                if (IS_BUILD_O19) {
                    return R.xml.jp_sb_o19_elderly_man_workspace;
                }
                return R.xml.global_elderly_man_default_jp_sb_workspace;
            }
            return R.xml.global_elderly_man_default_workspace;
        }
        return R.xml.oldman_default_workspace;
    }

    private static int obtainDefaultXmlID() {
        // Priority: fold, then low-level, then the plain default.
        return DeviceTypeUtils.isFoldDevice() ? R.xml.default_fold_workspace : isLowLevelDevice() ? R.xml.default_low_workspace : R.xml.default_workspace;
    }

    private static String calcDefaultWorkspaceName(ILauncherMode iLauncherMode) {
        String defaultWorkspaceNamePrefix = iLauncherMode.getDefaultWorkspaceNamePrefix();
        // The isChinaMobile* names apply only outside the second space.
        if (!XSpaceUtils.isInSecondSpace()) {
            if (isChinaMobileP16UDevice()) {
                return defaultWorkspaceNamePrefix + "china_mobile_p16u_default_workspace";
            } else if (isChinaMobileP25XDevice() || isChinaMobileQ15XDevice()) {
                return defaultWorkspaceNamePrefix + "china_mobile_p25x_default_workspace";
            }
        }
        // For example, an empty prefix on a fold device outside the second space gives
        // "default_fold_workspace".
        String workspaceName = defaultWorkspaceNamePrefix + (DeviceTypeUtils.isFoldDevice() ? "default_fold_workspace" : isLowLevelDevice() ? "default_low_workspace" : "default_workspace");
        if (!XSpaceUtils.isInSecondSpace()) {
            return workspaceName;
        }
        // In the second space, "_private_model" is appended to the generic name.
        return workspaceName + "_private_model";
    }

    private static int getXmlId(Context context, String name) {
        // getIdentifier returns 0 when no XML resource has this name.
        return context.getResources().getIdentifier(context.getPackageName() + ":xml/" + name, null, null);
    }

    public static boolean isLowLevelDevice() {
        // Any of the lite, middle or LOW device-level signals is enough to count as low-level.
        if (DeviceLevel.IS_MIUI_LITE_VERSION || DeviceUtils.isMiuiMiddle() || DeviceLevel.getDeviceLevel(1) == DeviceLevel.LOW) {
            return true;
        }
        int totalRam = DeviceLevel.TOTAL_RAM;
        // The RAM test accepts 1 to 4 in DeviceLevel's units; 0 or less is treated as unknown, not
        // low.
        return totalRam <= 4 && totalRam > 0;
    }

    public static final String getOptimalDbName(Context context, ILauncherMode iLauncherMode) {
        String optimalDbName = null;
        try {
            // Only files ending in ".db" in the mode's database directory are considered.
            String[] list = iLauncherMode.getLauncherDatabaseDir(context).list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".db");
                }
            });
            // list() returns null when the path is not a readable directory, and that also ends
            // with null.
            if (list == null || list.length == 0) {
                return null;
            }
            for (int i = 0; i < list.length; i++) {
                // Folds the candidates pairwise, starting from null, so the first file competes
                // against nothing.
                optimalDbName = getBetterDBForMigrate(optimalDbName, list[i]);
            }
        } catch (Exception e) {
            // An exception is logged, and the best name found so far is still returned.
            Log.d("Launcher.DeviceConfigs", "getOptimalDbName error " + e);
        }
        return optimalDbName;
    }

    // Picks the database whose grid size is closest to the current one
    private static final String getBetterDBForMigrate(String current, String candidate) {
        // When only one side parses, that side wins, and when neither does the result is null.
        // With a 4x6 grid, current 4x5 versus candidate 4x7 ties on row distance, and current is
        // below 6, so current is kept. Ties therefore favour the database below the current grid.
        String currentSuffix = getCellCountSuffix(current);
        String candidateSuffix = getCellCountSuffix(candidate);
        int[] currentCells = new int[2];
        int[] candidateCells = new int[2];
        boolean isCurrentParsed = ScreenUtils.parseCellsSize(currentSuffix, currentCells);
        boolean isCandidateParsed = ScreenUtils.parseCellsSize(candidateSuffix, candidateCells);
        if (isCurrentParsed || isCandidateParsed) {
            if (!isCurrentParsed && isCandidateParsed) {
                return candidate;
            }
            if (isCurrentParsed && !isCandidateParsed) {
                return current;
            }
            int cellCountX = getCellCountX();
            int cellCountY = getCellCountY();
            // Columns are compared only when the column counts differ; equal columns fall to the
            // row comparison.
            if (currentCells[0] == candidateCells[0]) {
                if (Math.abs(currentCells[1] - cellCountY) < Math.abs(candidateCells[1] - cellCountY)) {
                    return current;
                }
                if (Math.abs(currentCells[1] - cellCountY) > Math.abs(candidateCells[1] - cellCountY)) {
                    return candidate;
                }
                if (currentCells[1] >= cellCountY) {
                    return candidate;
                }
                return current;
            } else if (Math.abs(currentCells[0] - cellCountX) < Math.abs(candidateCells[0] - cellCountX)) {
                return current;
            } else {
                if (Math.abs(currentCells[0] - cellCountX) > Math.abs(candidateCells[0] - cellCountX)) {
                    return candidate;
                }
                // When columns tie on distance, the side below the current column count wins, as
                // with rows.
                if (currentCells[0] >= cellCountX) {
                    return candidate;
                }
                return current;
            }
        }
        return null;
    }

    public static void setIsNetWorkConnected(boolean connected) {
        sIsNetWorkConnected = connected;
    }

    public static boolean isNetWorkConnected() {
        return sIsNetWorkConnected;
    }

    public static String getNetWorkConnectedString() {
        // Maps the cached flag to a fixed label string.
        return isNetWorkConnected() ? "connected" : "no_connected";
    }

    public static boolean isPocoDefaultIcon() {
        return sIsPocoDefaultIcon;
    }

    public static void updateIsPocoDefaultIcon(Context context) {
        // Requires both the global setting equal to 1 and a Poco launcher build.
        sIsPocoDefaultIcon = Settings.Global.getInt(context.getContentResolver(), "is_poco_icon", 0) == 1 && BuildConfigUtils.isPocoLauncher();
    }

    public static boolean isSupportSuperXiaoai() {
        try {
            // 128 is PackageManager.GET_META_DATA; without it metaData would be null.
            BaseBundle metaData = ContextProvider.INSTANCE.getAppContext().getPackageManager().getApplicationInfo("com.miui.voiceassist", 128).metaData;
            if (metaData != null) {
                // getBoolean returns false when the key is missing.
                return metaData.getBoolean("is_super_ai");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("Launcher.DeviceConfigs", "isSupportSuperXiaoai: e " + e);
        }
        return false;
    }

    public static void launchXiaoAi(String from) {
        try {
            Context activity = ContextProvider.INSTANCE.getActivity();
            // Without a current activity, nothing is started.
            if (activity == null) {
                return;
            }
            Intent intent = new Intent("android.intent.action.ASSIST");
            intent.setComponent(new ComponentName("com.miui.voiceassist", "com.xiaomi.voiceassistant.VoiceService"));
            intent.putExtra("voice_assist_start_from_key", "home_search");
            intent.putExtra("from", from);
            // Android O and later require startForegroundService for this service start; older
            // releases use startService.
            if (SdkVersion.ATLEAST_OREO) {
                activity.startForegroundService(intent);
            } else {
                activity.startService(intent);
            }
        } catch (Exception e) {
            Log.e("Launcher.DeviceConfigs", "Start xiaoai error: " + e.getMessage());
        }
    }

    public static String getLauncherScreenCell() {
        String screenCell;
        if (ILauncherMode.Companion.getCurrentMode() != null) {
            // Reads the cell-count preference under the current mode's key; null when the key is
            // unset.
            screenCell = PreferenceUtils.getInstance().getString(ILauncherMode.Companion.getCurrentMode().getDBCellCountPreKey(), null);
        } else {
            screenCell = null;
        }
        MiuiHomeLog.log("Launcher.DeviceConfigs", "currentMode screenCells = " + screenCell);
        return screenCell;
    }

    public static int getEditPreviewTopMenuWidth() {
        return mEditModeConfig.getPreviewTopMenuWidth();
    }

    public static int getEditPreviewTopMenuHeight() {
        return mEditModeConfig.getPreviewTopMenuHeight();
    }

    public static void adapterViewPaddingBottomInTarget35(View view) {
        // Only for Android V and later, and only when the gesture line is hidden, the navigation
        // bar height is added to the bottom padding. Each call adds it again, so repeated calls
        // keep growing the padding.
        if (SdkVersion.ATLEAST_V && view != null && !isShowGestureLine()) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom() + DeviceConfigUtils.getNavigationBarHeight(view.getContext()));
        }
    }

    public static <T extends ViewGroup.MarginLayoutParams> void adapterViewMarginBottomInTarget35(T params, View view) {
        if (SdkVersion.ATLEAST_V && view != null && params != null && !isShowGestureLine()) {
            // Adds to the existing margin, so repeated calls stack. setLayoutParams applies the
            // change.
            params.bottomMargin += DeviceConfigUtils.getNavigationBarHeight(view.getContext());
            view.setLayoutParams(params);
        }
    }

    public static void adapterNavigationBarInTarget35(AppCompatActivity activity) {
        if (SdkVersion.ATLEAST_V && activity != null && !isShowGestureLine()) {
            Window window = activity.getWindow();
            if (window == null) {
                return;
            }
            // Makes the navigation bar translucent so content can draw behind it.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public static boolean isCanAlignIconsInOldMan() {
        // False only when the build is a SoftBank-region build and the device is O19 at once.
        return !IS_SB_BUILD || !IS_BUILD_O19;
    }

    public static String getCurrentModeLastLabelLocaleKey() {
        // The key is specific to each launcher mode, built from the mode name.
        return ILauncherMode.Companion.getCurrentMode().getModeName() + "_pref_key_last_label_locale";
    }

    public static boolean isChinaMobileDevice() {
        // True if any of the three device checks matches.
        return isChinaMobileP16UDevice() || isChinaMobileP25XDevice() || isChinaMobileQ15XDevice();
    }

    public static boolean isChinaMobileP16UDevice() {
        // Each of these needs both the device name flag and the build's customisation flag.
        return IS_BUILD_P16U && Build.IS_CM_CUSTOMIZATION;
    }

    public static boolean isChinaMobileP25XDevice() {
        return IS_BUILD_P25X && Build.IS_CM_CUSTOMIZATION;
    }

    public static boolean isChinaMobileQ15XDevice() {
        return IS_BUILD_Q15X && Build.IS_CM_CUSTOMIZATION;
    }
}
