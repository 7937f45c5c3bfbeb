/*
 * Decides what a home-screen swipe down does, global search or the notification bar, and whether
 * the settings item for that choice is shown. Flags are kept in SearchConfig, and the gesture is
 * applied through the IFinderGlobalSearch given to init. init must run first, since getInterface
 * throws until then. When the finder package's metadata declares a config level of 1 or more, a
 * content provider is asked on the IO pool and its Bundle is applied. Otherwise, or if that call
 * throws, local defaults are derived from package metadata and device traits. Static caches are
 * filled lazily and cleared by updateSettings and updatePullDownGestureGlobalSearch.
 */
package com.mi.appfinder.launcher.globalsearch;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.mi.appfinder.launcher.FinderContentProviderHelper;
import com.mi.appfinder.launcher.FinderController;
import com.mi.appfinder.launcher.storage.preference.HomePreference;
import com.mi.appfinder.launcher.storage.preference.SearchConfig;
import com.mi.appfinder.launcher.thread.GlobalExecutors;
import com.mi.appfinder.launcher.utils.AppInfoUtils;
import com.mi.appfinder.launcher.utils.SystemPropertyUtils;

import miuix.device.DeviceUtils;

public class FinderGlobalSearchUtil {
    public static final String PRE_KEY_OPEN_FROM_HOME_DOWN_OVERLAY = "key_open_from_home_down_overlay";
    public static final String GLOBAL_SEARCH_ACTION = "com.android.miui.search";

    public static final String META_SUPPORT_GLOBAL_SEARCH_ENABLE = "support_global_search";
    public static final String META_SUPPORT_GLOBAL_SEARCH_CONFIG = "app.finder.ui.global.search.config";
    /**
     * Tri-state cache values: -1 means not yet computed, so the lazy getters below query again.
     */
    public static final int STATUS_DEFAULT = -1;
    public static final int STATUS_ENABLE = 1;
    public static final int STATUS_DISABLE = 0;

    /**
     * Int form of booleans in the provider's result Bundle. -1 is the fallback for a missing key
     * and causes that key to be ignored.
     */
    public static final int RESULT_DEFAULT = -1;
    public static final int RESULT_TRUE = 1;
    public static final int RESULT_FALSE = 0;

    /**
     * Refreshed from the finder package's metadata by checkFinderSupportGlobalSearch.
     * showPullDownInSettings builds its default from the current value, so refresh this before
     * reading that setting.
     */
    private static boolean isFinderSupportGlobalSearch = false;
    private static boolean canPullDownToGlobalSearch = false;
    private static int mFinderSupportGlobalSearchConfig = STATUS_DEFAULT;
    /**
     * Only set for the com.mi.appfinder package. For any other package it stays -1, and overlay
     * support reads as false.
     */
    private static int mFinderSupportOverlay = STATUS_DEFAULT;
    /**
     * Cached gesture state, cleared by updatePullDownGestureGlobalSearch.
     */
    private static int mPullDownGestureGlobalSearch = STATUS_DEFAULT;

    private static IFinderGlobalSearch mFinderGlobalSearch;

    private static final String TAG = "FinderGlobalSearchUtil";

    private static final String KEY_SUPPORT_OVERLAY = "supportOverlay";
    private static final int CLOSE_FROM_HOME_DOWN_OVERLAY = 0;  // 关闭
    private static final int OPEN_FROM_HOME_DOWN_OVERLAY = 1;   // 开启

    /**
     * Null means Settings.System has not been read yet.
     */
    private static Boolean sIsSupportOpenFromHomeDownOverlay = null;

    public static IFinderGlobalSearch getInterface() {
        if (mFinderGlobalSearch == null) {
            throw new RuntimeException("FinderInterface not init, please call init() first");
        }
        return mFinderGlobalSearch;
    }

