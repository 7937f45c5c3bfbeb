/*
 * Builds the choices for a hardware key shortcut setting from the entries KeyShortcutConfigManager
 * loads, and keeps the chosen function for each action. getKeyShortcutActionMap finds the entry
 * whose id matches the action. It turns that entry's title and item names into strings from their
 * packages, picks the selected item, and passes the results to success, or calls fail. writeData
 * stores a choice both locally and remotely, and getValue reads the local copy.
 */
package com.miui.home.recents.settings

import android.content.Context
import android.util.Log
import com.miui.home.launcher.common.Utilities
import com.miui.home.recents.gesture.KeyShortcutConfigManager
import com.miui.home.recents.gesture.SettingEntry

class KeyShortcutHelper(private val mContext: Context) {

    private val TAG = "KeyShortcutHelper"

    /**
     * Filled only by getKeyShortcutActionMap and writeData, so getValue returns null for any other
     * action.
     */
    private val mActionWithValueMap: MutableMap<String, String?> = mutableMapOf()

    /**
     * Loaded once per helper, so later remote changes are not seen.
     */
    private val allShortcutInfo by lazy {
        KeyShortcutConfigManager.loadSettingEntryFromRemote()
    }

    fun getKeyShortcutActionMap(
        action: String,
        success: (prefTitle: String?, selectedValue: String?, functionMap: Map<String, String>) -> Boolean,
        fail: () -> Boolean
    ): Boolean {
        val functionMap: MutableMap<String, String> = mutableMapOf()
        var prefTitle: String? = null
        var selectedValue: String? = null
        Log.d(TAG, "allShortcutInfo=$allShortcutInfo")
        allShortcutInfo?.forEach {
            if (it.id == action) {
                prefTitle = getStringFromPackage(mContext, it.packageName, it.title!!)
                Log.d(
                    TAG,
                    "prefTitle =${prefTitle}, " +
                            "  pkg=${it.packageName}, " +
                            "  it.title=${it.title}"
                )
                // Defaults to the last item, and any item marked selected overrides it, with the
                // last such item winning. Example: items a, b (selected), c give b, and with none
                // selected the result is c.
                selectedValue = it.itemList?.last()?.id
                it.itemList?.forEach { data ->
                    val pkg = data.packageName ?: it.packageName
                    val name =
                        getStringFromPackage(mContext, pkg, data.name!!)
                            ?: data.name

                    functionMap[data.id!!] = name
                    if (data.isSelected) {
                        selectedValue = data.id
                    }
                }
                mActionWithValueMap[action] = selectedValue
            }
        }

        Log.e(TAG, "get prefTitle = $prefTitle, selectedValue = $selectedValue")

        // success is called only when a matching entry had items, and its result, or fail's, is
        // returned.
        return if (functionMap.isNotEmpty()) {
            success(prefTitle, selectedValue, functionMap)
        } else {
            fail()
        }
    }

    fun getStringFromPackage(context: Context, pkg: String?, resourceName: String): String? {
        var pkg = pkg
        if ("com.miui.home" == pkg) {
            pkg = context.packageName
        }
        return Utilities.getStringFromPackage(mContext, pkg, resourceName)
    }

    fun isSupport(ctx: Context) = KeyShortcutConfigManager.isFwkVersionMatched()

    fun getValue(action: String) = mActionWithValueMap[action]

    fun writeData(ctx: Context, action: String, function: String) {
        mActionWithValueMap[action] = function
        KeyShortcutConfigManager.writeRemoteSetting(action, function)
    }

    companion object {
        @JvmField
        val KEY_SHORTCUT_ACTION: List<String> = listOf(
            "long_press_home_key",
            "long_press_menu_key",
            "long_press_back_key"
        )
    }
}
