/*
 * Gathers typed read and write helpers over system, secure, global and cloud settings, device
 * feature flags and system properties, plus the key strings the launcher uses with them. Most
 * methods pass straight through to MiuiSettings, Settings, FeatureParser or SystemProperties with
 * the caller's default. A few build on each other: getAccessibilityDisplaySize reads through
 * getIntFromSystem, and the overlay setters write through putIntToSystem. Values written through
 * the settings providers can be read by other processes under the same key, so the key strings
 * must stay unchanged. Most per-user calls pass -2, the platform's id for the current user; one
 * overload uses this process's own user instead.
 */
package com.miui.launcher.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Process;
import android.provider.MiuiSettings;
import android.provider.Settings;

import miui.util.FeatureParser;

public class MiuiSettingsUtils {
    public static final String CURRENT_LIVE_WALLPAPER_PACKAGENAME = "current_live_wallpaper_packagename";
    public static final String DEFAULT_APP_DELETE_SOUND_IS_ON = "default_app_delete_sound_is_on";
    public static final String FORCE_FSG_NAV_BAR = "force_fsg_nav_bar";
    public static final String FORCE_IMMERSIVE_NAV_BAR = "force_immersive_nav_bar";
    public static final String FSG_CLOUD_DATA_KEY = "ykrq";
    public static final String FSG_KEY_NO_BACK = "no_back_gesture_only";
    public static final String FSG_KEY_NO_BACK_AND_HOME = "no_back_and_home";
    public static final String FSG_KEY_NO_HOME = "no_home_gesture_only";
    public static final String IS_DEFAULT_ICON = "is_default_icon";
    public static final String KEY_GESTURE_HOME_ANIMATOR = "gesture_home_animator";
    public static final String KEY_LAUNCHER_SEARCH_ICON_STATUS = "launcher_search_icon_status";
    public static final String KEY_LOCK_SCREEN_MODE = "lock_screen_mode";
    public static final String KEY_MIUI_MOD_ICON_ENABLE = "key_miui_mod_icon_enable";
    /**
     * Same key that getSystemAnimationStatus and getSystemAnimationObserverUri spell out inline.
     */
    public static final String KEY_SYSTEM_ANIMATION_STATUS = "animate_settings_status";
    public static final String LAUNCHER_APP_DELETE_SOUND_EFFECT = "launcher_app_delete_sound_effect";
    public static final String LAUNCHER_STATE = "launcher_state";
    /**
     * Read by getAccessibilityDisplaySize with a default of 1.
     */
    public static final String KEY_SCREEN_ZOOM_LEVEL = "key_screen_zoom_level";
    public static final String NEW_HOME_OVERLAY_SCENE_IS_USER_ACTION_UP = "new_home_overlay_scene_is_user_action_up";
    public static final String OVERLAY_SCENE_IS_OPEN_WINDOW = "overlay_scene_is_open_window";
    public static final String OVERLAY_SCENE_IS_USER_ACTION_UP = "overlay_scene_is_user_action_up";
    public static final String OVERLAY_SCENE_SHOULD_LAUNCH_NEW_HOME = "overlay_scene_should_launch_new_home";
    public static final String LOCK_WALLPAPER_PROVIDER_AUTHORITY = "lock_wallpaper_provider_authority";
    public static final String MIUI_HOME_ENABLE_AUTO_FILL_EMPTY_CELLS = "miui_home_enable_auto_fill_empty_cells";
    public static final String MIUI_HOME_LOCK_SCREEN_CELLS = "miui_home_lock_screen_cells";
    public static final String MIUI_HOME_NO_WORD_MODEL = "miui_home_no_word_model";
    public static final String MIUI_HOME_SCREEN_CELLS_SIZE = "miui_home_screen_cells_size";
    public static final String MIUI_RECENTS_SHOW_MEM_INFO = "miui_recents_show_mem_info";
    public static final String MIUI_RECENTS_SHOW_RECOMMEND = "miui_recents_show_recommend";
    public static final String POWERMODE_SUPERSAVE_OPEN = "power_supersave_mode_open";
    public static final String PRE_KEY_HOME_SCREEN_SEARCH_BAR_ANALY_TEST_CODE = "key_home_screen_search_bar_analy_test_code";
    public static final String PRE_KEY_HOME_SCREEN_SEARCH_BAR_CLICK_TARGET = "key_home_screen_search_bar_click_target";
    public static final String PRE_KEY_HOME_SCREEN_SEARCH_BAR_ENGINE_CHAIN_RESOURCE = "key_home_screen_search_bar_engine_chain_resource";
    public static final String PRE_KEY_HOME_SCREEN_SEARCH_BAR_SHOW_INITIATE = "key_home_screen_search_bar_show_initiate";
    public static final String PRE_KEY_HOME_SCREEN_SEARCH_BAR_TEST_CODE = "key_home_screen_search_bar_test_code";
    public static final String SHOW_GESTURE_APPSWITCH_FEATURE = "show_gesture_appswitch_feature";
    public static final String USE_LAUNCHER_RECENTS_AND_FULLSCREEN_GESTURE = "use_gesture_version_three";
    /**
     * Parsed once when the class is loaded and shared by all callers.
     */
    public static final Uri URI_CLOUD_ALL_DATA_NOTIFY = Uri.parse("content://com.android.settings.cloud.CloudSettings/cloud_all_data/notify");