    public static void init(String packageName, IFinderGlobalSearch iFinderGlobalSearch) {
        mFinderGlobalSearch = iFinderGlobalSearch;
        // need to sync search config preference before set any preference's just copy them from home preference
        HomePreference.migrateHomePreference(packageName);

        // isHomeUpgrade stores the new version as a side effect, so it reports true only once per
        // version. The result is captured here and passed into both the background task and the
        // fallback.
        final boolean homeUpgrade = isHomeUpgrade();
        Log.d(TAG, "init: Upgrade: " + homeUpgrade);
        // Runs before either branch, so the gesture starts as notification_bar. In the default
        // path, initSlideDownGestureSetting may later switch it to global search.
        if (homeUpgrade && isFirstSetPullDownSetting()) {
            Log.d(TAG, "set notification bar when first set pull down setting");
            getInterface().setLauncherPullDownGesture("notification_bar");
        }

        if (isFinderGlobalSearchConfigSupport()) {
            Log.d(TAG, "global search config support");
            // The provider query runs on the IO pool, so its results, and the initByDefault
            // fallback on exception, are applied off the calling thread. init returns before they
            // land.
            GlobalExecutors.THREAD_POOL_IO.execute(()->{
                Bundle bundle = new Bundle();
                bundle.putBoolean("home_upgrade", homeUpgrade);
                bundle.putBoolean("high_end_device",
                        FinderController.getInstance().isHighEndDevice());
                bundle.putBoolean("first_set",
                        isFirstSetPullDownSetting());
                bundle.putBoolean("display_swipe_down_item",
                        showPullDownInSettings());
                try {
                    setGlobalSearchResultsByAppFinder(
                            FinderContentProviderHelper.initGlobalSearchConfig(
                                    FinderController.getInstance().getApplication(), bundle));
                } catch (Exception e) {
                    Log.w(TAG, "get init result via provider exception: ", e);
                    initByDefault(homeUpgrade);
                }
            });
        } else {
            initByDefault(homeUpgrade);
        }
    }

    /**
     * Example: a stored version of 0 and a current version of 500 give true and store 500, so the
     * next call gives false. A current version of 0 or below never counts and writes nothing.
     */
    private static boolean isHomeUpgrade() {
        int versionCode = AppInfoUtils.getHomeVersionCode();
        int prevVersionCode = SearchConfig.getInstance().getInt("key_last_launcher_version", 0);
        if (versionCode > 0 && prevVersionCode != versionCode) {
            SearchConfig.getInstance().putInt("key_last_launcher_version", versionCode);
            return true;
        }
        return false;
    }

    public static boolean isPepDevice() {
        String rsaType = SystemPropertyUtils.getSystemProperty("ro.com.miui.rsa.feature","");
        // A missing property falls back to the high-end flag. Any non-empty value other than tier3
        // yields false.
        return "tier3".equals(rsaType) || (rsaType.isEmpty() && FinderController.getInstance().isHighEndDevice());
    }

    private static void setGlobalSearchResultsByAppFinder(Bundle result) {
        // Each key is optional, and a missing key leaves the matching state untouched.
        if (result == null) {
            Log.d(TAG, "set search finder config returned null");
            return;
        }
        String result_string = result.getString("set_launcher_pull_down_gesture");
        if (!TextUtils.isEmpty(result_string)) {
            // Only the two known gesture values are passed on; any other string is ignored.
            if (result_string.equals("pull_down_global_search") ||
                    result_string.equals("notification_bar")) {
                getInterface().setLauncherPullDownGesture(result_string);
                Log.d(TAG, "set search finder config: pulldown " + result_string);
            }
        }
        int settings_dialog = result.getInt("call_set_swipe_down_in_settings", -1);
        if (settings_dialog == RESULT_FALSE || settings_dialog == RESULT_TRUE) {
            setShowPullDownInSettings(settings_dialog == RESULT_TRUE);
            Log.d(TAG, "set search finder config: displaySettings " + settings_dialog);
        }

        int show_dialog = result.getInt("call_set_swipe_down_dialog", -1);
        // Either 0 or 1 leads to setNeedShowSwipeDownDialog, which can only move the guide state
        // from 0 to 1.
        if (show_dialog == RESULT_FALSE || show_dialog == RESULT_TRUE) {
            setNeedShowSwipeDownDialog();
        }
        int first_set = result.getInt("call_first_set_swipe_down_setting", -1);
        if (first_set == RESULT_FALSE || first_set == RESULT_TRUE) {
            SearchConfig.getInstance().putBoolean("key_is_first_set_swipe_down_search", first_set == RESULT_TRUE);
        }
    }

