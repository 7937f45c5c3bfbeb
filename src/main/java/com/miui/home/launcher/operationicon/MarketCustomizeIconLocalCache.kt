/*
 * Keeps one CustomIconParams per package name in memory, backed by a private SharedPreferences
 * file that maps package name to the params' JSON. ensureInit loads the map from that file once,
 * and every accessor except save calls it first. registerCustomizeIcon keeps a stored entry with
 * the same id, otherwise replaces and persists it, then rechecks whether the deep link resolves.
 * remove changes only memory until saveToLocal rewrites the whole file from the map.
 */
package com.miui.home.launcher.operationicon

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.miui.home.launcher.Application
import java.util.concurrent.ConcurrentHashMap

class MarketCustomizeIconLocalCache {

    private val sharePreference = Application.getInstance().getSharedPreferences(
        "market_customize_icon", Context.MODE_PRIVATE
    )

    private val validDeppLinkMap: MutableMap<String, CustomIconParams> = ConcurrentHashMap()

    private var init = false;

    /**
     * Synchronized so concurrent first calls load the file once. Entries whose JSON does not parse
     * are skipped.
     */
    @Synchronized
    private fun ensureInit() {
        if (init) {
            return
        }
        sharePreference.all.forEach { (pkg, data) ->
            val strategy = CustomIconParams.createFromJSON(data as String)
            strategy?.let {
                validDeppLinkMap[pkg] = strategy
            }
        }
        init = true
    }

    fun registerCustomizeIcon(registered: CustomIconParams) {
        ensureInit()
        val origin = validDeppLinkMap[registered.packageName]
        val current: CustomIconParams
        // A matching id keeps the stored object and so preserves its isDeeplinkLaunched flag. A
        // different id replaces the package's entry.
        if (origin != null && (registered.id == origin.id)) {
            current = origin
        } else {
            validDeppLinkMap.put(registered.packageName, registered)
            current = registered
            save(current)
        }
        updateDeeplinkStatus(current)
    }

    /**
     * Availability is recomputed on each register. The link counts only if a resolving activity is
     * enabled, belongs to the campaign's package, and is exported or belongs to this app's own
     * package.
     */
    private fun updateDeeplinkStatus(strategy: CustomIconParams) {
        val deepLinkIntent: Intent? = strategy.createLaunchIntent()
        var available = false
        if (deepLinkIntent != null) {
            val resolveInfos = Application.getInstance().packageManager
                .queryIntentActivities(deepLinkIntent, 0)
            for (info in resolveInfos) {
                val activityInfo = info.activityInfo
                if (activityInfo != null &&
                    activityInfo.enabled
                    && (activityInfo.exported || TextUtils.equals(
                        activityInfo.packageName,
                        Application.getInstance().packageName
                    ))
                    && TextUtils.equals(info.activityInfo.packageName, strategy.packageName)
                ) {
                    available = true
                }
            }
        }
        strategy.isDeeplinkAvailable = available

    }

    /**
     * Writes through to memory and preferences without ensureInit, so a save before the first load
     * is merged in when the file is read.
     */
    fun save(strategy: CustomIconParams) {
        validDeppLinkMap[strategy.packageName] = strategy
        sharePreference.edit().putString(strategy.packageName, strategy.toJSONString())
            .apply()
    }

    operator fun get(packageName: String): CustomIconParams? {
        ensureInit()
        return validDeppLinkMap[packageName]
    }

    /**
     * Returns a snapshot list, so later map changes do not show in it.
     */
    val all: List<CustomIconParams>
        get() {
            ensureInit()
            val result: MutableList<CustomIconParams> = ArrayList()
            for ((packageName, value) in validDeppLinkMap) {
                result.add(value)
            }
            return result
        }

    fun remove(packageName: String) {
        ensureInit()
        validDeppLinkMap.remove(packageName)
    }

    fun saveToLocal() {
        ensureInit()
        val editor = sharePreference.edit()
        // The file is cleared first so packages removed from the map disappear from disk as well.
        editor.clear()
        validDeppLinkMap.forEach { (key, value) ->
            editor.putString(key, value.toJSONString())
        }
        editor.apply()
    }


}
