/*
 * Supplies the launcher's settings entries to system settings search through a read-only
 * ContentProvider. query builds a MatrixCursor laid out by SearchContract and adds one row for
 * each entry that the current build, device type and feature flags allow. Every add helper ends in
 * addSearchItem, which fills in the title, a slash-joined breadcrumb from getSettingsSummary, the
 * intent action, a shared icon and semicolon-separated keywords. The write methods do nothing.
 * sendBroadcastForUpdateSearchResult notifies the settings app's update receiver from a background
 * thread.
 */
package com.miui.home.settings;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mi.appfinder.launcher.globalsearch.FinderGlobalSearchUtil;
import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.HyperOsVersionUtils;
import com.miui.home.common.utils.StatusBarUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.ApplicationConfig;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.GlobalSearchUtil;
import com.miui.home.launcher.InternationalContentCenter;
import com.miui.home.launcher.LauncherAssistantCompat;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.overlay.feed.FeedUtils;
import com.miui.home.launcher.search.SearchEdgeLayout;
import com.miui.home.launcher.util.noword.NoWordSettingHelperKt;
import com.miui.home.recents.FsGestureAssistEnableHelper;
import com.miui.home.recents.gesture.NavShortcutCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import miui.os.Build;

import miuix.device.DeviceUtils;

