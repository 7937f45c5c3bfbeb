/*
 * A singleton implementing the launcher decouple helper interface. Most of its members do nothing,
 * and the search bar check returns true. Its main work is migrateData, which copies two stored
 * booleans from the default shared preferences into the all-apps setting helper.
 */
package com.miui.home

import androidx.preference.PreferenceManager

import com.miui.home.common.StorageContextGetter
import com.miui.home.data.IAppInfo
import com.miui.home.launcher.AppInfo
import com.miui.home.launcher.Application
import com.miui.home.launcher.BaseLauncher
import com.miui.home.launcher.allapps.AlphabeticalAppsList
import com.miui.home.launcher.allapps.settings.AllAppsSettingHelper
import com.miui.home.settings.MiuiHomeSettings
import com.miui.home.temp_business_api.ILauncherDecoupleHelper

object LauncherDecoupleHelper : ILauncherDecoupleHelper {
    override fun setIsHideApp(info: IAppInfo, isHide: Boolean) {}

    /**
     * Each read builds a new MiuiHomeSettings, so no two callers share one instance.
     */
    val settingFragment: MiuiHomeSettings
        get() = MiuiHomeSettings()

    fun setAppListFilter(list: AlphabeticalAppsList) {}
    fun filterHideApps(list: MutableList<AppInfo>) {}

    fun handleActivityResult(requestCode: Int) {}

    fun onAppsChanged(removedPackages: List<AppInfo>) {}

    fun migrateData() {
        val context = Application.getInstance().baseContext
        // Reads the default shared preferences of the storage context derived from the
        // application's base context.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
            StorageContextGetter.getContext(context)
        )

        // Copies only a key that is present, so when the key is absent the helper keeps its
        // current setting instead of being set to false.
        if (sharedPreferences.contains("all_apps_color_filter_switch")) {
            val isOpen: Boolean = sharedPreferences.getBoolean("all_apps_color_filter_switch", false)
            AllAppsSettingHelper.getInstance().setColorSearchEnabled(isOpen)
        }

        // Follows the same rule for the color group animation flag.
        if (sharedPreferences.contains("key_color_group_anim_open")) {
            val isOpen: Boolean = sharedPreferences.getBoolean("key_color_group_anim_open", false)
            AllAppsSettingHelper.getInstance().setColorAnimEnabled(isOpen)
        }
    }

    /**
     * Returns true for every launcher passed in.
     */
    fun isShowSearchBar(launcher: BaseLauncher): Boolean {
        return true
    }
}
