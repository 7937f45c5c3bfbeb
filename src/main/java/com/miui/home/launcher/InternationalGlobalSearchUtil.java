/*
 * Decides and stores, on international builds, what the home-screen slide-up and pull-down
 * gestures do: open global search, open a content center, or do nothing or open the notification
 * bar. The choice depends on whether the minus-screen package's meta-data advertises global search
 * and whether a browser advertises a content center. init runs the full gesture setup only when
 * the launcher version code changes; otherwise it just refreshes the cached static flags. State is
 * split between static flags, which the check methods must refresh before they are read, and
 * stored preferences and system setting strings. updateSettings reacts to changes in the watched
 * packages and turns off gestures whose target has lost support.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.launcher.common.PreferenceUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.settings.LauncherGestureController;
import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.launcher.utils.SystemProperties;

import miui.os.Build;

public class InternationalGlobalSearchUtil {
    /**
     * Meta-data key that either browser package can set to true to advertise content-center
     * support.
     */
    private static String META_SUPPORT_CONTENT_CENTER_ENABLE = "support_content_center";
    /**
     * Browser package that content-center intents target. It is reset to empty on each browser
     * check, stays empty when neither browser is found, and prefers the global browser when both
     * are installed.
     */
    public static String sGlobalBrowserPkg;
    /**
     * Cached result of checkSupportGlobalSearch, so it only holds a meaningful value after that
     * method has run.
     */
    private static boolean canPullDownToGlobalSearch = false;
    private static boolean isBrowserSupportContentCenter = false;
    private static boolean isInstalledMiBrowser = false;
    private static boolean isMinusScreenSupportGlobalSearch = false;
    /**
     * Not stored, so it lasts only for this process. init sets it when an earlier version code was
     * stored, which means an upgrade rather than a fresh install.
     */
    private static boolean isOldUserPullUpToSearch = false;
    /**
     * Tracks whether the stored pull-down gesture equals pull_down_global_search. It is refreshed
     * by updatePullDownGestureGlobalSearch.
     */
    private static boolean isPullDownGestureGlobalSearch = false;

    /**
     * Example: stored 0 and current 500 is a fresh install, so setup runs and 500 is saved. Stored
     * 480 and current 500 is an upgrade, so the old-user flag is set first and setup runs. Stored
     * 500 and current 500 only refreshes the caches.
     */
    public static void init() {
        if (isSupportPullDownSearch()) {
            Context context = Application.getInstance();
            int currentVersionCode = Utilities.getAppVersionCode(context, context.getPackageName());
            int lastVersionCode = getLastLauncherVersionCode();
            // A current code of 0 means the version could not be read. It takes the refresh-only
            // path, so nothing is saved and setup does not run.
            if (currentVersionCode == 0 || lastVersionCode == currentVersionCode) {
                checkSupportGlobalSearch(context);
                checkMiBrowserInstalledAndVersion();
                updatePullDownGestureGlobalSearch();
                return;
            }
            // This must come before initSlideUpDownGestureSetting, which reads
            // isOldUserPullUpToSearch to choose the slide-up action.
            if (lastVersionCode != 0) {
                setOldUserPullUpToSearch(true);
            }
            initSlideUpDownGestureSetting();
            // Saving the code after setup makes a later start with the same version take the
            // refresh-only path.
            saveLastLauncherVersionCode(currentVersionCode);
        }
    }

    public static void initSlideUpDownGestureSetting() {
        String slideUpAction;
        if (isSupportPullDownSearch()) {
            Application context = Application.getInstance();
            // Both checks run first so that isBrowserSupportContentCenter and
            // isMinusScreenSupportGlobalSearch are current before the conditions below read them.
            checkMiBrowserInstalledAndVersion();
            checkMinusScreenSupportGlobalSearch(context);
            boolean supportGlobalSearch = isMinusScreenSupportGlobalSearch;
            // The region is used only to decide whether the swipe-up guide dialog is queued. It
            // defaults to gb when the property is unset.
            String region = SystemProperties.get("ro.miui.region", "gb");
            boolean canSetSettingInIndiaRom = isIndiaRom() && supportGlobalSearch;
            boolean firstSetGlobalSetting = isFirstSetGlobalSetting();
            // The defaults are written while the first-set flag is still true, even when the block
            // below is skipped for lack of support. That flag is cleared only inside that block.
            if (firstSetGlobalSetting) {
                LauncherGestureController.putSystemString(Application.getInstance(), "launcher_slideup_gesture", "no_action");
                LauncherGestureController.putSystemString(Application.getInstance(), "launcher_pulldown_gesture", "notification_bar");
            }
            // First-time setup needs minus-screen global search. Outside the India ROM it also
            // needs a browser with content-center support.
            if (firstSetGlobalSetting && (canSetSettingInIndiaRom || (!isIndiaRom() && supportGlobalSearch && isBrowserSupportContentCenter))) {
                boolean isSupportGlobalSearch = DeviceConfig.isGlobalSearchEnable(context);
                String deviceLevel = MiuiSettingsUtils.getStringFromSystemProperites("ro.com.miui.rsa.feature", "");
                // When the property is empty, the choice falls back to the device-level check.
                boolean canSetNotificationBarforGlobalSearch = "tier3".equals(deviceLevel) || (deviceLevel.isEmpty() && DeviceLevelUtils.isHighLevelDeviceFromFolme());
                // Slide-up choice: without global search it is no_action. A new user gets
                // no_action if the notification bar is chosen, otherwise content_center. An old
                // user gets global_search when the swipe-up package value is 0, otherwise
                // content_center. Example: old user with package value 0 gives global_search.
                if (!isSupportGlobalSearch) {
                    slideUpAction = "no_action";
                } else {
                    int pkg = DeviceConfig.getGlobalSwipeUpPackage(context);
                    if (!isOldUserPullUpToSearch) {
                        if (canSetNotificationBarforGlobalSearch) {
                            slideUpAction = "no_action";
                        } else {
                            slideUpAction = "content_center";
                        }
                    } else if (pkg == 0) {
                        slideUpAction = "global_search";
                    } else {
                        slideUpAction = "content_center";
                    }
                }
                LauncherGestureController.putSystemString(Application.getInstance(), "launcher_slideup_gesture", slideUpAction);
                // Only upgraded users in the tr or id regions are queued for the swipe-up guide.
                if (("tr".equalsIgnoreCase(region) || "id".equalsIgnoreCase(region)) && isOldUserPullUpToSearch) {
                    setNeedShowSwipeUpDialog();
                }
                // State 1 selects the list-style slide-up setting, 0 the checkbox form, and 2
                // hides the entry.
                setSlideUpSettingState(1);
                setNeedShowSwipeDownDialog();
                String slideDownAction = canSetNotificationBarforGlobalSearch ? "notification_bar" : "pull_down_global_search";
                LauncherGestureController.putSystemString(context, "launcher_pulldown_gesture", slideDownAction);
                setShowPullDownInSettings(true);
                // Clearing this flag sends later runs to the branch below, which only reveals
                // settings entries and never rewrites gestures.
                PreferenceUtils.putBoolean(Application.getInstance(), "key_is_first_set_global_search", false);
            }
            // Later runs can only show entries. Hiding them and reverting gestures happens in
            // updateSettings.
            if (!firstSetGlobalSetting) {
                if (isIndiaRom()) {
                    if (supportGlobalSearch && !isShowSlideUpInSettings()) {
                        setSlideUpSettingState(1);
                    }
                } else if (isBrowserSupportContentCenter && !isShowSlideUpInSettings()) {
                    setSlideUpSettingState(1);
                }
                if (supportGlobalSearch && !showPullDownInSettings()) {
                    setShowPullDownInSettings(true);
                }
            }
            // Refreshes the cached flags from the settings just written.
            checkSupportGlobalSearch(context);
            updatePullDownGestureGlobalSearch();
        }
    }

    /**
     * Guide dialog states: 0 means never requested, 1 means pending, 2 means already shown.
     */
    public static boolean needShowSwipeUpDialog() {
        return PreferenceUtils.getInt(Application.getInstance(), "key_swipe_up_guide_tips", 0) == 1;
    }

    public static boolean needShowSwipeDownDialog() {
        return PreferenceUtils.getInt(Application.getInstance(), "key_pull_down_guide_tips", 0) == 1;
    }

    public static void setSwipeDownDialogShowed() {
        PreferenceUtils.putInt(Application.getInstance(), "key_pull_down_guide_tips", 2);
    }

    public static void setSwipeUpDialogShowed() {
        PreferenceUtils.putInt(Application.getInstance(), "key_swipe_up_guide_tips", 2);
    }

    /**
     * This only moves state 0 to 1, so a dialog already shown (state 2) is never queued again.
     */
    private static void setNeedShowSwipeUpDialog() {
        if (PreferenceUtils.getInt(Application.getInstance(), "key_swipe_up_guide_tips", 0) == 0) {
            PreferenceUtils.putInt(Application.getInstance(), "key_swipe_up_guide_tips", 1);
        }
    }

    private static void setNeedShowSwipeDownDialog() {
        if (PreferenceUtils.getInt(Application.getInstance(), "key_pull_down_guide_tips", 0) == 0) {
            PreferenceUtils.putInt(Application.getInstance(), "key_pull_down_guide_tips", 1);
        }
    }

    public static boolean isSupportPullDownSearch() {
        // Limited to international builds, excluding the variants flagged by isPocoLauncher, fold
        // devices and pads.
        return Build.IS_INTERNATIONAL_BUILD && !Utilities.isPocoLauncher() && !DeviceConfig.isFoldDevice() && !Utilities.isPadDevice();
    }

    public static void updatePullDownGestureGlobalSearch() {
        // An unset value defaults to notification_bar, so it reads as false.
        isPullDownGestureGlobalSearch = "pull_down_global_search".equals(LauncherGestureController.getSystemString(Application.getInstance(), "launcher_pulldown_gesture", "notification_bar"));
    }

    public static boolean isPullDownGestureGlobalSearch() {
        return isPullDownGestureGlobalSearch;
    }

    private static void checkSupportGlobalSearch(Context context) {
        checkMinusScreenSupportGlobalSearch(context);
        // The pull-down gesture is available only when the minus-screen meta-data flag and the
        // stored pull-down settings flag are both true.
        if (isMinusScreenSupportGlobalSearch && showPullDownInSettings()) {
            canPullDownToGlobalSearch = true;
        } else {
            canPullDownToGlobalSearch = false;
        }
    }

    /**
     * Re-reads the package meta-data on every call, so the answer follows app installs and updates
     * without waiting for updateSettings.
     */
    public static boolean canPullDownToGlobalSearch() {
        if (!isSupportPullDownSearch()) {
            return false;
        }
        checkSupportGlobalSearch(Application.getInstance());
        return canPullDownToGlobalSearch;
    }

    private static void setSlideUpSettingState(int state) {
        PreferenceUtils.putInt(Application.getInstance(), "key_swipe_up_setting_state", state);
    }

    private static boolean isFirstSetGlobalSetting() {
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
        // Only state 2 hides the slide-up entry. States 0 and 1 both show it.
        return getSlideUpSettingState() != 2;
    }

    public static boolean showPullDownInSettings() {
        return PreferenceUtils.getBoolean(Application.getInstance(), "key_pull_down_setting_state", false);
    }

    private static void setShowPullDownInSettings(boolean showPullDownInGlobalSetting) {
        PreferenceUtils.putBoolean(Application.getInstance(), "key_pull_down_setting_state", showPullDownInGlobalSetting);
    }

    private static void checkMinusScreenSupportGlobalSearch(Context context) {
        PackageManager packageManager;
        if (context == null) {
            isMinusScreenSupportGlobalSearch = false;
            return;
        }
        // Resetting before the lookup means a missing package, missing meta-data or an absent key
        // all leave the flag false.
        isMinusScreenSupportGlobalSearch = false;
        try {
            packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.mi.globalminusscreen", 128);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                isMinusScreenSupportGlobalSearch = applicationInfo.metaData.getBoolean("support_global_search", false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // minus screen not installed, stays unsupported
        }
    }

    /**
     * The global browser is checked first. The system browser is checked only when no
     * content-center support has been found yet. Example: with neither package installed, the
     * package stays empty and both flags stay false.
     */
    private static void checkMiBrowserInstalledAndVersion() {
        ApplicationInfo applicationInfo;
        sGlobalBrowserPkg = "";
        Context context = Application.getInstance();
        isInstalledMiBrowser = false;
        isBrowserSupportContentCenter = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo("com.mi.globalbrowser", 128);
            if (applicationInfo != null) {
                sGlobalBrowserPkg = "com.mi.globalbrowser";
                // A browser counts as installed only when its meta-data is present, not merely
                // when the package exists.
                if (applicationInfo.metaData != null) {
                    isInstalledMiBrowser = true;
                    isBrowserSupportContentCenter = applicationInfo.metaData.getBoolean(META_SUPPORT_CONTENT_CENTER_ENABLE, false);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // global browser not installed, fall back to the system browser below
        }
        if (!isBrowserSupportContentCenter) {
            try {
                PackageManager packageManager = context.getPackageManager();
                applicationInfo = packageManager.getApplicationInfo("com.android.browser", 128);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        isInstalledMiBrowser = true;
                        isBrowserSupportContentCenter = applicationInfo.metaData.getBoolean(META_SUPPORT_CONTENT_CENTER_ENABLE, false);
                    }
                    // The system browser becomes the target only if the global browser was not
                    // found.
                    if (TextUtils.isEmpty(sGlobalBrowserPkg)) {
                        sGlobalBrowserPkg = "com.android.browser";
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // system browser not installed
            }
        }
    }

    public static void openGlobalSearch(Launcher launcher, View v) {
        try {
            Intent intent = new Intent("com.android.miui.search");
            intent.setPackage("com.mi.globalminusscreen");
            intent.putExtra("from", "launcher");
            // Launch options come from the view only when one is given. Any failure to start the
            // activity is logged and swallowed.
            if (v != null) {
                Bundle opts = Utilities.getGlobalSearchActivityLaunchOptionsAsBundle(v);
                launcher.startActivity(intent, opts);
            } else {
                launcher.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("InternationalGlobalSearchUtil", "Global search activity not found");
        }
    }

    public static boolean openContentCenterBySlideUp(Launcher launcher) {
        // Refreshes sGlobalBrowserPkg, which openMiBrowser targets, and the minus-screen flag used
        // on the India ROM. Checkbox state 0 opens browser search, list state 1 follows the stored
        // slide-up action, and state 2 falls through to false.
        checkMiBrowserInstalledAndVersion();
        checkMinusScreenSupportGlobalSearch(Application.getInstance());
        if (showSlideUpCheckboxSetting()) {
            if (isInstalledMiBrowser) {
                return openMiBrowser(launcher, "search");
            }
        } else if (showSlideUpListSetting()) {
            String slideAction = LauncherGestureController.getSystemString(launcher, "launcher_slideup_gesture", "no_action");
            if ("no_action".equals(slideAction)) {
                return false;
            }
            // On the India ROM only content_center through the minus screen is handled. Any other
            // action returns false.
            if (isIndiaRom()) {
                if (isMinusScreenSupportGlobalSearch && "content_center".equals(slideAction)) {
                    return openContentCenterByMinusScreen(launcher);
                }
            } else if (isInstalledMiBrowser) {
                // When the guide is pending, the tips are shown with the browser launch as their
                // callback, and the guide is marked shown so it appears only once. True reports
                // the gesture as handled.
                if (needShowSwipeUpDialog()) {
                    Application.getLauncher().showSlideToContentTips(() -> openMiBrowser(launcher, "context"));
                    setSwipeUpDialogShowed();
                    return true;
                }
                return openMiBrowser(launcher, "context");
            }
        }
        return false;
    }

    /**
     * This always returns true. An exception from startActivity reaches the caller, and in that
     * case the gesture is not tracked.
     */
    private static boolean openMiBrowser(Launcher launcher, String target) {
        Intent intent = new Intent("com.android.browser.browser_search");
        intent.setPackage(sGlobalBrowserPkg);
        intent.putExtra("from", "launcher");
        intent.putExtra("target", target);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launcher.startActivity(intent);
        AnalyticalDataCollector.trackVerticalGesture(true);
        return true;
    }

    private static boolean openContentCenterByMinusScreen(Launcher launcher) {
        // No package is set, so the target activity is resolved from the URI scheme alone.
        Uri normalScheme = Uri.parse("widget_assistant://com.mi.globalminusscreen/page/news");
        Intent intent = new Intent();
        intent.putExtra("from", "launcher");
        intent.putExtra("target", "content");
        intent.setData(normalScheme);
        launcher.startActivity(intent);
        return true;
    }

    public static void updateSettings(String pkgName) {
        // Only the two browser packages and the minus-screen package are handled, and this path
        // only ever turns features off.
        if ("com.mi.globalbrowser".equals(pkgName) || "com.android.browser".equals(pkgName) || "com.mi.globalminusscreen".equals(pkgName)) {
            checkMiBrowserInstalledAndVersion();
            if (isSupportPullDownSearch() && !TextUtils.isEmpty(pkgName)) {
                Application context = Application.getInstance();
                boolean isIndiaRom = isIndiaRom();
                if (!isIndiaRom && ("com.mi.globalbrowser".equals(pkgName) || "com.android.browser".equals(pkgName))) {
                    // Nothing changes when the checkbox form is in use or the slide-up entry is
                    // already hidden.
                    if (showSlideUpCheckboxSetting() || !isShowSlideUpInSettings()) {
                        return;
                    }
                    String slideUpAction = LauncherGestureController.getSystemString(context, "launcher_slideup_gesture", "");
                    if (isBrowserSupportContentCenter) {
                        return;
                    }
                    // When the browser no longer advertises a content center, a content_center
                    // slide-up reverts to no_action and the entry is hidden with state 2.
                    if ("content_center".equals(slideUpAction)) {
                        LauncherGestureController.putSystemString(context, "launcher_slideup_gesture", "no_action");
                    }
                    setSlideUpSettingState(2);
                } else if ("com.mi.globalminusscreen".equals(pkgName)) {
                    if (!showPullDownInSettings()) {
                        return;
                    }
                    // Refreshes isMinusScreenSupportGlobalSearch, which the next check reads.
                    checkSupportGlobalSearch(context);
                    if (isMinusScreenSupportGlobalSearch) {
                        return;
                    }
                    // When the minus screen has lost support, the pull-down gesture reverts to the
                    // notification bar and its settings entry is hidden.
                    if ("pull_down_global_search".equals(LauncherGestureController.getSystemString(context, "launcher_pulldown_gesture", ""))) {
                        LauncherGestureController.putSystemString(context, "launcher_pulldown_gesture", "notification_bar");
                    }
                    setShowPullDownInSettings(false);
                    // On the India ROM the slide-up content center goes through the minus screen,
                    // so it is turned off and hidden as well.
                    if (isIndiaRom) {
                        LauncherGestureController.putSystemString(context, "launcher_slideup_gesture", "no_action");
                        setSlideUpSettingState(2);
                    }
                }
            }
        }
    }

    private static boolean isIndiaRom() {
        // The property defaults to global when unset, so an unset value counts as non-India.
        return "in".equalsIgnoreCase(SystemProperties.get("ro.miui.build.region", "global"));
    }

    private static int getLastLauncherVersionCode() {
        return PreferenceUtils.getInt(Application.getInstance(), "key_last_launcher_version", 0);
    }

    private static void saveLastLauncherVersionCode(int versionCode) {
        PreferenceUtils.putInt(Application.getInstance(), "key_last_launcher_version", versionCode);
    }

    public static void setOldUserPullUpToSearch(boolean isOldUserPullUpToSearch) {
        // Must be called before initSlideUpDownGestureSetting to affect the slide-up choice, as
        // init does.
        InternationalGlobalSearchUtil.isOldUserPullUpToSearch = isOldUserPullUpToSearch;
    }
}