public class BaseSettingsSearchProvider extends ContentProvider {
    /**
     * Does no setup here. query reads the context, resources and every flag on each call, so the
     * rows follow the device's current settings and mode.
     */
    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection,
                        String selection, String[] selectionArgs,
                        String sortOrder) {
        // A process started only for this query has no launcher yet to have loaded the mode.
        if (LauncherModeController.getCurrentMode() == null) {
            LauncherModeController.enableAndResetCache();
        }
        // In elderly mode the provider offers no rows and returns null rather than an empty
        // cursor, so callers must handle null.
        if (LauncherModeController.isElderlyManMode()) {
            return null;
        }
        // The column order comes from SEARCH_RESULT_COLUMNS. addSearchItem fills five columns by
        // name, and MatrixCursor leaves the others null.
        MatrixCursor cursor = new MatrixCursor(SearchContract.SEARCH_RESULT_COLUMNS);
        Context context = getContext();
        Resources resources = context.getResources();
        // Synonym keywords are given only when the default locale is exactly zh-CN. Any other
        // locale, including other Chinese variants, gets an empty keyword string.
        boolean isSimplifiedChinese = Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE);

        // International builds add the assistant switch row only when the minus-screen-only flag
        // in LauncherAssistantCompat is set. Other builds add the open-assistant row only on
        // non-pad devices with a left-to-right layout and the assistant app installed.
        if (Build.IS_INTERNATIONAL_BUILD) {
            if (LauncherAssistantCompat.ONLY_USE_GOOGLE_MINUS_SCREEN) {
                addMiuiHomeSettingsSearchItem(cursor, resources.getString(R.string.switch_personal_assistant_google), "");
            }
        } else if (!DeviceTypeUtils.isPadDevice()
                && context.getResources().getConfiguration().getLayoutDirection() != View.LAYOUT_DIRECTION_RTL
                && ApplicationConfig.isAssistantInstalled()) {
            // The two assistant rows differ only in title. Under zh-CN both carry the same synonym
            // string.
            if (MiuiHomeSettings.isPersonalAssistantSimplified()) {
                addMiuiHomeSettingsSearchItem(cursor, resources.getString(R.string.new_open_personal_assistant_settings_simplified), isSimplifiedChinese ? resources.getString(R.string.open_personal_assistant_title_synonyms) : "");
            } else {
                addMiuiHomeSettingsSearchItem(cursor, resources.getString(R.string.open_personal_assistant_title), isSimplifiedChinese ? resources.getString(R.string.open_personal_assistant_title_synonyms) : "");
            }
        }
        addMiuiHomeSettingsSearchItem(cursor, resources.getString(R.string.menu_auto_fill_of_uninstall), "");
        addMiuiHomeSettingsSearchItem(cursor, resources.getString(R.string.lock_screen_cells_title), "");
        // The screen grid row is skipped on foldables, while the lock-layout row above it is
        // always added.
        if (!DeviceTypeUtils.isFoldDevice()) {
            addMiuiHomeSettingsSearchItem(cursor, resources.getString(R.string.screen_cells_config_title), "");
        }
        if (DeviceLevelUtils.supportSetAnimationRate()) {
            addMiuiHomeSettingsSearchItem(cursor, resources.getString(R.string.animation_rate_title), "");
        }

        // On lite devices the memory-info row points at the main home settings screen. On others
        // it points at the recents layout style action, which also gives it the recents layout
        // breadcrumb.
        if (DeviceUtils.isMiuiLiteV2()) {
            addMiuiHomeSettingsSearchItem(cursor, resources.getString(R.string.show_mem_info_title), "");
        } else {
            addSearchItem(cursor, resources.getString(R.string.show_mem_info_title), "com.miui.home.recents.task_stack_view_layout_style", "");
        }
        if (NoWordSettingHelperKt.isNoWordAvailable()) {
            addMiuiHomeSettingsSearchItem(cursor, resources.getString(R.string.menu_no_word), "");
        }
        addSearchItem(cursor, resources.getString(R.string.all_apps_setting_title), "com.miui.home.action.ALL_APPS_SETTINGS", "");
        // MiuiHomeSettings supplies the blur action string, which also serves as the summary key.
        // Only the two privacy actions listed in getSettingsSummary produce the three-level
        // breadcrumb. A null action means no row is added.
        String privacyThumbnailBlurAction = MiuiHomeSettings.getPrivacyThumbnailBlurAction(context);
        if (!DeviceUtils.isMiuiLiteV2() && privacyThumbnailBlurAction != null) {
            addSearchItem(cursor, resources.getString(R.string.privacy_thumbnail_blur_title), privacyThumbnailBlurAction, "");
        }
        // Navigation rows are added only when this preference is shown in system settings. They
        // all share the navigation action, so each summary reads home screen / navigation type.
        if (DeviceConfig.isShowSystemNavTypePreferenceInMiuiSettings(context)) {
            addNavBarTypeSettingsSearchItem(cursor, resources.getString(R.string.navigation_type_title), isSimplifiedChinese ? getNavigationTypeTitleSearchWords(resources) : "");
            addNavBarTypeSettingsSearchItem(cursor, resources.getString(R.string.navigation_type_full_screen), "");
            addNavBarTypeSettingsSearchItem(cursor, resources.getString(R.string.navigation_type_virtual_key), "");

            // When gesture navigation is forced, only gesture-related rows are listed. Otherwise
            // the button-related rows are listed.
            if (StatusBarUtils.isForceFSGNavBar(context)) {
                if (RecentsAndFSGestureUtils.IS_SUPPORT_HIDE_GESTURE_LINE) {
                    addNavBarTypeSettingsSearchItem(cursor, resources.getString(R.string.fsg_mistake_touch_title), "");
                    addNavBarTypeSettingsSearchItem(cursor, resources.getString(R.string.navigation_guide_hide_gesture_line_title), "");
                }
                if (DeviceConfigs.IS_KDDI_BUILD && FsGestureAssistEnableHelper.getInstance().isSupportGoogleAssist()) {
                    addNavBarTypeSettingsSearchItem(cursor, resources.getString(R.string.fsg_assist_enable_title), "");
                }
            } else {
                addNavBarTypeSettingsSearchItem(cursor, resources.getString(R.string.switch_screen_button_order), "");
                // The key shortcut row is listed only when the nav shortcut feature is not shown.
                if (!NavShortcutCompat.INSTANCE.isShowNavShortcutFeature()) {
                    addSearchItem(cursor, resources.getString(R.string.key_shortcut_settings_title), "com.miui.home.action.navigation_bar_type_settings", "");
                }
                addSearchItem(cursor, resources.getString(R.string.auto_disable_screenbuttons_title), "com.miui.home.action.navigation_bar_type_settings", "");
                if (DeviceTypeUtils.IS_FOLD_DEVICE) {
                    addNavBarTypeSettingsSearchItem(cursor, resources.getString(R.string.navigation_position_title), "");
                }
            }
        }
        // Lite devices get none of these three recents layout rows, just as they get no blur row.
        if (!DeviceUtils.isMiuiLiteV2()) {
            addRecentLayoutStyleSettingsSearchItem(cursor, resources.getString(R.string.recents_layout_style));
            addRecentLayoutStyleSettingsSearchItem(cursor, resources.getString(R.string.recents_layout_style_vertical));
            addRecentLayoutStyleSettingsSearchItem(cursor, resources.getString(R.string.recents_layout_style_horizontal));

        }
        if (LauncherAssistantCompat.CAN_SWITCH_MINUS_SCREEN) {
            addSearchItem(cursor, resources.getString(R.string.home_switch_personal_assistant), "com.miui.home.action.LAUNCHER_PERSONAL_ASSISTANT_SETTING", "");
        }

        if (FeedUtils.isSupportSetting(getContext())) {
            addMiuiHomeSettingsSearchItem(cursor, resources.getString(R.string.home_gesture_content_center_settings), "");
        }

        // The slide-up row appears only outside drawer mode, and only when neither the build check
        // nor Utilities removes that setting.
        if (!BuildConfigUtils.isPocoLauncher() && !LauncherModeController.isDrawerMode() && !Utilities.isRemoveLauncherSlideUpSetting()) {
            addMiuiHomeSettingsSearchItem(cursor, resources.getString(R.string.launcher_slide_up_title), "");
        }

        if (InternationalContentCenter.showSlideUpCheckboxSetting()
                && SearchEdgeLayout.showCheckSlidingSetting()
                && !LauncherModeController.isDrawerMode()) {
            addMiuiHomeSettingsSearchItem(cursor, resources.getString(R.string.launcher_sliding_up_gesture), "");
        }

        // Either pull-down search check on its own is enough to list the pull-down row.
        if (GlobalSearchUtil.isSupportPullDownSearch() || FinderGlobalSearchUtil.canPullDownToGlobalSearch()) {
            addMiuiHomeSettingsSearchItem(cursor, resources.getString(R.string.launcher_pull_down_title), "");
        }

        // Each layout mode row opens the all-apps settings action. The third one is skipped when
        // easy mode is removed on this device.
        addSearchItem(cursor, resources.getString(R.string.all_apps_setting_classic_title), "com.miui.home.action.ALL_APPS_SETTINGS", "");
        addSearchItem(cursor, resources.getString(R.string.all_apps_setting_drawer_title), "com.miui.home.action.ALL_APPS_SETTINGS", "");

        if (!DeviceConfig.isNeedRemoveEasyMode(context)) {
            addSearchItem(cursor, resources.getString(R.string.all_apps_setting_jeejen_title), "com.miui.home.action.ALL_APPS_SETTINGS", "");
        }

        addMiuiHomeSettingsSearchItem(cursor, resources.getString(R.string.gesture_tap_lock), "");

        // The search settings row goes last and may add nothing. Rows appear in the cursor in the
        // order these calls run.
        addSearchSettingsSearchItem(cursor, resources);
        return cursor;
    }

    /**
     * Builds the navigation synonym string and appends the shortcut words after a semicolon when
     * they are supported. For example, base A with extra B gives A;B. It is called only under
     * zh-CN.
     */
    private String getNavigationTypeTitleSearchWords(Resources resources) {
        StringBuilder sb = new StringBuilder(resources.getString(R.string.navigation_type_title_search_words));
        if (NavShortcutCompat.INSTANCE.isSupportNavShortcutSettingsInCNRom()) {
            sb.append(";").append(resources.getString(R.string.gesture_navigation_shortcut_settings_search_words));
        }
        return sb.toString();
    }

    /**
     * Adds one search-settings row, or nothing when the search bar setting is hidden or the system
     * is below OS3. The keywords are four fixed synonyms plus up to two optional ones, joined with
     * semicolons. With both options on, the list has six entries and five separators.
     */
    private static void addSearchSettingsSearchItem(MatrixCursor cursor, Resources resources) {
        if (SearchBarConfig.isHideSearchBarSetting()) {
            return;
        }
        if (HyperOsVersionUtils.ATLEAST_OS3) {
            List synonyms = new ArrayList(6);
            synonyms.add(resources.getString(R.string.search_settings_title_synonyms_home_search));
            synonyms.add(resources.getString(R.string.search_settings_title_synonyms_search));
            synonyms.add(resources.getString(R.string.search_settings_title_synonyms_system_search));
            synonyms.add(resources.getString(R.string.search_settings_title_synonyms_search_bar));
            if (DeviceConfigs.isSupportSuperXiaoai()) {
                synonyms.add(resources.getString(R.string.search_settings_title_synonyms_ask_xiao_ai));
            }
            if (FinderGlobalSearchUtil.canPullDownToGlobalSearch()) {
                synonyms.add(resources.getString(R.string.search_settings_title_synonyms_compact_search));
            }

            String synonymsStr = String.join(";", synonyms);
            addSearchItem(cursor, resources.getString(R.string.search_settings_title), "com.miui.home.action.SEARCH_SETTINGS", synonymsStr);
        }
    }

    /**
     * Fixes the recents layout action, and with it the summary, and always passes empty keywords.
     */
    private static void addRecentLayoutStyleSettingsSearchItem(MatrixCursor cursor, String title) {
        addSearchItem(cursor, title, "com.miui.home.recents.task_stack_view_layout_style", "");
    }

    /**
     * Fixes the navigation action, so every row from here gets the home screen / navigation type
     * summary.
     */
    private static void addNavBarTypeSettingsSearchItem(MatrixCursor cursor, String title, String keywords) {
        addSearchItem(cursor, title, "com.miui.home.action.navigation_bar_type_settings", keywords);
    }

    /**
     * Builds one row. The action string goes into INTENT_ACTION and also selects the summary in
     * getSettingsSummary. The icon is the shared home settings drawable, and any column not filled
     * stays null.
     */
    protected static void addSearchItem(MatrixCursor cursor, String title, String intentTargetClass, String keywords) {
        cursor.newRow()
                .add(SearchContract.Columns.TITLE, title)
                .add(SearchContract.Columns.SUMMARY_ON, getSettingsSummary(intentTargetClass, title))
                .add(SearchContract.Columns.INTENT_ACTION, intentTargetClass)
                .add(SearchContract.Columns.ICON_RES_ID, R.drawable.ic_miui_home_settings)
                .add(SearchContract.Columns.KEYWORDS, keywords);
    }

    /**
     * Rows for the main home settings screen. That action falls to the default case, so the
     * summary is just the home screen title.
     */
    protected static void addMiuiHomeSettingsSearchItem(MatrixCursor cursor, String title, String keywords) {
        addSearchItem(cursor, title, "com.miui.home.Setting", keywords);
    }

    /**
     * Maps an action to a breadcrumb under the home screen title. With title T: ALL_APPS_SETTINGS
     * gives home/T; a recents layout row gives home/recents layout style whatever T is; a privacy
     * blur action gives home/recents layout style/T; any unlisted action gives home alone.
     * Resources come from the Application instance, not from the provider context.
     */
    private static String getSettingsSummary(String targetClassName, String title) {
        Resources resources = Application.getInstance().getResources();
        String desktopTitle = resources.getString(R.string.home_screen);
        switch (targetClassName) {
            case "com.miui.home.action.ICON_CUSTOMIZE":
            case "com.miui.home.action.LAUNCHER_PERSONAL_ASSISTANT_SETTING":
            case "com.miui.home.action.ALL_APPS_SETTINGS":
            case "com.miui.home.action.SEARCH_SETTINGS":
                return desktopTitle + "/" + title;
            case "com.miui.home.recents.task_stack_view_layout_style":
                return desktopTitle + "/" + resources.getString(R.string.recents_layout_style);
            case "com.miui.home.action.navigation_bar_type_settings":
                return desktopTitle + "/" + resources.getString(R.string.navigation_type_title);
            case "com.android.settings.action.PRIVACY_THUMBNAIL_BLUR_SETTING":
            case "com.miui.securitycenter.action.PRIVACY_THUMBNAIL_BLUR_SETTING":
                return desktopTitle + "/" + resources.getString(R.string.recents_layout_style) + "/" + title;
            default:
                return desktopTitle;
        }
    }

    /**
     * The provider only answers queries. It reports no MIME type, inserts return no uri, and
     * deletes and updates report zero rows changed.
     */
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    /**
     * Column layout shared by the cursor and its rows. The array order fixes each column's index
     * in the result.
     */
    static class SearchContract {
        static final String[] SEARCH_RESULT_COLUMNS = new String[]{
                Columns.TITLE,                      //标题
                Columns.SUMMARY_ON,                 //摘要
                Columns.SUMMARY_OFF,
                Columns.KEYWORDS,                   //关键字
                Columns.ICON_RES_ID,                //icon
                Columns.INTENT_ACTION,              //跳转action
                Columns.INTENT_TARGET_PACKAGE,      //包名
                Columns.INTENT_TARGET_CLASS,
                Columns.URI_STRING,
                Columns.EXTRAS,
                Columns.OTHER
        };

        /**
         * Column names of a search result row.
         */
        static class Columns {

            /**
             * String
             */
            public static final String TITLE = "title";
            /**
             * String
             */
            public static final String SUMMARY_ON = "summaryOn";
            /**
             * String
             */
            public static final String SUMMARY_OFF = "summaryOff";
            /**
             * String
             */
            public static final String KEYWORDS = "keywords";
            /**
             * Resource id in its package
             */
            public static final String ICON_RES_ID = "iconResId";
            /**
             * String
             */
            public static final String INTENT_ACTION = "intentAction";
            /**
             * String
             */
            public static final String INTENT_TARGET_PACKAGE = "intentTargetPackage";
            /**
             * String
             */
            public static final String INTENT_TARGET_CLASS = "intentTargetClass";
            /**
             * String
             */
            public static final String URI_STRING = "uriString";
            /**
             * extra data
             */
            public static final String EXTRAS = "extras";
            /**
             * The field for other information.
             */
            public static final String OTHER = "other";
        }
    }

    /**
     * The send is posted to BackgroundThread, so it runs later and the caller does not wait. The
     * explicit component means only the settings update receiver gets the broadcast. The lambda
     * holds the given context until it runs.
     */
    public static void sendBroadcastForUpdateSearchResult(Context context) {
        BackgroundThread.post(() -> {
            Intent intent = new Intent("miui.intent.action.SEPARATE_APP_SEARCH_RESULT_UPDATE");
            ComponentName componentName = new ComponentName("com.android.settings", "com.android.settings.search.provider.UpdateReceiver");
            intent.setComponent(componentName);
            context.sendBroadcast(intent);
            Log.d("BaseSettingsSearchProvider", "sendBroadcastForUpdateSearchResult");
        });
    }
}
