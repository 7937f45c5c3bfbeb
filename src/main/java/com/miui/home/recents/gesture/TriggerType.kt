/*
 * Converts gesture trigger types between names and single-bit integer flags, where several
 * triggers combine into one value written as names joined by "|", and maps trigger and entity
 * names to event names.
 */
package com.miui.home.recents.gesture

import okhttp3.internal.immutableListOf

object TriggerType {
    /**
     * Each name maps to a distinct power of two, so flags combine with bitwise OR without
     * colliding.
     */
    private val str2IntTypeMap = mapOf(
        "None" to 1,
        "NavLongPress" to 2,
        "NavDoubleClick" to 4,
        "MenuKeyLongPress" to 8,
        "HomeKeyLongPress" to 16,
        "BackKeyLongPress" to 32
    )

    private val int2StrTypeMap = mapOf(
        1 to "None",
        2 to "NavLongPress",
        4 to "NavDoubleClick",
        8 to "MenuKeyLongPress",
        16 to "HomeKeyLongPress",
        32 to "BackKeyLongPress"
    )


    /**
     * Treats triggerType as a bit set, e.g. 6 gives "NavLongPress|NavDoubleClick". Because 1 is a bit,
     * "None" is included whenever bit 1 is set, and 0 gives "".
     */
    fun convertToString(triggerType: Int) = int2StrTypeMap.filterKeys { (it and triggerType) != 0 }.values.joinToString("|")

    /**
     * Splits on "|", drops names not in the map, and ORs the rest, so
     * "NavLongPress|NavDoubleClick" gives 2 or 4 = 6, a repeated name adds nothing, and "" gives
     * 0.
     */
    fun convertToInt(triggerTypeStr: String) =
        triggerTypeStr.split("|").mapNotNull { str2IntTypeMap[it] }.fold(0) { acc, i -> acc or i }

    fun gestureLineTypeList(): List<String> = immutableListOf("NavLongPress", "NavDoubleClick")

    /**
     * Camel-case trigger names and snake_case key names map to the same label; unmatched names
     * come back unchanged.
     */
    fun transferTriggerName2EventName(triggerName: String): String {
        return when (triggerName) {
            "NavDoubleClick" -> "双击手势提示线"
            "NavLongPress" -> "长按手势提示线"
            "HomeKeyLongPress", "long_press_home_key" -> "长按主屏键"
            "long_press_back_key", "BackKeyLongPress" -> "长按返回键"
            "MenuKeyLongPress", "long_press_menu_key" -> "长按任务键"
            else -> triggerName
        }
    }

    /**
     * A null name yields an empty string; unmatched names pass through.
     */
    fun transferEntityName2EventName(name: String?): String {
        return when (name) {
            "none" -> "user_close"
            "launch_google_search" -> "google_circle_search"
            "VoiceAssistant" -> "launch_voice_assistant"
            "VoiceAssistantScreenRecognizer" -> "supermiai_screen_sens"
            else -> name ?: ""
        }
    }
}
