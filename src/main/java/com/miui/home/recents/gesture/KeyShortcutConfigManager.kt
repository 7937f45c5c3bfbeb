/*
 * Reads and writes hardware key shortcut settings through the platform's MiInputShortcutUtil
 * singleton, reached by reflection. The instance and two of its methods are looked up once, when
 * this object is first used, and then cached. isFwkVersionMatched reports whether all three were
 * found. Reads parse the remote JSON list into SettingEntry objects, and writes pass a key and a
 * value. Both use the launcher as the context and turn failures into an empty list or false.
 */
package com.miui.home.recents.gesture

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.miui.home.launcher.Application
import java.lang.reflect.Method

object KeyShortcutConfigManager {
    private var getKeyShortcutSettingEntryListMethod: Method? = null

    private var remoteClazzSingleInstance: Any? = null

    private var setSettingEntryMethod: Method? = null

    private var curEntries: MutableList<SettingEntry> = ArrayList()

    private var configItemList: MutableList<Any?> = ArrayList()

    /**
     * True only when all three lookups in initRemoteUtilInstance succeeded.
     */
    fun isFwkVersionMatched(): Boolean {
        if (remoteClazzSingleInstance != null && setSettingEntryMethod != null && getKeyShortcutSettingEntryListMethod != null) {
            return true
        } else {
            return false
        }
    }

    private fun initRemoteUtilInstance() {
        // The lookups run in order, so an exception leaves every field after the failing step
        // null.
        try {
            val clazz = Class.forName("miui.hardware.input.shortcut.MiInputShortcutUtil")
            remoteClazzSingleInstance = clazz.getDeclaredMethod("getInstance")
                .invoke(null)
            setSettingEntryMethod = clazz.getDeclaredMethod(
                "setSettingEntry",
                Context::class.java,
                *(arrayOf(String::class.java, String::class.java))
            )
            getKeyShortcutSettingEntryListMethod =
                clazz.getDeclaredMethod("getKeyShortcutSettingEntryList", Context::class.java)
        } catch (e: Exception) {
            Log.e("EntityConfigManager", "initRemoteUtilInstance failed! $e")
        }

    }

    fun writeRemoteSetting(storeKey: String, storeValue: String): Boolean {
        return try {
            Log.d(
                "EntityConfigManager",
                "writeRemoteSetting, key:$storeKey, value:$storeValue"
            )
            // The remote result is read through its text, so a null method or null result gives
            // false, as does any exception.
            java.lang.Boolean.parseBoolean(
                setSettingEntryMethod?.invoke(
                    remoteClazzSingleInstance,
                    Application.getLauncher(),
                    storeKey,
                    storeValue
                ).toString()
            )
        } catch (e: Exception) {
            Log.e("EntityConfigManager", "writeEntity failed! exception: $e")
            false
        }
    }

    fun loadSettingEntryFromRemote(): List<SettingEntry> {
        return try {
            val gson = Gson()
            val jsonStr =
                getKeyShortcutSettingEntryListMethod?.invoke(
                    remoteClazzSingleInstance,
                    Application.getLauncher()
                )
            val type = object : TypeToken<List<SettingEntry>>() {}.type
            // A missing method gives the text null, which Gson parses to null, so the result is an
            // empty list, the same as for malformed JSON.
            gson.fromJson(jsonStr.toString(), type) ?: emptyList()
        } catch (e: Exception) {
            Log.d("EntityConfigManager", "loadSettingEntryFromRemote failed! $e")
            emptyList()
        }
    }

    init {
        initRemoteUtilInstance()
    }
}
