/*
 * Caches one CustomIconParams per package name in memory, backed by a private SharedPreferences
 * file whose values are each record's JSON form. The map loads lazily on first access through the
 * synchronized ensureInit, which every public method except save calls first.
 * registerCustomizeIcon stores a record when its id is new for the package, then checks whether
 * its deep link resolves. remove changes memory only, and saveToLocal rewrites the whole file from
 * the map.
 */
package com.miui.home.icon

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import com.miui.home.common.ContextProvider

import java.util.concurrent.ConcurrentHashMap

class MarketCustomizeIconLocalCache {
    private val sharePreference: SharedPreferences = ContextProvider.appContext
        .getSharedPreferences("market_customize_icon", Context.MODE_PRIVATE)
    /**
     * Keyed by package name, matching the preference keys; it is a concurrent map, so several
     * threads can read and write it.
     */
    private val validDeppLinkMap: MutableMap<String, CustomIconParams> = ConcurrentHashMap()
    private var init = false

    @Synchronized
    private fun ensureInit() {
        if (init) {
            return
        }
        // Entries whose JSON does not parse are skipped, and each loaded record gets a fresh
        // localAppVersion from createFromJSON.
        val all = sharePreference.all
        for (entry in all.entries) {
            val jsonString = entry.value as String
            val params = CustomIconParams.createFromJSON(jsonString)
            if (params != null) {
                validDeppLinkMap[entry.key] = params
            }
        }
        init = true
    }

    fun registerCustomizeIcon(icon: CustomIconParams) {
        ensureInit()
        var iconParams = validDeppLinkMap[icon.packageName]
        // A record with the same id keeps the stored instance, so its fields are not overwritten;
        // only a new or different id replaces and persists it.
        if (iconParams == null || icon.id != iconParams.id) {
            iconParams = icon
            validDeppLinkMap[icon.packageName] = icon
            save(icon)
        }
        // Runs in both cases, so availability is refreshed on every registration.
        updateDeeplinkStatus(iconParams)
    }

    private fun updateDeeplinkStatus(params: CustomIconParams) {
        val intent = params.createLaunchIntent()
        var valid = false
        intent?.apply {
            val resolveInfoList = ContextProvider.appContext.packageManager
                .queryIntentActivities(this, 0)
            for (resolveInfo in resolveInfoList) {
                val activityInfo = resolveInfo.activityInfo
                // A match needs an enabled activity that is exported or belongs to this app and
                // that sits in the record's own package. One match is enough; a null intent leaves
                // the result false.
                if (activityInfo != null && activityInfo.enabled && (activityInfo.exported
                            || TextUtils.equals(activityInfo.packageName, ContextProvider.appContext.packageName))
                    && TextUtils.equals(resolveInfo.activityInfo.packageName, params.packageName)) {
                    valid = true
                }
            }
        }
        params.isDeeplinkAvailable = valid
    }

    fun save(params: CustomIconParams) {
        validDeppLinkMap[params.packageName] = params
        // apply writes asynchronously. This method skips ensureInit.
        sharePreference.edit().putString(params.packageName, params.toJSONString()).apply()
    }

    fun get(key: String): CustomIconParams? {
        ensureInit()
        return validDeppLinkMap[key]
    }

    val all: List<CustomIconParams>
        get() {
            ensureInit()
            // Returns a copy, so callers cannot change the map through it.
            val all: MutableList<CustomIconParams> = ArrayList()
            for (entry in validDeppLinkMap.entries) {
                all.add(entry.value)
            }
            return all
        }

    fun remove(packageName: String) {
        ensureInit()
        // The stored preference stays until saveToLocal runs.
        validDeppLinkMap.remove(packageName)
    }

    fun saveToLocal() {
        ensureInit()
        val edit = sharePreference.edit()
        // Clearing first drops preference entries for packages already removed from the map.
        edit.clear()
        for (entry in validDeppLinkMap.entries) {
            edit.putString(entry.key, entry.value.toJSONString())
        }
        edit.apply()
    }
}
