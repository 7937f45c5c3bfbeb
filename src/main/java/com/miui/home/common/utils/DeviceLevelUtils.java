/*
 * Classifies the device's performance from several sources and turns the result into animation
 * choices. Static fields are filled in declaration order when the class loads: Build constants
 * read by reflection, a combined CPU/GPU level, an animation level, and sets of device names or
 * Md5Utils digests of Build.DEVICE that force or block particular effects. The query methods
 * combine these cached values with DeviceConfigs and ComputilityConfig. init(Context) must run
 * before the animation-rate accessors mean anything. It seeds the rate system setting, loads it
 * into sCurrentAnimationRate and pushes two derived flags into ComputilityConfig.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.util.ArraySet;
import android.util.Log;
import android.view.View;

import com.miui.home.common.AnalyticalAnimDataCollector;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.launcher.utils.ComputilityConfig;
import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.launcher.utils.ReflectUtils;

import java.io.PrintWriter;
import java.util.Set;

import miui.os.Build;

import miuix.device.DeviceUtils;

public class DeviceLevelUtils {

    /**
     * Cached rate, where 0 is high, 1 is middle and 2 is low, matching isHighAnimationRate and its
     * siblings. It holds 0 until init or updateAnimationRate reads the system setting.
     */
    public static int sCurrentAnimationRate;
    public static String TAG = "DeviceLevelUtils";
    /**
     * These constants must stay declared before sDeviceLevel and DEFAULT_ANIMATION_RATE, because
     * static fields initialize in declaration order. The values 0, 1 and 2 apply when the
     * reflective read returns null.
     */
    public static final int BUILD_DEVICE_LOW_END = getBuildDeviceLowEnd();
    public static final int BUILD_DEVICE_MIDDLE_END = getBuildDeviceMiddleEnd();
    public static final int BUILD_DEVICE_HIGH_END = getBuildDeviceHighEnd();
    /**
     * Matched against the Md5Utils digest of Build.DEVICE in needRemoveDownloadAnimationDevice.
     * When DeviceConfigs.IS_QCOM is set, only these devices lose the download animation.
     */
    private static final Set<String> QCOM_REMOVE_DEVICES = Set.of(
            "550a6aee24871befa055ffd52f92eba9",
            "1c79437d4cf3ecfda8f7099d4ca7793d"
    );

    /**
     * When DeviceConfigs.IS_MTK is set, every device except these digests loses the download
     * animation.
     */
    private static final Set<String> MTK_ADD_DEVICES = Set.of(
            "8e4c8500fb823b206d2e96b9e5fc96ca",
            "8dea2d82da0ebf5936d90e8bb22919f4",
            "51434272ddcb40e9ca2e2a3ae6231fa9",
            "91d33b4943a4de7884534a1dfbcd88d7"
    );

    /**
     * getDeviceLevel maps these digests straight to BUILD_DEVICE_LOW_END. This block must stay
     * above the sDeviceLevel initializer, or the set would still be empty when it is read.
     */
    public static Set<String> DEVICE_LOW_END_WHITE_LIST = new ArraySet<>();
    static {
        DEVICE_LOW_END_WHITE_LIST.add("4bb6777bb903cae3166e826932f7fe94");
        DEVICE_LOW_END_WHITE_LIST.add("be8c477aab1c04b4a9b7640633f62bee");
        DEVICE_LOW_END_WHITE_LIST.add("74c9687238a05332b9c4e1129340f281");
        DEVICE_LOW_END_WHITE_LIST.add("06cfcadd99933d42bf1f7ba542f799b9");
        DEVICE_LOW_END_WHITE_LIST.add("9c6713ee9b81fc23f9c2ed117f44a471");
        DEVICE_LOW_END_WHITE_LIST.add("533c5ba8368075db8f6ef201546bd71a");
        DEVICE_LOW_END_WHITE_LIST.add("cd13b6a6af66fb774faa589a9d18f906");
    }

    /**
     * Unlike the digest sets, these are plain Build.DEVICE names. Membership overrides
     * isUseSimpleAnim and raises the default animation rate to 0.
     */
    public static final Set<String> FORCE_USE_COMPLETE_ANIM_DEVICES = new ArraySet<>();
    static {
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("polaris");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("dipper");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("equuleus");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("perseus");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("ursa");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("monet");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("monetin");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("vangogh");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("cezanne");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("atom");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("bomb");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("duchamp");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("yuechu");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("peridot");
    }

    /**
     * Digests that keep the normal open/close animation in isUseSimpleOpenOrCloseAnim, even when
     * the device counts as low-level, lite or special.
     */
    public static final Set<String> FORCE_USE_NORMAL_OPEN_CLOSE_ANIM_DEVICES = new ArraySet<>();
    static {
        FORCE_USE_NORMAL_OPEN_CLOSE_ANIM_DEVICES.add("c183f263844f3a731790e4b0889fa3ff");
        FORCE_USE_NORMAL_OPEN_CLOSE_ANIM_DEVICES.add("c9ab83f09006371cb3f745a03b1f8c64");
        FORCE_USE_NORMAL_OPEN_CLOSE_ANIM_DEVICES.add("2f4092c22d7a6dbd40b4e1d9d55c9b4c");
    }

    /**
     * For these device names isUseWallpaperAnim is false whatever the level.
     */
    private static final ArraySet<String> FORCE_USE_EMPTY_WALLPAPER_ANIM_DEVICES = new ArraySet<>();
    static {
        FORCE_USE_EMPTY_WALLPAPER_ANIM_DEVICES.add("malachite");
        FORCE_USE_EMPTY_WALLPAPER_ANIM_DEVICES.add("amethyst");
    }

    /**
     * Both are -1 only until the sDeviceLevelFromFolme initializer below overwrites them. Their
     * own initializers run first because they are declared earlier.
     */
    public static int sCpuLevel = -1;
    public static int sGpuLevel = -1;
    /** 从cpu gpu判断性能等级 */
    public static int sDeviceLevelFromFolme = getDeviceLevelOfCpuAndGpu();
    /** Build.getDeviceLevelForAnimation() 从动画流畅度角度判断性能等级 */
    public static int sDeviceLevel = getDeviceLevel();
    /** 性能等级动画裁切比例 */
    public static float sDeviceLevelTransitionAnimRatio = getDeviceLevelTransitionAnimRatio();

    /**
     * Read once by the sChangeTaskViewLayerType initializer, so entries added after class load
     * have no effect.
     */
    public static final Set<String> CHANGE_TASK_VIEW_LAYER_TYPE_DEVICES = new ArraySet<>();
    static {
        CHANGE_TASK_VIEW_LAYER_TYPE_DEVICES.add("gauguin");
        CHANGE_TASK_VIEW_LAYER_TYPE_DEVICES.add("gauguinpro");
    }
    public static boolean sChangeTaskViewLayerType = CHANGE_TASK_VIEW_LAYER_TYPE_DEVICES.contains(Build.DEVICE);

    public static Set<String> LOW_MEMORY_DEVICES = new ArraySet<>();
    static {
        LOW_MEMORY_DEVICES.addAll(PhoneDeviceUtils.DANDELION_SERIES);
    }

    /**
     * True for the listed device names, or when DeviceConfigs reports a lite or middle build.
     */
    public static boolean isLowMemoryDevices() {
        return LOW_MEMORY_DEVICES.contains(Build.DEVICE)
                || DeviceConfigs.isMiuiLiteOrMiddleVersion();
    }

    public static boolean isLowMemoryDevicesOrSpecialDevice() {
        return isLowMemoryDevices() || DeviceConfigs.isSpecialDeviceUsingLowLevelAnim();
    }

    /**
     * A null result from the reflective read of Build.DEVICE_LOW_END becomes 0. The two getters
     * below follow the same pattern with 1 and 2.
     */
    public static int getBuildDeviceLowEnd() {
        Integer level = (Integer) ReflectUtils.getStaticFieldValue(Build.class,
                "DEVICE_LOW_END", int.class);
        return level != null ? level : 0;
    }

    public static int getBuildDeviceMiddleEnd() {
        Integer level = (Integer) ReflectUtils.getStaticFieldValue(Build.class,
                "DEVICE_MIDDLE_END", int.class);
        return level != null ? level : 1;
    }

    public static int getBuildDeviceHighEnd() {
        Integer level = (Integer) ReflectUtils.getStaticFieldValue(Build.class,
                "DEVICE_HIGH_END", int.class);
        return level != null ? level : 2;
    }

    /**
     * Whitelisted digests return BUILD_DEVICE_LOW_END without calling Build. Otherwise the
     * reflective getDeviceLevelForAnimation result is used, or -1 when it yields null. With the
     * default constants, -1 matches none of them, so isLowLevelDevice is then false.
     */
    public static int getDeviceLevel() {
        if (DEVICE_LOW_END_WHITE_LIST.contains(Md5Utils.getMd5(Build.DEVICE.getBytes()))) {
            return BUILD_DEVICE_LOW_END;
        }
        int level = -1;
        Integer levelFromBugOS = ReflectUtils.callStaticMethod(Build.class,
                int.class, "getDeviceLevelForAnimation", null);
        if (levelFromBugOS != null) {
            level = levelFromBugOS;
        }
        Log.i(TAG, "getDeviceLevelForAnimation " + level);
        return level;
    }

    /**
     * Three device identities are pinned to a level of 0 for both CPU and GPU; every other device
     * asks DeviceUtils for separate CPU and GPU levels. The weaker side decides: CPU 2 and GPU 1
     * give 1, which isMiddleLevelDeviceFromFolme reports. A -1 on either side yields -1, which
     * none of the low, middle or high checks match. A GPU level of -1 also logs the calling stack.
     */
    private static int getDeviceLevelOfCpuAndGpu() {
        if ("viva".equalsIgnoreCase(Build.DEVICE)
                || "vida".equalsIgnoreCase(Build.DEVICE)
                || "8591294e5616ecd5261bf3b6a6eacf2c".equals(Md5Utils.getMd5(Build.DEVICE.getBytes()))) {
            sCpuLevel = 0;
            sGpuLevel = 0;
        } else {
            sCpuLevel = DeviceUtils.getDeviceLevel(DeviceUtils.DEV_STANDARD_VERSION,
                    DeviceUtils.TYPE_CPU);
            sGpuLevel = DeviceUtils.getDeviceLevel(DeviceUtils.DEV_STANDARD_VERSION,
                    DeviceUtils.TYPE_GPU);
        }
        Log.d(TAG, "getDeviceLevelOfCpuAndGpu: cpuLevel " + sCpuLevel + "  gpuLevel " + sGpuLevel);
        if (sGpuLevel == -1) {
            Log.d(TAG, "getDeviceLevelOfCpuAndGpu", new Exception());
        }
        return Math.min(sCpuLevel, sGpuLevel);
    }

    public static boolean isLowLevelDeviceFromFolme() {
        return sDeviceLevelFromFolme == 0;
    }

    public static boolean isMiddleLevelDeviceFromFolme() {
        return sDeviceLevelFromFolme == 1;
    }

    public static boolean isHighLevelDeviceFromFolme() {
        return sDeviceLevelFromFolme == 2;
    }

    /**
     * A low or middle CPU/GPU level picks the simple variant unless the device name is in
     * FORCE_USE_COMPLETE_ANIM_DEVICES. A level of -1 never picks it.
     */
    public static boolean isUseSimpleAnim() {
        return (isLowLevelDeviceFromFolme() || isMiddleLevelDeviceFromFolme())
                && !FORCE_USE_COMPLETE_ANIM_DEVICES.contains(Build.DEVICE);
    }

    /**
     * 判断是否低性能（去除轻合版本）
     */
    public static boolean isLowLevelDevice() {
        // Compares the animation-based sDeviceLevel, unlike the FromFolme checks, which use the
        // CPU/GPU level.
        return sDeviceLevel == BUILD_DEVICE_LOW_END;
    }

    /**
     * 判断是否是低性能或者为轻合版本
     */
    public static boolean isLowLevelOrLiteDevice() {
        return isLowLevelDevice() || DeviceConfigs.isMiuiLiteOrMiddleVersion();
    }

    /**
     * 判断是否是低性能（包括轻合版本），或者为使用低性能动画的特殊设备
     */
    public static boolean isLowLevelOrLiteDeviceOrSpecialDevice() {
        return isLowLevelOrLiteDevice() || DeviceConfigs.isSpecialDeviceUsingLowLevelAnim();
    }

    /**
     * 是否使用简单开关动画
     */
    public static boolean isUseSimpleOpenCloseAnim() {
        // Asks ComputilityConfig about the scene. isUseSimpleOpenOrCloseAnim, by contrast, is
        // computed here from the level and the lists, and init pushes it into ComputilityConfig.
        return ComputilityConfig.isSceneSupport(ComputilityConfig.SceneType.SIMPLE_OPEN_CLOSE);
    }

    /**
     * 判断是否使用简单的开关动画
     */
    public static boolean isUseSimpleOpenOrCloseAnim() {
        // Low-level, lite or special devices qualify unless their digest is in
        // FORCE_USE_NORMAL_OPEN_CLOSE_ANIM_DEVICES.
        return isLowLevelOrLiteDeviceOrSpecialDevice()
                && !FORCE_USE_NORMAL_OPEN_CLOSE_ANIM_DEVICES.contains(Md5Utils.getMd5(Build.DEVICE.getBytes()));
    }

    public static boolean isUseWallpaperAnim() {
        // Needs a device that is neither low-level nor lite; the special-device flag is not
        // consulted here.
        return !isLowLevelOrLiteDevice() && !FORCE_USE_EMPTY_WALLPAPER_ANIM_DEVICES.contains(Build.DEVICE);
    }

    /**
     * The static sDeviceLevelTransitionAnimRatio copy is computed once at class load. Calling this
     * method later recomputes the ratio from ComputilityConfig's current answer.
     */
    public static float getDeviceLevelTransitionAnimRatio() {
        if (isUseSimpleOpenCloseAnim()) {
            return 0.80f;
        } else {
            return 1.00f;
        }
    }

    /**
     * Does nothing on devices outside CHANGE_TASK_VIEW_LAYER_TYPE_DEVICES or for a null view. No
     * Paint is passed.
     */
    public static void setTaskViewLayerType(View layer, int type) {
        if (sChangeTaskViewLayerType && layer != null) {
            layer.setLayerType(type, null);
        }
    }

    /**
     * Declared after the CPU/GPU level and FORCE_USE_COMPLETE_ANIM_DEVICES, both of which its
     * initializer reads.
     */
    public static final int DEFAULT_ANIMATION_RATE = getDefaultAnimationRate();
    /**
     * The simple open/close scene gives 2 even on high-level devices. Otherwise a high level or a
     * forced-complete name gives 0. Everything else gives 1, including level -1.
     */
    private static int getDefaultAnimationRate() {
        if (isUseSimpleOpenCloseAnim()) {
            return 2;
        } else if (isHighLevelDeviceFromFolme() || FORCE_USE_COMPLETE_ANIM_DEVICES.contains(Build.DEVICE)) {
            return 0;
        }
        return 1;
    }

    /**
     * Writes the default when the setting is absent (read back as -1) or when the PreferenceUtils
     * upgrade flag is set. It then clears the flag, so later starts keep whatever value is stored.
     */
    private static void setDefaultAnimationRate(Context context) {
        if (MiuiSettingsUtils.getIntFromSystem(context.getContentResolver(), "miui_home_animation_rate", -1) == -1
                || PreferenceUtils.getInstance().getIsOnUpgradeMiui15()) {
            MiuiSettingsUtils.putIntToSystem(context.getContentResolver(), "miui_home_animation_rate", DEFAULT_ANIMATION_RATE);
            PreferenceUtils.getInstance().setIsOnUpgradeMiui15(false);
        }
    }

    /**
     * Returns early when the value matches the cache; otherwise it persists the setting, reports
     * it to AnalyticalAnimDataCollector and marks the rate as updated. The comparison is only
     * meaningful after init has loaded the cache, since the cache holds 0 before that.
     */
    public static void setAnimationRate(Context context, int animationRate) {
        if (sCurrentAnimationRate != animationRate) {
            sCurrentAnimationRate = animationRate;
            MiuiSettingsUtils.putIntToSystem(context.getContentResolver(), "miui_home_animation_rate", animationRate);
            AnalyticalAnimDataCollector.trackAnimationRate(sCurrentAnimationRate);
            animationRateUpdated(context);
        }
    }

    /**
     * Guarded by sAnimationRateUpdated, so the preference write is posted to BackgroundThread only
     * while the flag is false. That includes never posting it once init has loaded true from
     * preferences.
     */
    private static void animationRateUpdated(Context context) {
        if (!sAnimationRateUpdated) {
            sAnimationRateUpdated = true;
            BackgroundThread.post(() -> PreferenceUtils.putBoolean(context, "animation_rate_updated", true));
        }
    }

    /**
     * A null context returns the default and leaves the cache untouched. Otherwise the stored
     * setting becomes the cache, or the default when the setting is absent.
     */
    public static int updateAnimationRate(Context context) {
        if (context == null) {
            return DEFAULT_ANIMATION_RATE;
        }
        sCurrentAnimationRate = MiuiSettingsUtils.getIntFromSystem(context.getContentResolver(), "miui_home_animation_rate", DEFAULT_ANIMATION_RATE);
        return sCurrentAnimationRate;
    }

    public static boolean sAnimationRateUpdated = false;
    private static void setAnimationRateUpdatedFromSharedPreference(Context context) {
        sAnimationRateUpdated = PreferenceUtils.getBoolean(context, "animation_rate_updated", false);
    }

    public static boolean isHighAnimationRate() {
        return sCurrentAnimationRate == 0;
    }

    public static boolean isMiddleAnimationRate() {
        return sCurrentAnimationRate == 1;
    }

    public static boolean isLowAnimationRate() {
        return sCurrentAnimationRate == 2;
    }

    /**
     * Order matters. The default is written first, so updateAnimationRate reads it back into the
     * cache on a fresh install. The updated flag is then loaded, and later setAnimationRate calls
     * consult it.
     */
    public static void init(Context context) {
        setDefaultAnimationRate(context);
        updateAnimationRate(context);
        setAnimationRateUpdatedFromSharedPreference(context);

        // Pushes the locally computed flags into ComputilityConfig for code that reads them there.
        ComputilityConfig.setIsUseWallpaperAnim(isUseWallpaperAnim());
        ComputilityConfig.setIsUseSimpleOpenOrCloseAnim(isUseSimpleOpenOrCloseAnim());
    }

    /**
     * Offered only when the CPU/GPU level is not 0 and the simple open/close scene is off.
     */
    public static boolean supportSetAnimationRate() {
        return !isLowLevelDeviceFromFolme() && !isUseSimpleOpenCloseAnim();
    }

    /**
     * Prints every cached level on one line after the prefix.
     */
    public static void dump(String prefix, PrintWriter writer) {
        writer.print(prefix);
        writer.print(TAG);
        writer.print(" sDeviceLevel:");
        writer.print(sDeviceLevel);
        writer.print(" sDeviceLevelTransitionAnimRatio:");
        writer.print(sDeviceLevelTransitionAnimRatio);
        writer.print(" sChangeTaskViewLayerType:");
        writer.print(sChangeTaskViewLayerType);
        writer.print(" sCpuLevel:");
        writer.print(sCpuLevel);
        writer.print(" sGpuLevel:");
        writer.print(sGpuLevel);
        writer.print(" sDeviceLevelFromFolme:");
        writer.print(sDeviceLevelFromFolme);
        writer.println();
    }

    /**
     * Requires a high CPU/GPU level, Android Q or later, and a device that
     * needRemoveDownloadAnimationDevice does not exclude.
     */
    public static boolean needMamlProgressIcon() {
        return isHighLevelDeviceFromFolme()
                && AndroidVersionUtils.ATLEAST_Q
                && !needRemoveDownloadAnimationDevice();
    }

    /**
     * Decides by chip flag, checking IS_QCOM first. Under IS_QCOM only listed digests are removed;
     * under IS_MTK all but the listed digests are removed; with neither flag every device is
     * removed. Example: an IS_MTK device whose digest is not in MTK_ADD_DEVICES returns true, so
     * needMamlProgressIcon is false.
     */
    public static boolean needRemoveDownloadAnimationDevice() {
        String md5 = Md5Utils.getMd5(Build.DEVICE.getBytes());
        if (DeviceConfigs.IS_QCOM) {
            return QCOM_REMOVE_DEVICES.contains(md5);
        }
        if (DeviceConfigs.IS_MTK) {
            return !MTK_ADD_DEVICES.contains(md5);
        }
        return true;
    }

    /**
     * Three names match case-insensitively. The rest compare digests, which are recomputed for
     * each comparison but only until one matches.
     */
    public static boolean needShieldHideSwitchDevice() {
        return Build.DEVICE.equalsIgnoreCase("mondrian")
                || Build.DEVICE.equalsIgnoreCase("ruby")
                || Build.DEVICE.equalsIgnoreCase("redwood")
                || "c66ef8e10868698335d019edbc82de9b".equals(Md5Utils.getMd5(Build.DEVICE.getBytes()))
                || "550a6aee24871befa055ffd52f92eba9".equals(Md5Utils.getMd5(Build.DEVICE.getBytes()))
                || "d76169a6ee7af8a191e04d4745fdfe1b".equals(Md5Utils.getMd5(Build.DEVICE.getBytes()))
                || "f1405b8e61bcea02c60bb1d376b3e57b".equals(Md5Utils.getMd5(Build.DEVICE.getBytes()))
                || "4408ffb790dababd6cbe8fd2a2f75ff3".equals(Md5Utils.getMd5(Build.DEVICE.getBytes()))
                || "900bc885d7553375aec470198a9514f3".equals(Md5Utils.getMd5(Build.DEVICE.getBytes()))
                || "379683511189a8ac385bd67bc3de2497".equals(Md5Utils.getMd5(Build.DEVICE.getBytes()));
    }
}