    /**
     * Slide-down defaults are applied only on an upgrade. The support flags are recomputed on
     * every call, and the gesture cache is cleared so the next read asks the interface again.
     */
    private static void initByDefault(boolean homeUpgrade) {
        Log.d(TAG, "init via default: Upgrade: " + homeUpgrade);
        if (homeUpgrade) {
            initSlideDownGestureSetting();
        }
        checkSupportGlobalSearch(FinderController.getInstance().getApplication());
        updatePullDownGestureGlobalSearch();
    }

    public static void initSlideDownGestureSetting() {
        // Refreshed first because both branches below depend on the metadata flag.
        checkFinderSupportGlobalSearch(FinderController.getInstance().getApplication());
        boolean isFirstSet = isFirstSetPullDownSetting();
        Log.d(TAG,"initSlideDownGestureSetting: first set: " + isFirstSet);
        // 首次设置并且支持finder下拉
        if (isFirstSet && isFinderSupportGlobalSearch) {
            Log.d(TAG,"update pull down config");
            setNeedShowSwipeDownDialog();
            // PEP 设备默认下拉打开通知栏，其他设备默认下拉打开搜索
            String defaultIntent = isPepDevice() ? "notification_bar" : "pull_down_global_search";
            getInterface().setLauncherPullDownGesture(defaultIntent);
            setShowPullDownInSettings(true);
            SearchConfig.getInstance().putBoolean("key_is_first_set_swipe_down_search",false);
        }
        // 非首次设置时，若支持且未显示，则显示下拉设置项
        if (!isFirstSet && isFinderSupportGlobalSearch && !showPullDownInSettings()) {
            Log.d(TAG,"show pull down the other times");
            setShowPullDownInSettings(true);
        }
    }

    /**
     * Guide state in key_pull_down_guide_tips: 0 is not armed, 1 is pending, 2 is shown. Only 1
     * asks for the dialog.
     */
    public static boolean needShowSwipeDownDialog() {
        return SearchConfig.getInstance().getInt("key_pull_down_guide_tips", 0) == 1;
    }

    public static void setSwipeDownDialogShowed() {
        SearchConfig.getInstance().putInt("key_pull_down_guide_tips", 2);
    }

    private static void setNeedShowSwipeDownDialog() {
        // Only 0 moves to 1, so a dialog already shown (2) is never armed again.
        if (SearchConfig.getInstance().getInt("key_pull_down_guide_tips", 0) == 0) {
            SearchConfig.getInstance().putInt("key_pull_down_guide_tips", 1);
        }
    }

    public static boolean isSupportPullDownSearch() {
        return FinderController.getInstance().isInternationalBuild()
                && !FinderController.getInstance().isFold()
                && !FinderController.getInstance().isTablet();
    }

    public static void updatePullDownGestureGlobalSearch() {
        mPullDownGestureGlobalSearch = STATUS_DEFAULT;
    }

    /**
     * Reads the gesture lazily with notification_bar as the default, so an unset gesture counts as
     * disabled. Writes through setLauncherPullDownGesture do not clear this cache;
     * updatePullDownGestureGlobalSearch does.
     */
    public static boolean isPullDownGestureGlobalSearch() {
        if (mPullDownGestureGlobalSearch == STATUS_DEFAULT) {
            mPullDownGestureGlobalSearch = "pull_down_global_search"
                    .equals(getInterface().getLauncherPullDownGesture("notification_bar")) ?
                    STATUS_ENABLE : STATUS_DISABLE;
        }
        return mPullDownGestureGlobalSearch == STATUS_ENABLE;
    }

    private static void checkSupportGlobalSearch(Context context) {
        // Order matters: showPullDownInSettings falls back to isFinderSupportGlobalSearch when its
        // key is unset.
        checkFinderSupportGlobalSearch(context);
        canPullDownToGlobalSearch = isFinderSupportGlobalSearch && showPullDownInSettings();
    }

    public static boolean canPullDownToGlobalSearch() {
        if (!isSupportPullDownSearch()) {
            Log.d(TAG,"canPullDownToGlobalSearch: return false");
            return false;
        } else {
            // Re-reads the package metadata on each call, so the answer follows package changes.
            checkSupportGlobalSearch(FinderController.getInstance().getApplication());
            Log.d(TAG,"canPullDownToGlobalSearch: " + canPullDownToGlobalSearch);
            return canPullDownToGlobalSearch;
        }
    }

    private static boolean isFirstSetPullDownSetting() {
        // Defaults to true until initSlideDownGestureSetting or a provider result stores a value.
        return SearchConfig.getInstance().getBoolean("key_is_first_set_swipe_down_search", true);
    }

