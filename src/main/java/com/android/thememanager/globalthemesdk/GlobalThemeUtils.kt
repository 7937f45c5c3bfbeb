/*
 * Decides whether themes are disabled for the device's customized region. It matches a
 * comma-separated list from the theme manager app's metadata against a system property that it
 * reads by reflection. If either value is unavailable, it defers to ThemeManagerHelper.
 */
package com.android.thememanager.globalthemesdk

import android.content.Context
import android.content.pm.PackageManager
import miui.theme.ThemeManagerHelper

class GlobalThemeUtils {
    companion object {
        fun needDisableTheme(context: Context): Boolean {
            var disableThemeRegion: CharSequence? = null
            var currentRegion: String? = null
            try {
                val applicationInfo = context.packageManager.getApplicationInfo("com.android.thememanager", PackageManager.GET_META_DATA)
                if (applicationInfo.metaData != null) {
                    disableThemeRegion = applicationInfo.metaData.getString("theme_disable_custom_region")
                }
                currentRegion = systemPropertiesGet("ro.miui.customized.region", "")
            } catch (ignore: PackageManager.NameNotFoundException) {
            }
            // currentRegion is null only if the metadata lookup threw, because systemPropertiesGet
            // returns the default on failure.
            return if (disableThemeRegion != null && currentRegion != null) {
                // An empty list or an empty region counts as not disabled, without the fallback.
                if (disableThemeRegion.isEmpty() || currentRegion.isEmpty()) {
                    false
                } else {
                    // Entries are trimmed, so "a, b" matches region "b", and the comparison is
                    // exact and case-sensitive.
                    val disableThemeRegions = disableThemeRegion.split(",").map { it.trim() }
                    disableThemeRegions.contains(currentRegion)
                }
            } else {
                ThemeManagerHelper.needDisableTheme(context)
            }
        }

        fun systemPropertiesGet(key: String, def: String): String {
            var value = def
            try {
                val clazz = Class.forName("android.os.SystemProperties")
                val method = clazz.getMethod("get", *arrayOf<Class<*>>(String::class.java, String::class.java))
                // Any reflection failure, including a non-String result, leaves the default in
                // place.
                value = method.invoke(null, *arrayOf<Any?>(key, def)) as String
            } catch (ignore: Exception) {
            }
            return value
        }
    }
}