    /**
     * The three cloud getters differ only in value type; each hands moduleName, key and the
     * default to MiuiSettings.SettingsCloudData.
     */
    public static boolean getCloudDataBoolean(ContentResolver cr, String moduleName, String key, boolean defValue) {
        return MiuiSettings.SettingsCloudData.getCloudDataBoolean(cr, moduleName, key, defValue);
    }

    public static long getCloudDataLong(ContentResolver cr, String moduleName, String key, long defValue) {
        return MiuiSettings.SettingsCloudData.getCloudDataLong(cr, moduleName, key, defValue);
    }

    public static String getCloudDataString(ContentResolver cr, String moduleName, String key, String defValue) {
        return MiuiSettings.SettingsCloudData.getCloudDataString(cr, moduleName, key, defValue);
    }

    /**
     * No default is passed here, so the result for an unset key is whatever
     * MiuiSettings.Global.getBoolean gives.
     */
    public static boolean getGlobalBoolean(ContentResolver cr, String key) {
        return MiuiSettings.Global.getBoolean(cr, key);
    }

    /**
     * The put helpers return the boolean result of the settings provider call.
     */
    public static boolean putStringToSystem(ContentResolver cr, String name, String value) {
        return MiuiSettings.System.putString(cr, name, value);
    }

    public static boolean putBooleanToSystem(ContentResolver cr, String name, boolean value) {
        return MiuiSettings.System.putBoolean(cr, name, value);
    }

    public static boolean putBooleanToGlobal(ContentResolver cr, String name, boolean value) {
        return MiuiSettings.Global.putBoolean(cr, name, value);
    }

    public static boolean isEnabledForceTouch(Context context) {
        return MiuiSettings.ForceTouch.isEnabled(context);
    }

    public static boolean getBooleanFromSystem(ContentResolver cr, String key, boolean def) {
        return MiuiSettings.System.getBoolean(cr, key, def);
    }

    public static String getStringFromSystem(ContentResolver cr, String key) {
        return MiuiSettings.System.getString(cr, key);
    }

    /**
     * FeatureParser lookups take the fallback as given; getSystemAnimationStatus also reads a
     * FeatureParser flag directly.
     */
    public static boolean getBooleanFromFeatureParse(String key, boolean defaultValue) {
        return FeatureParser.getBoolean(key, defaultValue);
    }

    public static float getFloatFromFeatureParse(String key, float defaultValue) {
        return FeatureParser.getFloat(key, defaultValue);
    }

    /**
     * Uses the SystemProperties class visible in this package, while
     * getBooleanFromSystemProperties calls android.os.SystemProperties by its full name.
     */
    public static int getIntFromSystemProperties(String key, int defaultValue) {
        return SystemProperties.getInt(key, defaultValue);
    }

