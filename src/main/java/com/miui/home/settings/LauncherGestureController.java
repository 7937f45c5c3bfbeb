/*
 * Resolves the launcher's pull-down and slide-up gesture settings and turns them into checks,
 * label resource ids and actions. The gesture strings come from the mode returned by
 * LauncherModeController.getCurrentMode(). The instance getters pass Application.getInstance() as
 * the Context, while the static ones take any Context. The predicates compare those strings with
 * fixed keys such as "content_center" or "global_search". Raw values are stored in Settings.System
 * under keys built by formatKey, and an installing flag lives in PreferenceUtils; the held
 * Launcher is used only by onPullDownAction.
 */
package com.miui.home.settings;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.R;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.GlobalSearchUtil;
import com.miui.home.launcher.InternationalGlobalSearchUtil;
import com.miui.home.launcher.ApplicationConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.common.PreferenceUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.search.SearchOverlayUtil;
import com.miui.launcher.utils.LauncherUtils;

import miui.os.Build;

public class LauncherGestureController {
    private final Launcher mLauncher;

    public LauncherGestureController(Launcher launcher) {
        mLauncher = launcher;
    }

    public String getPullDownGesture() {
        return getPullDownGesture(Application.getInstance());
    }

    public String getSlideUpGesture() {
        return getSlideUpGesture(Application.getInstance());
    }

    public static String getPullDownGesture(Context ctx) {
        return LauncherModeController.getCurrentMode().getPullDownGesture(ctx);
    }

    public static String getSlideUpGesture(Context ctx) {
        return LauncherModeController.getCurrentMode().getSlideUpGesture(ctx);
    }

    /**
     * Returns defVal when ctx is null, or when the stored value is missing or empty, so an empty
     * string is never handed back. Otherwise it returns the value stored under the prefixed key.
     */
    public static String getSystemString(Context ctx, String key, String defVal) {
        String val = defVal;
        if(ctx != null) {
            val = Settings.System.getString(ctx.getContentResolver(), formatKey(key));
            if (TextUtils.isEmpty(val)) {
                val = defVal;
            }
        }
        return val;
    }

    /**
     * Does nothing without a Context. A value stored as empty reads back as the caller's default
     * through getSystemString.
     */
    public static void putSystemString(Context ctx, String key, String val) {
        if (ctx != null) {
            Settings.System.putString(ctx.getContentResolver(), formatKey(key), val);
        }
    }

    /**
     * Puts the key after a fixed package-style prefix. Both getSystemString and putSystemString go
     * through this method, so reads and writes always use the same stored key.
     */
    public static String formatKey(String key) {
        return String.format("com.miui.home.preferences.%s", key);
    }

    public boolean isSlideUpContentCenter() {
        return "content_center".equals(getSlideUpGesture());
    }

    public boolean isPullDownSearch() {
        return "pull_down_global_search".equals(getPullDownGesture());
    }

    public boolean slideUpIsSearch() {
        return "global_search".equals(getSlideUpGesture());
    }


    /**
     * Reads the gesture once per call. A value that matches no case passes through the switch with
     * only the debug log above. For global search, this method only records the event.
     */
    public void onPullDownAction() {
        String gestureAction = getPullDownGesture();
        Log.d("GestureController", "onAction key=" + gestureAction);
        switch (gestureAction) {
            case "pull_down_global_search":
                AnalyticalDataCollector.trackVerticalGesture(true);
                break;
            case "notification_bar":
                LauncherUtils.expandStatusBar(mLauncher);
                // Posting defers the touch cancel to a later pass of the view's message queue
                // instead of running it inside this call.
                mLauncher.getShortcutMenuLayer().post(() -> Utilities.cancelTouchEvent(mLauncher.getShortcutMenuLayer()));
                AnalyticalDataCollector.trackVerticalGesture(false);
                break;
            case "no_action":
                Log.i("GestureController", "KEY_NO_ACTION");
                break;
        }
    }

    /**
     * Any value other than "no_action" or "global_search" falls to the content center summary,
     * including an unknown one. So the settings list always gets some label.
     */
    public static int getSlideUpValue(Context context) {
        switch (getSlideUpGesture(context)){
            case "no_action":
                return R.string.miui_home_settings_gesture_no_action_summary;
            case "global_search":
                return R.string.miui_home_settings_gesture_search_summary;
            case "content_center":
            default:
                return R.string.miui_home_settings_gesture_content_center_summary;
        }
    }


    /**
     * The label of the current pull down gesture as the settings list shows it: global search
     * (global shelf on international builds) or the notification bar.
     */
    public static int getPullDownValue(Context context) {
        if ("pull_down_global_search".equals(getPullDownGesture(context))) {
            return Build.IS_INTERNATIONAL_BUILD ? R.string.home_gesture_global_shelf : R.string.home_gesture_global_search;
        }
        return R.string.home_gesture_notification_and_control_center;
    }

    /**
     * Delegates to the current mode, so the answer can change when the launcher mode changes.
     */
    public static boolean defaultPullDownIsNotification() {
        return LauncherModeController.getCurrentMode().defaultPullDownIsNotification();
    }

    /**
     * Pulling down opens the search overlay when the device supports pull down search, the
     * gesture is set to global search and search supports the overlay.
     */
    public boolean isSupportOverlayPullDownOpenSearch() {
        return GlobalSearchUtil.isSupportPullDownSearch() && GlobalSearchUtil.isPullDownGestureGlobalSearch()
                && SearchOverlayUtil.isOldVersionSupportOverlay();
    }

    /**
     * Same idea as the overlay check above, but uses InternationalGlobalSearchUtil and has no
     * overlay version condition.
     */
    public boolean isSupportOverlayPullDownOpenInternationalSearch() {
        return InternationalGlobalSearchUtil.isSupportPullDownSearch() && InternationalGlobalSearchUtil.isPullDownGestureGlobalSearch();
    }

    /**
     * Shared base of the two home feed checks below. It requires the feed to be installed,
     * slide-up set to "content_center" and desktop mode.
     */
    private boolean isSupportShowHomeFeed() {
        return ApplicationConfig.isFeedInstalled() && isSlideUpContentCenter() && LauncherModeController.isDesktopMode();
    }

    /**
     * Needs a decoupled feed with neither overlay support nor a loaded feed module.
     * isSupportSlideOpenHomeFeed requires a non-decoupled feed, so the two are never both true.
     * Both can be false, for example when the feed is decoupled and supports the overlay.
     */
    public boolean isSupportGestureOpenHomeFeed() {
        return isSupportShowHomeFeed() && ApplicationConfig.isFeedSupportDecouple()
                && !ApplicationConfig.isFeedSupportOverlay() && !ApplicationConfig.isFeedModuleLoaded();
    }

    public boolean isSupportSlideOpenHomeFeed() {
        return isSupportShowHomeFeed() && (!ApplicationConfig.isFeedSupportDecouple() && (ApplicationConfig.isFeedSupportOverlay() || ApplicationConfig.isFeedModuleLoaded()));
    }


    /**
     * Reads false until putSlideUpAppInstalling stores true under "slideup_app_installing".
     */
    public static boolean isSlideUpAppInstalling() {
        return PreferenceUtils.getInstance().getBoolean("slideup_app_installing", false);
    }

    public static void putSlideUpAppInstalling(boolean isInstalling) {
        PreferenceUtils.getInstance().putBoolean("slideup_app_installing", isInstalling);
    }
}
