/*
 * Reads and writes which voice assistant action the long press and the double click on the
 * fullscreen gesture line start, kept in Settings.Secure in two formats. The newer format stores
 * one entry value per key. The older one is a JSON XiaoAiWakeUpBean whose triggerType is a
 * bitmask, with 2 for long press and 4 for double click. getSelectedType prefers the per-key
 * values and otherwise migrates from the bitmask. writeData updates both formats, and the entry
 * methods give titles and values in matching order.
 */
package com.miui.home.recents.settings

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.common.Utilities
import com.miui.home.recents.cts.XiaoAiStarter
import com.miui.home.recents.cts.XiaoAiWakeUpBean

open class NavBarShortcutHelper(private val mContext: Context) {
    /**
     * Compared case-insensitively, once, when the helper is built.
     */
    private val IS_CN = DeviceConfig.BUILD_REGION.equals("cn", true)

    /**
     * Calls callback exactly once. When neither key holds a known value, the values come from the
     * bitmask and are written back to both keys, so the next call takes the per-key path.
     */
    fun getSelectedType(
        ctx: Context,
        longPressKey: String,
        doubleClickKey: String,
        callback: (longValue: String, doubleClickValue: String) -> Unit
    ) {
        val selectedTypeV3 = getSelectedTypeV3(ctx, longPressKey, doubleClickKey, callback)
        if (selectedTypeV3) {
            return
        }
        val oldType = getSelectedTypeV2(ctx)
        // Example: triggerType 6 gives start_screen_recognition and start_voice_service, 4 gives
        // none and start_voice_service, and 0 gives none for both.
        val longPressValue =
            if (oldType and 2 > 0) "start_screen_recognition" else "none"
        val doubleClickValue =
            if (oldType and 4 > 0) "start_voice_service" else "none"
        Log.i(
            "XiaoAiWakeUpHelper",
            "getSelectedType final longPressValue=$longPressValue,  doubleClickValue=$doubleClickValue"
        )
        Settings.Secure.putString(ctx.contentResolver, longPressKey, longPressValue)
        Settings.Secure.putString(ctx.contentResolver, doubleClickKey, doubleClickValue)
        callback(longPressValue, doubleClickValue)
    }

    /**
     * Returns true after calling callback when at least one key holds a known value; a missing key
     * reads as null and is not contained.
     */
    private fun getSelectedTypeV3(
        context: Context,
        longPressKey: String,
        doubleClickKey: String,
        callback: (longValue: String, doubleClickValue: String) -> Unit
    ): Boolean {
        var longPressValue =
            Settings.Secure.getString(context.contentResolver, longPressKey)
        var doubleClickValue =
            Settings.Secure.getString(context.contentResolver, doubleClickKey)
        Log.i(
            "XiaoAiWakeUpHelper",
            "getSelectedTypeV3 final longPressValue=$longPressValue,  doubleClickValue=$doubleClickValue"
        )
        val contains = PREF_LONG_PRESS_ENTRY_VALUES.contains(longPressValue)
        val contains1 = PREF_DOUBLE_CLICK_ENTRY_VALUES.contains(doubleClickValue)

        if (contains || contains1) {
            // Example: long press holds start_voice_service and double click is unset, so callback
            // gets start_voice_service and none.
            if (!contains) {
                longPressValue = "none"
            }
            if (!contains1) {
                doubleClickValue = "none"
            }
            callback(longPressValue, doubleClickValue)
            return true
        }

        return false
    }


    /**
     * Returns 0 when the string is empty, fails to parse, parses to null, lacks a package, class
     * or start key, or has a triggerType of 0 or less.
     */
    private fun getSelectedTypeV2(context: Context): Int {
        val configStr = Settings.Secure.getString(
            context.contentResolver,
            "entity_config_key_voice_assistant"
        )
        Log.i("XiaoAiWakeUpHelper", "getSelectedTypeV2 configStr=" + configStr)
        if (TextUtils.isEmpty(configStr)) {
            return 0
        }

        try {

            val bean = Gson().fromJson(configStr, XiaoAiWakeUpBean::class.java)
            Log.i("XiaoAiWakeUpHelper", "getSelectedTypeV2 entity=$bean")
            if (bean != null) {
                if (bean.pkgName.isNullOrBlank()
                    || bean.clazzName.isNullOrBlank()
                    || bean.startFromKey.isNullOrBlank()
                    || bean.triggerType <= 0
                ) {
                    return 0
                }
                return bean.triggerType
            }

        } catch (e: Exception) {
            Log.e("XiaoAiWakeUpHelper", "get xiaoai start flag exception: $e")
        }
        return 0
    }

    /**
     * Titles follow the order of PREF_LONG_PRESS_ENTRY_VALUES, so index i labels value i, and a
     * missing string becomes empty.
     */
    fun getLongPressPreferenceEntries(ctx: Context): Array<CharSequence> {
        val xiaoaiTitle =
            Utilities.getStringFromPackage(ctx, "com.miui.voiceassist", "product_page_name_super_ai").orEmpty()
        val screenRecognitionTitle =
            Utilities.getStringFromPackage(
                ctx,
                "com.miui.voiceassist",
                "voiceassist_settings_gesture_line_screen_recognition"
            ).orEmpty()
        val noneTitle = Utilities.getStringFromPackage(ctx, "com.miui.voiceassist", "shortcut_type_null").orEmpty()
        return arrayOf(xiaoaiTitle, screenRecognitionTitle, noneTitle)
    }