    public static String getStringFromSystemProperites(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    public static boolean getBooleanFromSystemProperties(String key, boolean defaultValue) {
        return android.os.SystemProperties.getBoolean(key, defaultValue);
    }

    /**
     * Writes for -2, the current foreground user, rather than for the calling process's user.
     */
    public static void putBooleanToCurrentUser(ContentResolver resolver, String name, boolean val) {
        MiuiSettings.System.putBooleanForUser(resolver, name, val, -2);
    }

    /**
     * Falls back to false when the setting is unset for the current user.
     */
    public static boolean getBooleanFromCurrentUser(ContentResolver resolver, String name) {
        return MiuiSettings.System.getBooleanForUser(resolver, name, false, -2);
    }

    public static boolean getBooleanFromCurrentUser(ContentResolver resolver, String name, boolean fallback) {
        // Unlike the two-argument overload, this resolves the user from the calling process's
        // UserHandle instead of passing -2.
        int restoredUserId = LauncherUtils.getUserId(Process.myUserHandle());
        return MiuiSettings.System.getBooleanForUser(resolver, name, fallback, restoredUserId);
    }

    /**
     * Uses the standard Settings tables directly, not MiuiSettings.
     */
    public static boolean putIntToSystem(ContentResolver resolver, String key, int value) {
        return Settings.System.putInt(resolver, key, value);
    }

    public static boolean putIntToSecure(ContentResolver resolver, String name, int value) {
        return Settings.Secure.putInt(resolver, name, value);
    }

    /** Whether full screen gestures stand in for the navigation bar. */
    public static boolean isFullScreenGestureMode(Context context) {
        // Read through getGlobalBoolean on force_fsg_nav_bar, with no explicit default.
        return getGlobalBoolean(context.getContentResolver(), FORCE_FSG_NAV_BAR);
    }

    /** Whether the user keeps the font at its normal size. */
    public static boolean isDefaultFontScale(Context context) {
        // Exact float compare: a scale of 1.15 or 0.9 both count as non-default.
        return context.getResources().getConfiguration().fontScale == 1.0f;
    }

    public static int getIntFromSystem(ContentResolver resolver, String key, int def) {
        return Settings.System.getInt(resolver, key, def);
    }

    public static boolean putStringToSecure(ContentResolver resolver, String name, String value) {
        return Settings.Secure.putString(resolver, name, value);
    }

    /**
     * The display size level chosen in accessibility (key_screen_zoom_level): 0 small, 1 normal
     * (also when unset), 2 large.
     */
    public static int getAccessibilityDisplaySize(ContentResolver resolver) {
        return getIntFromSystem(resolver, KEY_SCREEN_ZOOM_LEVEL, 1);
    }

    /** Publishes whether the finger has lifted (1) during the search overlay transition. */
    public static void setOverlaySceneIsUserActionUp(Context context, int value) {
        // Any int is stored as given; nothing limits it to 0 or 1.
        putIntToSystem(context.getContentResolver(), OVERLAY_SCENE_IS_USER_ACTION_UP, value);
    }

    /** Publishes whether the search overlay transition opens its window (1) or not (0). */
    public static void setOverlaySceneIsOpenWindow(Context context, int value) {
        putIntToSystem(context.getContentResolver(), OVERLAY_SCENE_IS_OPEN_WINDOW, value);
    }

    /** Publishes whether the finger has lifted (1) during the feed overlay transition. */
    public static void setNewHomeOverlaySceneIsUserActionUp(Context context, int value) {
        putIntToSystem(context.getContentResolver(), NEW_HOME_OVERLAY_SCENE_IS_USER_ACTION_UP, value);
    }

    /** Publishes whether the feed overlay transition should launch (1) or not (0). */
    public static void setOverlaySceneShouldLaunchNewHome(Context context, int value) {
        putIntToSystem(context.getContentResolver(), OVERLAY_SCENE_SHOULD_LAUNCH_NEW_HOME, value);
    }

    /**
     * Status 0 means open, so a stored 1 reports closed. Example: with defaultValue true and
     * nothing stored, the flag falls back to false, the default status is 0, and this returns
     * true.
     */
    public static boolean isSystemAnimationOpen(Context context, boolean defaultValue) {
        return getSystemAnimationStatus(context, defaultValue) == 0;
    }

    public static int getSystemAnimationStatus(Context context, boolean defaultValue) {
        // The default status comes from the default_close_unlock_animator feature flag, which
        // itself defaults to the inverse of defaultValue; flag true gives 1 and false gives 0. A
        // stored animate_settings_status always wins over this default.
        return Settings.System.getInt(context.getContentResolver(), "animate_settings_status", FeatureParser.getBoolean("default_close_unlock_animator", !defaultValue) ? 1 : 0);
    }

    public static Uri getSystemAnimationObserverUri() {
        // A ContentObserver registered on this URI is told when the value behind
        // getSystemAnimationStatus changes.
        return Settings.System.getUriFor("animate_settings_status");
    }

    public static void setSearchBarClickTarget(Context context, String target) {
        Settings.System.putString(context.getContentResolver(), PRE_KEY_HOME_SCREEN_SEARCH_BAR_CLICK_TARGET, target);
    }

    public static boolean getSearchBarShowInitiate(Context context) {
        // Only a stored value of exactly 1 counts; unset gives 0 and false, and 2 also gives
        // false.
        return Settings.System.getInt(context.getContentResolver(), PRE_KEY_HOME_SCREEN_SEARCH_BAR_SHOW_INITIATE, 0) == 1;
    }

    public static void setSearchBarTestCode(Context context, String testcode) {
        Settings.System.putString(context.getContentResolver(), PRE_KEY_HOME_SCREEN_SEARCH_BAR_TEST_CODE, testcode);
    }

    public static void setSearchBarAnalyTestCode(Context context, String analyTestCode) {
        Settings.System.putString(context.getContentResolver(), PRE_KEY_HOME_SCREEN_SEARCH_BAR_ANALY_TEST_CODE, analyTestCode);
    }

    public static String getSearchBarEngineResource(Context context) {
        // Returns null when nothing is stored under the key.
        return Settings.System.getString(context.getContentResolver(), PRE_KEY_HOME_SCREEN_SEARCH_BAR_ENGINE_CHAIN_RESOURCE);
    }

    public static boolean isDeleteSoundEffectEnable(Context context) {
        // Stays true if the system resource cannot be found or read, so the sound defaults to on.
        boolean defValue = true;
        try {
            // Looks up the bool resource default_app_delete_sound_is_on in the android.miui
            // package of the system resources.
            int id = Resources.getSystem().getIdentifier(DEFAULT_APP_DELETE_SOUND_IS_ON, "bool", "android.miui");
            defValue = Resources.getSystem().getBoolean(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A value stored for the current user (-2) overrides the resource default.
        return MiuiSettings.System.getBooleanForUser(context.getContentResolver(), LAUNCHER_APP_DELETE_SOUND_EFFECT, defValue, -2);
    }
}
