/*
 * Reaches a system input-shortcut class through reflection, so the launcher can read and write key
 * shortcut settings on devices that have that class. initInputUtilInstance must run first. It
 * loads the class, gets its singleton through getInstance, and caches two Method handles. Until
 * all three are set, isInputSupportNavShortcutSettings reports false. The list getter invokes the
 * cached method with the launcher application and parses the returned JSON into SettingEntry
 * objects, and writeSettingToInput passes a key and value to setSettingEntry. Each exception is
 * logged and turned into an empty list or false.
 */
package com.miui.home.recents.gesture

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.miui.home.launcher.Application
import java.lang.reflect.Method

class MiInputShortcutUtil {

    private val TAG = "MiInputShortcutUtil"

    private var inputClazzSingleInstance: Any? = null
    private var setSettingEntryMethod: Method? = null
    private var getKeyShortcutSettingEntryListMethod: Method? = null

    fun isInputSupportNavShortcutSettings(): Boolean {
        return inputClazzSingleInstance != null && setSettingEntryMethod != null && getKeyShortcutSettingEntryListMethod != null
    }

    /**
     * Fields assigned before a failing lookup stay set. For example, if getInstance works but
     * setSettingEntry is missing, the instance is non-null, yet the support check still fails.
     */
    fun initInputUtilInstance() {
        try {
            val miInputShortcutUtilClazz =
                Class.forName("miui.hardware.input.shortcut.MiInputShortcutUtil")
            inputClazzSingleInstance =
                miInputShortcutUtilClazz.getDeclaredMethod("getInstance").invoke(null)

            setSettingEntryMethod = miInputShortcutUtilClazz.getDeclaredMethod(
                "setSettingEntry",
                Context::class.java,
                String::class.java,
                String::class.java
            )

            getKeyShortcutSettingEntryListMethod = miInputShortcutUtilClazz.getDeclaredMethod(
                "getKeyShortcutSettingEntryList",
                Context::class.java
            )

        } catch (e: Exception) {
            Log.e(TAG, "initInputUtilInstance failed! $e")
        }
    }

    /**
     * Before init, the safe call yields null, which becomes "". Gson returns null for empty input,
     * so the result is an empty list.
     */
    fun getKeyShortcutSettingEntryList(): List<SettingEntry> = try {
        val nativeStr =
            getKeyShortcutSettingEntryListMethod?.invoke(
                inputClazzSingleInstance, Application.getLauncherApplication()
            )

        Log.d(TAG, "loadSettingEntryFromInput nativeStr : $nativeStr")

        val entries: List<SettingEntry>? =
            Gson().fromJson(
                nativeStr?.toString() ?: "",
                object : TypeToken<List<SettingEntry>>() {}.type
            )
        entries ?: emptyList()

    } catch (e: Exception) {
        Log.d(TAG, "loadSettingEntryFromInput failed! $e")
        emptyList<SettingEntry>()
    }

    /**
     * If the method is uncached, null cannot be cast to Boolean. A non-Boolean result also fails
     * the cast. Either exception is caught, so the call returns false.
     */
    fun writeSettingToInput(storeKey: String, storeValue: String): Boolean = try {
        Log.d(TAG, "writeInputSetting, key:$storeKey, value:$storeValue")

        setSettingEntryMethod?.invoke(
            inputClazzSingleInstance,
            Application.getLauncherApplication(),
            storeKey,
            storeValue
        ) as Boolean

    } catch (e: Exception) {
        Log.e(TAG, "writeEntity failed! exception: $e")
        false
    }

}
