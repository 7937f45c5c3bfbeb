/*
 * Holds one customized-icon record for an app package: time windows for the icon and its deep
 * link, plus the version and availability checks that gate the link. Records are built from a JSON
 * string or a Bundle, and both factories reject an empty id or package name. Records are written
 * back to JSON with Gson, and equality rests on id alone. isDeeplinkValid folds the fields into
 * one launch decision, and createLaunchIntent turns the link into an Intent.
 */
package com.miui.home.icon

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.miui.home.common.ContextProvider
import com.miui.home.common.utils.Utils

import org.json.JSONObject

class CustomIconParams {
    var id = ""
    var packageName = ""
    var iconId: String? = null
    var operateId: Int = 0
    private var className = ""
    var delayDeepLink: String? = null
    var iconStartTimestamp: Long = 0
    var iconEndTimestamp: Long = 0
    var dpStartTimestamp: Long = 0
    var dpEndTimestamp: Long = 0
    /**
     * Neither factory reads this, so it starts false;
     * MarketCustomizeIconLocalCache.updateDeeplinkStatus sets it after trying to resolve the
     * intent.
     */
    var isDeeplinkAvailable = false
    var lastExposeTimestamp: Long = 0
    var isDeeplinkLaunched = false
    var appMinVersion: Long = 0    //最小版本
    /**
     * Both factories fill this from the installed app's version code at parse time, never from the
     * input.
     */
    var localAppVersion: Long = 0
    var ex = ""
    val isDeeplinkValid: Boolean
        get() {
            val nowTime = System.currentTimeMillis()
            // All five checks must hold: the version is strictly above appMinVersion, the link is
            // non-empty, and now is strictly inside the deep link window. E.g. with
            // dpStartTimestamp 1000 and dpEndTimestamp 2000, now 1500 passes and now 2000 fails.
            // With both versions left at 0, the version check fails.
            return localAppVersion.toLong() > appMinVersion && !TextUtils.isEmpty(delayDeepLink) && nowTime > dpStartTimestamp
                    && nowTime < dpEndTimestamp && isDeeplinkAvailable
        }

    //id相同即视为相等
    override fun equals(obj: Any?): Boolean {
        return obj is CustomIconParams && id == obj.id
    }

    /**
     * Gson serializes the declared fields reflectively, including the private className;
     * isDeeplinkValid has no backing field and is left out.
     */
    fun toJSONString(): String {
        return Gson().toJson(this)
    }

    fun createLaunchIntent(): Intent? {
        var intent: Intent? = null
        if (delayDeepLink != null) {
            try {
                // Any parse failure goes to the catch below and leaves intent null, so callers
                // must handle a null result.
                intent = Intent.parseUri(delayDeepLink, Intent.URI_INTENT_SCHEME)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            } catch (e: Exception) {
                Log.e("IconCustomize", "generateDeepLinkIntent error=" + e.message)
            }
        }
        return intent
    }

    companion object {
        /**
         * Returns null for null input, a missing or empty id or packageName, malformed JSON, or
         * any exception thrown while reading, including one from the version lookup.
         */
        fun createFromJSON(jsonString: String?): CustomIconParams? {
            if (jsonString == null) {
                return null
            }
            val params = CustomIconParams()
            try {
                val jsonObject = JSONObject(jsonString)
                params.id = jsonObject.optString("id", "")
                if (TextUtils.isEmpty(params.id)) {
                    return null
                }
                params.packageName = jsonObject.optString("packageName", "")
                if (TextUtils.isEmpty(params.packageName)) {
                    return null
                }
                params.iconId = jsonObject.optString("iconId", "")
                params.operateId = jsonObject.optInt("operateId", 0)
                // A missing key yields an empty string, not null, so createLaunchIntent still
                // passes its null check and tries to parse it.
                params.delayDeepLink = jsonObject.optString("delayDeepLink", "")
                params.iconStartTimestamp = jsonObject.optLong("iconStartTimestamp", 0)
                params.iconEndTimestamp = jsonObject.optLong("iconEndTimestamp", 0)
                params.dpStartTimestamp = jsonObject.optLong("dpStartTimestamp", 0)
                params.dpEndTimestamp = jsonObject.optLong("dpEndTimestamp", 0)
                // isDeeplinkAvailable and lastExposeTimestamp are not read here and keep their
                // defaults.
                params.isDeeplinkLaunched = jsonObject.optBoolean("isDeeplinkLaunched", false)
                params.appMinVersion = jsonObject.optLong("appMinVersion", 0)
                params.ex = jsonObject.optString("ex", "")
                params.localAppVersion =
                    Utils.getAppVersionCodeLong(ContextProvider.appContext, params.packageName)
            } catch (e: Exception) {
                return null
            }
            return params
        }

        /**
         * Uses the same key mapping as createFromJSON but has no try block, so any exception
         * reaches the caller. isDeeplinkLaunched is not read and stays false.
         */
        fun createFromBundle(bundle: Bundle?): CustomIconParams? {
            if (bundle == null) {
                return null
            }
            val params = CustomIconParams()
            params.id = bundle.getString("id", "")
            if (TextUtils.isEmpty(params.id)) {
                return null
            }
            params.packageName = bundle.getString("packageName", "")
            if (TextUtils.isEmpty(params.packageName)) {
                return null
            }
            params.iconId = bundle.getString("iconId", "")
            params.operateId = bundle.getInt("operateId", 0)
            params.delayDeepLink = bundle.getString("delayDeepLink", "")
            params.iconStartTimestamp = bundle.getLong("iconStartTimestamp", 0)
            params.iconEndTimestamp = bundle.getLong("iconEndTimestamp", 0)
            params.dpStartTimestamp = bundle.getLong("dpStartTimestamp", 0)
            params.dpEndTimestamp = bundle.getLong("dpEndTimestamp", 0)
            params.appMinVersion = bundle.getLong("appMinVersion", 0)
            params.ex = bundle.getString("ex", "")
            params.localAppVersion =
                Utils.getAppVersionCodeLong(ContextProvider.appContext, params.packageName)
            return params
        }
    }
}