    public static boolean showPullDownInSettings() {
        // When the key is unset, the default is true only if this is the first set and support is
        // on; for example, first set without support gives false. Once a value is stored, the
        // stored value wins.
        return SearchConfig.getInstance().getBoolean("key_pull_down_setting_state", isFirstSetPullDownSetting() && isFinderSupportGlobalSearch);
    }

    private static void setShowPullDownInSettings(boolean isDisplay) {
        SearchConfig.getInstance().putBoolean("key_pull_down_setting_state", isDisplay);
        Log.d(TAG, "set Settings SwipeDown_Preference item display: " + isDisplay);
    }

    // 能否识别global search相关字段值
    private static void checkFinderSupportGlobalSearch(Context context) {
        if (context == null) {
            isFinderSupportGlobalSearch = false;
            Log.d(TAG, "set Finder support false for context null");
            return;
        }

        // Reset up front so that a lookup which throws or finds no metadata leaves support off.
        isFinderSupportGlobalSearch = false;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    FinderController.getInstance().getValidPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                isFinderSupportGlobalSearch = ai.metaData.getBoolean(META_SUPPORT_GLOBAL_SEARCH_ENABLE, false);
            }
            Log.d(TAG, "GlobalSearch meta data:" + ai.metaData);
        } catch (PackageManager.NameNotFoundException e) {
            isFinderSupportGlobalSearch = false;
            Log.i(TAG, "GlobalSearch meta data invalid");
        }
    }

    private static boolean isFinderGlobalSearchConfigSupport() {
        // Any level of 1 or above, for example 2, sends init and updateSettings through the
        // provider.
        return getFinderSupportGlobalSearchConfig(FinderController.getInstance().getApplication()) >= STATUS_ENABLE;
    }

    private static int getFinderSupportGlobalSearchConfig(Context context) {
        // With a null context, the cached value is returned as is, possibly -1.
        if (context == null) {
            return mFinderSupportGlobalSearchConfig;
        }

        if (mFinderSupportGlobalSearchConfig == STATUS_DEFAULT) {
            try {
                String packageName = FinderController.getInstance().getValidPackageName();
                ApplicationInfo ai = context.getPackageManager()
                        .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                // A package found without metadata leaves the cache at -1, so the lookup repeats
                // on the next call. A missing key yields 0.
                if (ai != null && ai.metaData != null) {
                    mFinderSupportGlobalSearchConfig = ai.metaData.getInt(META_SUPPORT_GLOBAL_SEARCH_CONFIG, 0);
                    if ("com.mi.appfinder".equals(packageName)) {
                        // overlay support is only read from the app finder package
                        mFinderSupportOverlay = ai.metaData.getBoolean(KEY_SUPPORT_OVERLAY)
                                ? STATUS_ENABLE : STATUS_DISABLE;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                mFinderSupportGlobalSearchConfig = 0;
                mFinderSupportOverlay = STATUS_DISABLE;
                Log.d(TAG, "MinusScreen meta data  do not support finder");
            }
        }

        Log.d(TAG, "MinusScreen meta data finder:" + mFinderSupportGlobalSearchConfig);
        return mFinderSupportGlobalSearchConfig;
    }

    public static Intent getGlobalSearchIntent() {
        // Scoped to the valid finder package, so the action resolves only there. The from extra
        // marks the launcher as the origin.
        Intent globalSearchIntent = new Intent(GLOBAL_SEARCH_ACTION);
        globalSearchIntent.setPackage(FinderController.getInstance().getValidPackageName());
        globalSearchIntent.putExtra("from", "launcher");
        return globalSearchIntent;
    }

    public static void updateSettings(String packageName) {
        if (!FinderController.getInstance().isInternationalBuild()) {
            return;
        }
        // Only these two package names clear the caches. The support check right after repopulates
        // them from fresh metadata.
        if ("com.mi.appfinder".equals(packageName) || "com.mi.globalminusscreen".equals(packageName)) {
            // reset it
            mFinderSupportGlobalSearchConfig = STATUS_DEFAULT;
            mFinderSupportOverlay  = STATUS_DEFAULT;
            if (isFinderGlobalSearchConfigSupport()) {
                GlobalExecutors.THREAD_POOL_IO.execute(()->{
                    Bundle bundle = new Bundle();
                    bundle.putString("package_name", packageName);
                    bundle.putBoolean("support_pull_down",
                            isSupportPullDownSearch());
                    bundle.putBoolean("display_swipe_down_item",
                            showPullDownInSettings());
                    try {
                        setGlobalSearchResultsByAppFinder(
                                FinderContentProviderHelper.updateGlobalSearchConfig(
                                        FinderController.getInstance().getApplication(), bundle));
                    } catch (Exception e) {
                        Log.w(TAG, "get update result via provider exception: ", e);
                        updateSettingsByDefault(packageName);
                    }
                });
            } else {
                updateSettingsByDefault(packageName);
            }
        }
    }

    private static void updateSettingsByDefault(String packageName) {
        Log.d(TAG, "update settings via default: " + packageName);
        if (!isSupportPullDownSearch()) {
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        final Application app = FinderController.getInstance().getApplication();
        String validFinder = FinderController.getInstance().getValidPackageName();
        // Acts only when the changed package is the current finder and the settings item is
        // showing. If that finder no longer declares support_global_search, a gesture set to
        // pull_down_global_search is switched to notification_bar and the item is hidden. Passing
        // "" as the default leaves an unset gesture alone.
        if (validFinder.equals(packageName)) {
            if (!showPullDownInSettings()) {
                return;
            }
            checkSupportGlobalSearch(app);
            if (!isFinderSupportGlobalSearch) {
                if ("pull_down_global_search".equals(getInterface().getLauncherPullDownGesture(""))) {
                    getInterface().setLauncherPullDownGesture("notification_bar");
                }
                setShowPullDownInSettings(false);
            }
        }
    }

    public static boolean isInternationalSearchInstalled() {
        // Reads only the cache: before any lookup (-1) it gives false, and only a level of exactly
        // 1 gives true.
        return mFinderSupportGlobalSearchConfig == STATUS_ENABLE;
    }

    public static boolean isInternationalSearchSupportOverlay(Context context) {
        boolean supportOpenFromHomeDownOverlay = getIsSupportOpenFromHomeDownOverlay(context, false);
        Log.d(TAG, "isSupportOpenFromHomeDownOverlay:" + supportOpenFromHomeDownOverlay);
        // Needs both the overlay metadata flag and the home-down setting.
        return mFinderSupportOverlay == STATUS_ENABLE && supportOpenFromHomeDownOverlay;
    }


    public static boolean getIsSupportOpenFromHomeDownOverlay(Context context, boolean force) {
        // Read once and cached, and force re-reads Settings.System. A missing setting uses the
        // device-tier default, and any stored value other than 1 gives false.
        if (sIsSupportOpenFromHomeDownOverlay == null || force) {
            sIsSupportOpenFromHomeDownOverlay = Settings.System.getInt(context.getContentResolver(), PRE_KEY_OPEN_FROM_HOME_DOWN_OVERLAY,
                        getDefaultSupportOpenFromHomeDownOverlay()) == OPEN_FROM_HOME_DOWN_OVERLAY;
        }
        return sIsSupportOpenFromHomeDownOverlay;
    }

    public static boolean isSupportKeepSearchAlive(Context context) {
        boolean isSupportOverlay = isInternationalSearchSupportOverlay(context);
        boolean isAdvanceDevice = isAdvanceDevice();
        boolean isSupport = isSupportOverlay && isAdvanceDevice;
        Log.d(TAG, "isSupportKeepSearchAlive:" + isSupport
                + " isSupportOverlay:" + isSupportOverlay
                + " isAdvanceDevice:" + isAdvanceDevice);
        return isSupport;
    }

    private static boolean isAdvanceDevice() {
        int level = DeviceUtils.getComputilityLevel();
        // -1 falls back to the high-end flag. Only levels 4, 5 and 6 count, so for example 3 gives
        // false.
        return level == -1
                ? FinderController.getInstance().isHighEndDevice()
                : (level == 6 || level == 5 || level == 4);
    }

    private static int getDefaultSupportOpenFromHomeDownOverlay() {
        // Returns the same 1/0 values the stored setting uses, so a default compares the same way
        // a stored value does.
        if (isAdvanceDevice()) {
            return OPEN_FROM_HOME_DOWN_OVERLAY;
        } else {
            return CLOSE_FROM_HOME_DOWN_OVERLAY;
        }
    }
}
