/*
 * Decides what a swipe-up on the home screen does: open the browser, open a content page in the
 * minus screen, or nothing. It stores that choice in system settings and preferences. init
 * compares the stored launcher version code with the installed one. On an unchanged version it
 * only refreshes the cached capability flags; on a new version it runs the one-time gesture setup
 * and records the version. The capability flags are static fields filled from installed apps'
 * metadata by checkMiBrowserInstalledAndVersion and checkMinusScreenSupportContentCenter, so the
 * decision paths call those checks before reading the flags. openContentCenterBySlideUp turns the
 * stored state into an activity launch, and updateSettings downgrades the state when a supporting
 * package changes.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.text.TextUtils;

import com.mi.appfinder.launcher.globalsearch.FinderGlobalSearchUtil;
import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.InternationalGlobalSearchUtils;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.settings.LauncherGestureController;
import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.launcher.utils.SystemProperties;

import miui.os.Build;

public class InternationalContentCenter {
    /**
     * Metadata key read from the two browser packages; the minus-screen check reads a different
     * key, "support_global_search".
     */
    private static String META_SUPPORT_CONTENT_CENTER_ENABLE = "support_content_center";
    /**
     * Cached capability flags; they keep their last values until one of the check methods runs
     * again.
     */
    private static boolean isMinusScreenSupportContentCenter;
    private static boolean isInstalledMiBrowser;
    private static boolean isBrowserSupportContentCenter;
    /**
     * Target package for browser intents: the first browser package found, or an empty string when
     * neither is installed.
     */
    public static String sGlobalBrowserPkg;

    public static void init() {
        if (!isSupportContentCenter()) {
            return;
        }

        Application launcherApplication = Application.getInstance();
        int versionCode = Utilities.getAppVersionCode(launcherApplication, launcherApplication.getPackageName());
        int lastLauncherVersionCode = getLastLauncherVersionCode();
        // A version code of 0 is handled like an unchanged version, so the setup is skipped and
        // nothing is saved.
        if (versionCode == 0 || lastLauncherVersionCode == versionCode) {
            checkMinusScreenSupportContentCenter(launcherApplication);
            checkMiBrowserInstalledAndVersion();
        } else {
            // A nonzero stored code means an earlier launcher version ran, so this is an upgrade;
            // the old-user mark later selects the old-user gesture defaults and the guide dialog.
            // A fresh install (stored 0) is not marked.
            if(lastLauncherVersionCode != 0){
                InternationalGlobalSearchUtils.setOldUserPullUpToSearch(true);
            }
            initSlideUpDownGestureSetting();
            // Saved after the setup so the next start with the same version takes the refresh-only
            // branch.
            saveLastLauncherVersionCode(versionCode);
        }
    }
    /**
     * 初始化上滑、下滑shareReference值,并统一迁移。
     */
    public static void initSlideUpDownGestureSetting() {
        if (!isSupportContentCenter()) {
            return;
        }

        // Gesture written when none of the rules below picks another value.
        String slideGuesture = "no_action";
        Application launcherApplication = Application.getInstance();
        checkMiBrowserInstalledAndVersion();
        checkMinusScreenSupportContentCenter(launcherApplication);
        // Local copy of the flag just refreshed by the check above.
        boolean isMinusScreenSupportContentCenter = InternationalContentCenter.isMinusScreenSupportContentCenter;
        // Falls back to "gb" when the property is unset; it is used only to decide on the guide
        // dialog.
        String targetRegionName = SystemProperties.get("ro.miui.region", "gb");
        boolean isIndiaRomFlag = isIndiaRom();
        // India ROMs need only minus-screen support; others also need browser support. Example:
        // non-India, minus screen true, browser false gives 0, so the setup block is skipped and
        // the first-set flag stays true for a later call.
        int shouldSetSlideUp = (isIndiaRomFlag && isMinusScreenSupportContentCenter)
                || (!isIndiaRomFlag && isMinusScreenSupportContentCenter && isBrowserSupportContentCenter) ? 1 : 0;
        boolean firstSetSetting = isFirstSetSetting();

        // 首次设置时先重置上滑手势
        if(firstSetSetting){
            LauncherGestureController.putSystemString(Application.getInstance(),
                    "launcher_slideup_gesture",
                    "no_action");
        }
        if (firstSetSetting && shouldSetSlideUp == 1) {
            int isSetting;
            boolean isEnable = DeviceConfig.isGlobalSearchEnable(launcherApplication);
            // isSetting is 1 when the property equals "tier3", or when it is empty and the device
            // is high level; otherwise it is 0, which lets new users default to content_center.
            String isLowLevelDevice = MiuiSettingsUtils.getStringFromSystemProperites("ro.com.miui.rsa.feature",
                    "");
            if ("tier3".equals(isLowLevelDevice) || (isLowLevelDevice.isEmpty()
                    && DeviceLevelUtils.isHighLevelDeviceFromFolme())) {
                isSetting = 1;
            } else {
                isSetting = 0;
            }
            if (isEnable) {
                int swipeUp = DeviceConfig.getGlobalSwipeUpPackage(launcherApplication);
                // Old users get global_search when swipeUp is 0 and content_center for any other
                // value, ignoring isSetting. New users get content_center only when isSetting is
                // 0, else no_action.
                if (InternationalGlobalSearchUtils.isOldUserPullUpToSearch()) {
                    if (swipeUp == 0) {
                        slideGuesture = "global_search";
                    } else {
                        slideGuesture = "content_center";
                    }
                } else if (isSetting == 0) {
                    slideGuesture = "content_center";
                }
            } else if (BuildConfigUtils.isPocoLauncher() && isSetting == 0) {
                slideGuesture = "content_center";
            }

            LauncherGestureController.putSystemString(Application.getInstance(),
                    "launcher_slideup_gesture",
                    slideGuesture);
            // tr、id 地区的老用户需要显示上滑引导弹窗
            if (("tr".equalsIgnoreCase(targetRegionName) || "id".equalsIgnoreCase(targetRegionName)) && InternationalGlobalSearchUtils.isOldUserPullUpToSearch()) {
                setNeedShowSwipeUpDialog();
            }

            // 设置显示列表项
            setSlideUpSettingState(1);
            // Must run before the first-set flag is cleared on the next line: the migration copies
            // that flag, and running it afterwards would copy false.
            InternationalGlobalSearch.migratePullDownFirstSetSettings();
            PreferenceUtils.putBoolean(Application.getInstance(), "key_is_first_set_global_search", false);
        }

        // Later calls only move a hidden setting (2) back to the list (1) once the relevant
        // supplier reports support; hiding is done in updateSettings.
        if (!firstSetSetting) {
            // 非第一次,看供应商支持更新状态
            if (isIndiaRomFlag) {
                if (isMinusScreenSupportContentCenter && !isShowSlideUpInSettings()) {
                    setSlideUpSettingState(1);
                }
            } else {
                if (isBrowserSupportContentCenter && !isShowSlideUpInSettings()) {
                    setSlideUpSettingState(1);
                }
            }
        }
        checkMinusScreenSupportContentCenter(launcherApplication);
    }

    /**
     * key_swipe_up_guide_tips holds 0 when the dialog was never requested, 1 while it is pending,
     * and 2 after it has been shown.
     */
    public static boolean needShowSwipeUpDialog(){
        return PreferenceUtils.getInt(Application.getInstance(), "key_swipe_up_guide_tips", 0) == 1;
    }

    public static void setSwipeUpDialogShowed(){
        PreferenceUtils.putInt(Application.getInstance(), "key_swipe_up_guide_tips", 2);
    }


    /**
     * Only moves 0 to 1, so a dialog already shown (2) is not requested again.
     */
    private static void setNeedShowSwipeUpDialog() {
        if(PreferenceUtils.getInt(Application.getInstance(), "key_swipe_up_guide_tips", 0) == 0){
            PreferenceUtils.putInt(Application.getInstance(), "key_swipe_up_guide_tips", 1);
        }
    }

    /**
     * The same device rule as InternationalGlobalSearch.isSupportPullDownSearch.
     */
    public static boolean isSupportContentCenter(){
        return Build.IS_INTERNATIONAL_BUILD && !DeviceTypeUtils.isFoldDevice() && !DeviceTypeUtils.isPadDevice();
    }

    /**
     * 0 显示checkbox，1 显示列表项，2 不显示
     */
    private static void setSlideUpSettingState(int state) {
        PreferenceUtils.putInt(Application.getInstance(), "key_swipe_up_setting_state", state);
    }

    /*
     * 用来判断是否是第一次初始化设置
     * true 第一次调用
     * false 已经初始化设置过
     */
    public static boolean isFirstSetSetting() {
        // Defaults to true until the first-time setup block writes false.
        return PreferenceUtils.getBoolean(Application.getInstance(), "key_is_first_set_global_search", true);
    }

    public static int getSlideUpSettingState() {
        return PreferenceUtils.getInt(Application.getInstance(), "key_swipe_up_setting_state", 0);
    }

    public static boolean showSlideUpListSetting() {
        return getSlideUpSettingState() == 1;
    }

    public static boolean showSlideUpCheckboxSetting() {
        return getSlideUpSettingState() == 0;
    }

    public static boolean isShowSlideUpInSettings() {
        return getSlideUpSettingState() != 2;
    }

    /**
     * Resets the flag first so an earlier true cannot survive a failed lookup. A null context, a
     * missing package, absent metadata or a missing key each leave it false.
     */
    private static void checkMinusScreenSupportContentCenter(Context context) {
        if (context == null) {
            isMinusScreenSupportContentCenter = false;
            return;
        }
        isMinusScreenSupportContentCenter = false;
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo("com.mi.globalminusscreen", PackageManager.GET_META_DATA);
            BaseBundle bundle;
            if (ai != null && (bundle = ai.metaData) != null) {
                isMinusScreenSupportContentCenter = bundle.getBoolean("support_global_search", false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            isMinusScreenSupportContentCenter = false;
        }
    }

    /**
     * Checks two browser packages in order. The first one found becomes sGlobalBrowserPkg, and the
     * second is queried only if the first did not report support. Example: first absent, second
     * present with the key true gives the second package, installed true and support true. A
     * package found without metadata sets the package name but not the installed flag.
     */
    private static void checkMiBrowserInstalledAndVersion() {
        sGlobalBrowserPkg = "";
        Context context = Application.getInstance();
        isInstalledMiBrowser = false;
        isBrowserSupportContentCenter = false;

        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo("com.mi.globalbrowser", PackageManager.GET_META_DATA);
            BaseBundle bundle;
            if (ai != null) {
                sGlobalBrowserPkg = "com.mi.globalbrowser";
                if((bundle = ai.metaData) != null){
                    isInstalledMiBrowser = true;
                    isBrowserSupportContentCenter = bundle.getBoolean(META_SUPPORT_CONTENT_CENTER_ENABLE, false);
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        try {
            if (!isBrowserSupportContentCenter) {
                ApplicationInfo ai = context.getPackageManager()
                        .getApplicationInfo("com.android.browser", PackageManager.GET_META_DATA);
                BaseBundle bundle;
                if (ai != null) {
                    if((bundle = ai.metaData) != null){
                        isInstalledMiBrowser = true;
                        isBrowserSupportContentCenter = bundle.getBoolean(META_SUPPORT_CONTENT_CENTER_ENABLE, false);
                    }

                    if (TextUtils.isEmpty(sGlobalBrowserPkg)) {
                        sGlobalBrowserPkg = "com.android.browser";
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }


    /**
     * Refreshes the flags, then branches on the setting state. State 0 opens the browser with
     * target "search" when a browser is installed. State 1 follows the stored gesture. State 2
     * returns false. The result is true when a launch was started or deferred to the guide dialog.
     */
    public static boolean openContentCenterBySlideUp(BaseLauncher launcher) {
        checkMiBrowserInstalledAndVersion();
        checkMinusScreenSupportContentCenter(Application.getInstance());

        if (showSlideUpCheckboxSetting()) {
            // 打开浏览器
            if (isInstalledMiBrowser) {
                openMiBrowser(launcher, "search");
                return true;
            }
        } else if (showSlideUpListSetting()) {
            // 从设置中拿
            String gestureType = LauncherGestureController.getSystemString(launcher,
                    "launcher_slideup_gesture",
                    "no_action");
            if ("no_action".equals(gestureType)) {
                return false;
            }else if(isIndiaRom()){
                if(isMinusScreenSupportContentCenter && "content_center".equals(gestureType)){
                    return openContentCenterByMinusScreen(launcher);
                }
            }else if(isInstalledMiBrowser){
                // The launch is deferred into the dialog callback, while the state is marked shown
                // right away, so later swipes open the browser directly.
                if(needShowSwipeUpDialog()){
                    Application.getLauncher().showSlideToContentTips(() -> openMiBrowser(launcher, "context"));
                    setSwipeUpDialogShowed();
                    return true;
                }else{
                    openMiBrowser(launcher, "context");
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean openMiBrowser(BaseLauncher launcher, String context) {
        // The intent is limited to sGlobalBrowserPkg. The "target" extra carries "search" or
        // "context", and the vertical gesture is recorded after the start call.
        Intent intent = new Intent("com.android.browser.browser_search");
        intent.setPackage(sGlobalBrowserPkg);
        intent.putExtra("from", "launcher");
        intent.putExtra("target", context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launcher.startActivity(intent);
        AnalyticalDataCollector.trackVerticalGesture(true);
        return true;
    }

    private static boolean openContentCenterByMinusScreen(BaseLauncher launcher) {
        // No package is set, so the activity is resolved from the URI scheme; unlike
        // openMiBrowser, no analytics event is recorded.
        Uri uri = Uri.parse("widget_assistant://com.mi.globalminusscreen/page/news");
        Intent intent = new Intent();
        intent.putExtra("from","launcher");
        intent.putExtra("target","content");
        intent.setData(uri);
        launcher.startActivity(intent);
        return true;
    }

    /**
     * Reacts only to the three supplier packages, and refreshes the browser flags before the build
     * check. This method only hides or resets the gesture; showing it again happens in
     * initSlideUpDownGestureSetting.
     */
    public static void updateSettings(String changePackageName) {
        boolean isAddOrChangePackage = "com.mi.globalbrowser".equals(changePackageName)
                || "com.android.browser".equals(changePackageName)
                || "com.mi.globalminusscreen".equals(changePackageName);
        if(isAddOrChangePackage){
            checkMiBrowserInstalledAndVersion();
            if (!isSupportContentCenter()) {
                return;
            }

            if (TextUtils.isEmpty(changePackageName)) {
                return;
            }

            Application launcher = Application.getInstance();
            if (!isIndiaRom() && ("com.mi.globalbrowser".equals(changePackageName) || "com.android.browser".equals(changePackageName))) {
                // Browser changes leave checkbox mode (0) and hidden mode (2) alone. In list mode,
                // losing browser support resets a content_center gesture to no_action and hides
                // the setting.
                if(showSlideUpCheckboxSetting() || !isShowSlideUpInSettings()){
                    return;
                }
                String value = LauncherGestureController.getSystemString(launcher, "launcher_slideup_gesture", "");
                if (!isBrowserSupportContentCenter) {
                    if ("content_center".equals(value)) {
                        LauncherGestureController.putSystemString(launcher, "launcher_slideup_gesture", "no_action");
                    }
                    setSlideUpSettingState(2);
                }
            }else if("com.mi.globalminusscreen".equals(changePackageName)){
                // Minus-screen changes are handled only while the pull-down gesture is shown in
                // settings. On India ROMs, lost support resets the gesture and hides the setting.
                if (!FinderGlobalSearchUtil.showPullDownInSettings()) {
                    return;
                }
                checkMinusScreenSupportContentCenter(launcher);
                if (!isMinusScreenSupportContentCenter && isIndiaRom()) {
                    LauncherGestureController.putSystemString(launcher, "launcher_slideup_gesture", "no_action");
                    setSlideUpSettingState(2);
                }
            }
        }
    }

    /**
     * Reads a different property from the region check in initSlideUpDownGestureSetting, defaults
     * to "global", and compares "in" case-insensitively.
     */
    public static boolean isIndiaRom() {
        return "in".equalsIgnoreCase(SystemProperties.get("ro.miui.build.region","global"));
    }

    /**
     * Returns 0 when nothing was saved, which init treats as a fresh install.
     */
    private static int getLastLauncherVersionCode() {
        Application launcher = Application.getInstance();
        return PreferenceUtils.getInt(launcher, "key_last_launcher_version", 0);
    }

    private static void saveLastLauncherVersionCode(int versionCode) {
        Application launcher = Application.getInstance();
        PreferenceUtils.putInt(launcher, "key_last_launcher_version", versionCode);
    }
}
