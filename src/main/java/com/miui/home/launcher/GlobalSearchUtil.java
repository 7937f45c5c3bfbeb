/*
 * Keeps global-search gesture settings and a cached flag saying whether pull-down opens global
 * search. init first turns a slide-up gesture set to global search into no action. On supported
 * devices it then runs a one-time migration that may switch the pull-down gesture to global
 * search, with different rules for new and upgrading users. sIsNewUser is read only inside that
 * migration, so setIsLauncherNewUser affects it only when called before init. After any write,
 * init refreshes the cached pull-down flag.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.search.SearchOverlayUtil;
import com.miui.home.settings.LauncherGestureController;

import miui.os.Build;

public class GlobalSearchUtil {
    private static final Context mApplicationContext = Application.getInstance();
    private static boolean sIsPullDownGestureGlobalSearch = false;

    private static boolean sIsNewUser = false;

    public static void init() {
        updateslideUpGestureGlobalSearch();
        if (!isSupportPullDownSearch()) {
            return;
        }
        // The preference flag limits the migration to one run; flip devices skip it and never set
        // the flag, so they are checked again at each init.
        if (!PreferenceUtils.getBoolean(mApplicationContext, "key_has_set_default_pull_to_search", false) && !DeviceConfig.isFlip()) {
            // 仅执行一次：将下拉手势默认切换为全局搜索
            Log.d("GlobalSearchUtil","准备执行强制逻辑sIsNewUser："+sIsNewUser);
            String slideUpGesture = LauncherGestureController.getSlideUpGesture(mApplicationContext);
            // New users are switched whenever slide-up is not global search, and get no tip.
            if (sIsNewUser) {
                if (!"global_search".equals(slideUpGesture)) {
                    LauncherGestureController.putSystemString(mApplicationContext, "launcher_pulldown_gesture", "pull_down_global_search");
                    Log.d("GlobalSearchUtil", "新用户被强切");
                }
            } else {
                // Upgrading users are switched only when not in elderly mode, no pull-down value
                // is stored yet, the default pull-down is notifications and slide-up is not global
                // search.
                boolean IsNotElderlyMode = !LauncherModeController.isElderlyManMode();
                boolean IsNotSetPullDown = TextUtils.isEmpty(LauncherGestureController.getSystemString(mApplicationContext, "launcher_pulldown_gesture", ""));
                boolean defaultNotification = LauncherGestureController.defaultPullDownIsNotification();
                boolean notSlideUpSearch = !"global_search".equals(slideUpGesture);//上滑不是全局搜索
                Log.d("GlobalSearchUtil","升级用户是否可以被强切 notElderlyMode:"+IsNotElderlyMode
                        +" notSetPullDownValue:"+IsNotSetPullDown
                        +" defaultNotification:"+defaultNotification
                        +" notSlideUpSearch:"+notSlideUpSearch);
                if (IsNotElderlyMode && IsNotSetPullDown && defaultNotification && notSlideUpSearch) {
                    LauncherGestureController.putSystemString(mApplicationContext, "launcher_pulldown_gesture", "pull_down_global_search");
                    // Only switched upgrading users are flagged to see the pull-to-search tip.
                    setShowPullToSearchTips(true);
                }
            }
            // Set after either branch, even when nothing was switched, so the migration does not
            // run again.
            PreferenceUtils.putBoolean(mApplicationContext, "key_has_set_default_pull_to_search", true);
        }
        // Re-reads the gesture so the cached flag reflects a value the migration may have just
        // written.
        updatePullDownGestureGlobalSearch();
        SearchOverlayUtil.setIsSupportkeepAliveToSetting();
    }

    public static boolean isShowPullToSearchTips() {
        return PreferenceUtils.getBoolean(mApplicationContext, "key_show_pull_to_search_tips", false);
    }

    public static void setShowPullToSearchTips(boolean isShow){
        PreferenceUtils.putBoolean(mApplicationContext, "key_show_pull_to_search_tips", isShow);
    }

    public static boolean isSupportPullDownSearch() {
        return !Build.IS_INTERNATIONAL_BUILD && !DeviceTypeUtils.isFoldDevice() && !DeviceTypeUtils.isPadDevice();
    }

    public static void updatePullDownGestureGlobalSearch() {
        final String pullDownGesture = LauncherGestureController.getPullDownGesture(Application.getInstance());
        // Only an exact "pull_down_global_search" value counts; callers must re-run this after the
        // gesture changes, or isPullDownGestureGlobalSearch returns a stale value.
        sIsPullDownGestureGlobalSearch = "pull_down_global_search".equals(pullDownGesture);
    }

    public static boolean isPullDownGestureGlobalSearch() {
        return sIsPullDownGestureGlobalSearch;
    }

    public static void updateslideUpGestureGlobalSearch(){
        Context mApplicationContext = GlobalSearchUtil.mApplicationContext;
        // When no value is stored, the current launcher mode supplies the default slide-up
        // gesture.
        String slideUpGesture = LauncherGestureController.getSystemString(mApplicationContext, "launcher_slideup_gesture",
                LauncherModeController.getCurrentMode().getSlideUpGesture(mApplicationContext));

        if ("global_search".equals(slideUpGesture)) {
            Log.d("GlobalSearchUtil", "updateslideUpGestureGlobalSearch: KEY_GLOBAL_SEARCH");
            LauncherGestureController.putSystemString(mApplicationContext, "launcher_slideup_gesture", "no_action");
        }
    }

    public static void setIsLauncherNewUser(boolean isNewUser) {
        // International builds ignore the call, leaving sIsNewUser false.
        if(Build.IS_INTERNATIONAL_BUILD) {
            return;
        }
        sIsNewUser = isNewUser;
    }

    public static boolean isSupportKeepSearchAlive() {
        return SearchOverlayUtil.isSupportKeepSearchAlive();
    }
}
