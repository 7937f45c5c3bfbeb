/*
 * Holds one operation-icon campaign for an app. It carries an id and package name, a deep link
 * with its own active time window, an icon time window, a minimum app version and extra data. Two
 * factories build it, one from a Bundle and one from the JSON written by toJSONString; both reject
 * a missing id or package name and read localAppVersion from the installed app. isDeeplinkValid
 * combines the version check, a non-empty link, the time window and the isDeeplinkAvailable flag,
 * which MarketCustomizeIconLocalCache sets after resolving the intent.
 */
package com.miui.home.launcher.operationicon

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.miui.home.launcher.Application
import com.miui.home.launcher.common.Utilities
import org.json.JSONObject

class CustomIconParams {
    var id: String = ""
    var packageName: String = ""
    var delayDeepLink: String? = null
    var iconId: String? = null
    var operateId: Int = 0
    var iconStartTimestamp: Long = 0
    var iconEndTimestamp: Long = 0

    var dpStartTimestamp: Long = 0
    var dpEndTimestamp: Long = 0


    var ex: String = ""

    var appMinVersion: Long = 0
    var lastExposeTimestamp: Long = 0 //上次曝光时间戳

    //是否已经跳转过
    var isDeeplinkLaunched = false

    var isDeeplinkAvailable = false

    var localAppVersion: Long = 0

    /**
     * Example: version 120 over a minimum of 100, a window of [1000, 2000] and now = 1500 with a
     * non-empty, available link gives true. Equal versions, or now exactly 1000 or 2000, give
     * false because every comparison is strict. The default 0/0 window is always false.
     */
    val isDeeplinkValid: Boolean
        get() {
            val currentTime = System.currentTimeMillis()
            return (localAppVersion > appMinVersion
                    && !TextUtils.isEmpty(delayDeepLink)
                    && currentTime > dpStartTimestamp && currentTime < dpEndTimestamp
                    && isDeeplinkAvailable)
        }

    /**
     * Returns null when there is no link or parsing throws. NEW_TASK lets the intent start from a
     * non-activity context.
     */
    fun createLaunchIntent(): Intent? {
        if (delayDeepLink != null) {
            return try {
                val intent = Intent.parseUri(delayDeepLink, Intent.URI_INTENT_SCHEME)
                intent.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_NEW_TASK
                intent
            } catch (e: Exception) {
                Log.e("IconCustomize", "generateDeepLinkIntent error=" + e.message)
                null
            }
        }
        return null
    }

    /**
     * Only id is compared, so two params for different packages with the same id are equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is CustomIconParams) {
            id == other.id
        } else {
            false
        }
    }

    /**
     * Gson writes the backing fields under their Kotlin names, which match the keys createFromJSON
     * reads. The computed isDeeplinkValid is not written, and localAppVersion is recomputed on
     * load.
     */
    fun toJSONString(): String {
        val gson = Gson()
        val data = gson.toJson(this)
        return data
    }

    companion object {
        fun createFromBundle(extra: Bundle?): CustomIconParams? {
            extra ?: return null
            val result = CustomIconParams()
            // The default is returned for a missing key, and the empty result then rejects the
            // whole bundle.
            val packageId: String = extra.getString("id", "")
            if (TextUtils.isEmpty(packageId)) {
                return null
            }
            result.id = packageId

            val packageName = extra.getString("packageName", "")
            if (TextUtils.isEmpty(packageName))
                return null
            else
                result.packageName = packageName

            result.iconId = extra.getString("iconId", "")
            result.operateId = extra.getInt("operateId", 0)
            // A missing link becomes an empty string, not null; isDeeplinkValid still rejects it
            // through the isEmpty check.
            result.delayDeepLink = extra.getString("delayDeepLink", "")

            val iconStartTimestamp = extra.getLong("iconStartTimestamp", 0L)
            val iconEndTimestamp = extra.getLong("iconEndTimestamp", 0L)

            result.iconStartTimestamp = iconStartTimestamp
            result.iconEndTimestamp = iconEndTimestamp

            // With no default given, a missing key reads as 0, so a bundle without a deep-link
            // window never passes isDeeplinkValid.
            val dpStart: Long = extra.getLong("dpStartTimestamp")
            val dpEnd: Long = extra.getLong("dpEndTimestamp")

            result.dpStartTimestamp = dpStart
            result.dpEndTimestamp = dpEnd


            result.appMinVersion = extra.getLong("appMinVersion", 0L)


            val ex = extra.getString("ex", "")
            result.ex = (ex)

            // Taken from the installed package at creation time, not from the bundle, so it
            // reflects the device when the params are built.
            result.localAppVersion =
                Utilities.getAppVersionCodeLong(Application.getInstance(), packageName)

            return result
        }

        fun createFromJSON(data: String?): CustomIconParams? {
            data ?: return null
            val result = CustomIconParams()

            try {
                val jsonObject = JSONObject(data)
                val packageId: String = jsonObject.optString("id", "")
                if (TextUtils.isEmpty(packageId)) {
                    return null
                }
                result.id = packageId

                val packageName = jsonObject.optString("packageName", "")
                if (TextUtils.isEmpty(packageName))
                    return null
                else
                    result.packageName = packageName

                result.iconId = jsonObject.optString("iconId", "")
                result.operateId = jsonObject.optInt("operateId", 0)
                result.delayDeepLink = jsonObject.optString("delayDeepLink", "")

                val iconStartTimestamp = jsonObject.optLong("iconStartTimestamp", 0L)
                val iconEndTimestamp = jsonObject.optLong("iconEndTimestamp", 0L)
                result.iconStartTimestamp = iconStartTimestamp
                result.iconEndTimestamp = iconEndTimestamp

                val dpStart: Long = jsonObject.optLong("dpStartTimestamp")
                val dpEnd: Long = jsonObject.optLong("dpEndTimestamp")

                result.dpStartTimestamp = dpStart
                result.dpEndTimestamp = dpEnd

                // Only the JSON path restores this flag; params built from a Bundle always start
                // with it false.
                result.isDeeplinkLaunched = (jsonObject.optBoolean("isDeeplinkLaunched", false))


                result.appMinVersion = jsonObject.optLong("appMinVersion", 0L)

                val ex: String = jsonObject.optString("ex", "")
                result.ex = (ex)

                result.localAppVersion =
                    Utilities.getAppVersionCodeLong(Application.getInstance(), packageName)
                return result
            } catch (e: Exception) {
                return null
            }

        }
    }


}
