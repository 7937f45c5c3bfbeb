/*
 * Stores the all-apps drawer settings in the "allapps" preference file and gives out one shared
 * instance through getInstance. Each getter reads one key and falls back to a default when the key
 * is absent. Each setter writes that key back. Whenever a stored value changes,
 * onSharedPreferenceChanged posts an AllAppsSettingChangeMessage with the changed key on the event
 * bus.
 */
package com.miui.home.launcher.allapps.settings;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mi.globallauncher.manager.BranchInterface;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.allapps.AllAppsColorMode;
import com.miui.home.common.BaseSharePreference;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.common.messages.AllAppsSettingChangeMessage;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.Locale;

public class AllAppsSettingHelper extends BaseSharePreference {

    private AllAppsSettingHelper() {
        super("allapps");
        registerOnSharedPreferenceChangeListener();
    }

    public static AllAppsSettingHelper getInstance() {
        return AllAppsSettingHelper.Holder.sInstance;
    }

    /**
     * Runs for every key changed in this preference file, including writes from the setters below;
     * the message names the key so subscribers can ignore unrelated settings.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        AsyncTaskExecutorHelper.getEventBus().post(new AllAppsSettingChangeMessage(key));
    }

    /**
     * Matches the stored string against the enum constant names. A missing value, or one that
     * names no constant, gives SYSTEM when the device supports dark mode and LIGHT otherwise.
     */
    public AllAppsColorMode getSavedColorMode() {
        String colorModeName = getString("color_mode", null);
        if (TextUtils.equals(colorModeName, AllAppsColorMode.LIGHT.name())) {
            return AllAppsColorMode.LIGHT;
        } else if (TextUtils.equals(colorModeName, AllAppsColorMode.DARK.name())) {
            return AllAppsColorMode.DARK;
        } else if (TextUtils.equals(colorModeName, AllAppsColorMode.SYSTEM.name())) {
            return AllAppsColorMode.SYSTEM;
        } else {
            return DeviceConfig.supportDarkMode() ? AllAppsColorMode.SYSTEM : AllAppsColorMode.LIGHT;
        }
    }

    public void setColorMode(String name) {
        putString("color_mode", name);
    }

    /**
     * Defaults to fully opaque and clamps the stored value into 0..255, because the setter stores
     * any int; a stored 300 reads back as 255 and -5 as 0.
     */
    public int getBackgroundAlpha() {
        return Utilities.boundToRange(getInt("background_alpha", 255), 0, 255);
    }

    public void setBackgroundAlpha(int alpha) {
        putInt("background_alpha", alpha);
    }

    public boolean isRecommendAppsEnable() {
        return getBoolean("recommend_app_enable", true);
    }

    public void setRecommendAppsEnable(boolean enable) {
        putBoolean("recommend_app_enable", enable);
    }

    /**
     * Defaults to on only when the default locale equals Locale.SIMPLIFIED_CHINESE; every other
     * locale starts with it off.
     */
    public boolean isLetterFastScrollerEnable() {
        return getBoolean("letter_fast_scroller_enable",
                Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE));
    }

    public void setLetterFastScrollerEnable(boolean enable) {
        putBoolean("letter_fast_scroller_enable", enable);
    }

    public boolean isAppCategoryEnable() {
        return getBoolean("app_category_enable", true);
    }

    public void setAppCategoryEnable(boolean enable) {
        putBoolean("app_category_enable", enable);
    }

    /**
     * Defaults to on only when the branch settings do not auto-add shortcuts themselves and this
     * is not an IS_SB_BUILD build.
     */
    public boolean isAutoAddNewAppShortcut() {
        return getBoolean("auto_add_app_shortcut",
                !BranchInterface.getBranchSettingManager().branchAutoAddAppShortcut() && !DeviceConfig.IS_SB_BUILD);
    }

    public void setAutoAddNewAppShortcut(boolean enable) {
        putBoolean("auto_add_app_shortcut", enable);
    }

    public boolean isColorSearchEnabled() {
        return getBoolean("all_apps_color_filter_switch", false);
    }

    public void setColorSearchEnabled(boolean enable) {
        putBoolean("all_apps_color_filter_switch", enable);
    }

    public boolean isColorAnimEnabled() {
        return getBoolean("key_color_group_anim_open", false);
    }

    public void setColorAnimEnabled(boolean enable) {
        putBoolean("key_color_group_anim_open", enable);
    }

    /**
     * The JVM initialises Holder on the first getInstance call, so the single instance and the
     * listener registration in its constructor happen lazily and once.
     */
    private static class Holder {
        private static AllAppsSettingHelper sInstance = new AllAppsSettingHelper();
    }
}