    fun getLongPressPreferenceEntryValues() = PREF_LONG_PRESS_ENTRY_VALUES

    /**
     * Two titles that match PREF_DOUBLE_CLICK_ENTRY_VALUES by index.
     */
    fun getDoubleClickPreferenceEntries(ctx: Context): Array<CharSequence> {
        val xiaoaiTitle =
            Utilities.getStringFromPackage(ctx, "com.miui.voiceassist", "product_page_name_super_ai").orEmpty()
        val noneTitle = Utilities.getStringFromPackage(ctx, "com.miui.voiceassist", "shortcut_type_null").orEmpty()
        return arrayOf(xiaoaiTitle, noneTitle)
    }

    fun getDoubleClickPreferenceEntryValues() = PREF_DOUBLE_CLICK_ENTRY_VALUES

    /**
     * Always returns true, and a null key writes nothing. The key's own value is written first,
     * then its bit in the bean is set or cleared.
     */
    fun writeData(
        ctx: Context,
        key: String?,
        newValue: String?
    ): Boolean {
        if (key != null) {
            // Only the two gesture line keys have their own bits, and any other key maps to bit 1.
            val startFlag = when (key) {
                "double_click_fullscreen_gesture_line" -> 4
                "long_press_fullscreen_gesture_line" -> 2
                else -> 1
            }
            // Anything but the exact string none counts as enabled, null included, and a null
            // value is stored as the text null.
            val bitValue = "none" != newValue
            Settings.Secure.putString(ctx.contentResolver, key, newValue.toString())
            Log.i(
                "XiaoAiWakeUpHelper",
                "onPreferenceChange key=$key, newValue=$newValue, bitValue=$bitValue startFlag=$startFlag"
            )
            saveBeanData(ctx, key, bitValue, startFlag)
        }
        return true
    }

    /**
     * Changes only triggerType and keeps the bean's other fields. The default is written only for
     * an empty string or an exception, and a string that parses to null returns without writing.
     */
    private fun saveBeanData(context: Context, key: String, bitValue: Boolean, startFlag: Int) {
        val configStr = Settings.Secure.getString(
            context.contentResolver,
            "entity_config_key_voice_assistant"
        )
        Log.i("XiaoAiWakeUpHelper", "startXiaoAi saveBeanData configStr=$configStr")
        if (!TextUtils.isEmpty(configStr)) {
            try {
                val bean = Gson().fromJson(configStr, XiaoAiWakeUpBean::class.java)
                if (bean != null) {
                    Log.i("XiaoAiWakeUpHelper", "setXiaoAi old triggerType=${bean.triggerType}")
                    bean.triggerType = getNewTriggerType(bean.triggerType, bitValue, startFlag)
                    Log.i("XiaoAiWakeUpHelper", "setXiaoAi new triggerType=${bean.triggerType}")

                    val entity = Gson().toJson(bean)
                    Log.i("XiaoAiWakeUpHelper", "setXiaoAi entity write gson=$entity")
                    Settings.Secure.putString(
                        context.contentResolver,
                        "entity_config_key_voice_assistant",
                        entity
                    )
                }

                Log.i("XiaoAiWakeUpHelper", "setXiaoAi write ok, return")
                return
            } catch (e: Exception) {
                Log.e("XiaoAiWakeUpHelper", "setXiaoAi entity exception: $e")
            }

        }
        Log.e("XiaoAiWakeUpHelper", "setXiaoAi entity failed, write default")
        // The default starts from 0, so enabling long press gives triggerType 2 and disabling
        // gives 0.
        val newTriggerType = getNewTriggerType(0, bitValue, startFlag)
        val bean = XiaoAiWakeUpBean(
            1,
            newTriggerType,
            startFromKey = "voice_assist_start_from_key",
            startFromValue = key,
            pkgName = "com.miui.voiceassist",
            clazzName = "com.xiaomi.voiceassistant.VoiceService"
        )
        val entityStr = Gson().toJson(bean)
        Log.i("XiaoAiWakeUpHelper", "setXiaoAi null entity, write new gson=$entityStr")
        Settings.Secure.putString(context.contentResolver, "entity_config_key_voice_assistant", entityStr)
    }

    fun isEnabled(ctx: Context) = IS_CN && XiaoAiStarter.isSupport3rd(ctx)

    companion object {
        @JvmField
        val PREF_XIAOAI_ENTRY_KEYS =
            listOf("double_click_fullscreen_gesture_line", "long_press_fullscreen_gesture_line")

        // Contains none, so values migrated from the bitmask are always recognised.
        private val PREF_LONG_PRESS_ENTRY_VALUES =
            arrayOf(
                "start_voice_service",
                "start_screen_recognition",
                "none"
            )

        private val PREF_DOUBLE_CLICK_ENTRY_VALUES =
            arrayOf(
                "start_voice_service",
                "none"
            )

    }

    /**
     * Example: 6 with long press (2) disabled gives 4, and 2 with double click (4) enabled gives
     * 6.
     */
    private fun getNewTriggerType(triggerType: Int, bitValue: Boolean, startFlag: Int): Int {
        var newTriggerType: Int
        newTriggerType = if (bitValue) {
            triggerType or startFlag //开启
        } else {
            triggerType and (startFlag.inv()) //关闭
        }
        return newTriggerType
    }

}
