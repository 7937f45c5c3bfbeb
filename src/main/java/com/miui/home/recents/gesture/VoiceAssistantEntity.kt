/*
 * Turns a voice assistant setting read by Gson into config items for gesture-line triggers.
 * asConfigItemList chooses which items to build from startFromValue and gates each one on a bit of
 * the inherited triggerType: bit 2 for long press and bit 4 for double click, matching
 * TriggerType's NavLongPress and NavDoubleClick flags. Every item it builds targets the
 * deserialized pkgName and clazzName with the ASSIST intent action. The three lateinit properties
 * must be set, normally by Gson, before asConfigItemList runs.
 */
package com.miui.home.recents.gesture

import android.util.Log
import com.google.gson.annotations.SerializedName

class VoiceAssistantEntity : BaseEntity() {
    private val TAG: String = "VoiceAssistantEntity"
    /**
     * Values compared against startFromValue to choose which gesture items are built.
     */
    private val LONG_PRESS_FULLSCREEN_GESTURE_LINE = "long_press_fullscreen_gesture_line"
    private val DOUBLE_CLICK_FULLSCREEN_GESTURE_LINE = "double_click_fullscreen_gesture_line"
    private val DOUBLE_CLICK_AND_LONG_PRESS_FULLSCREEN_GESTURE_LINE =
        "double_click_and_long_press_fullscreen_gesture_line"
    private val NONE = "none"

    /**
     * Gson fills these by their annotated names; if a key is absent from the JSON, the field stays
     * unset and reading it throws UninitializedPropertyAccessException.
     */
    @SerializedName("startFromValue")
    lateinit var startFromValue: String

    @SerializedName("pkgName")
    lateinit var pkgName: String

    @SerializedName("clazzName")
    lateinit var clazzName: String

    fun asConfigItemList(): List<ConfigItem> {
        val list = mutableListOf<ConfigItem>()
        when (startFromValue) {
            LONG_PRESS_FULLSCREEN_GESTURE_LINE -> {
                // Even when startFromValue names the long-press line, no item is added unless
                // triggerType has the long-press bit.
                if ((triggerType and 2) != 0) {
                    list.add(
                        ConfigItem(
                            "VoiceAssistantScreenRecognizer",
                            2,
                            "VoiceAssistantScreenRecognizer",
                            "",
                            "",
                            "cn",
                            "Service",
                            true,
                            pkgName,
                            clazzName,
                            "android.intent.action.ASSIST",
                            ""
                        )
                    )
                }
            }

            DOUBLE_CLICK_FULLSCREEN_GESTURE_LINE -> {
                // The double-click item likewise needs bit 4 of triggerType; for example,
                // triggerType 2 leaves the list empty here.
                if ((triggerType and 4) != 0) {
                    list.add(
                        ConfigItem(
                            "VoiceAssistant",
                            4,
                            "VoiceAssistant",
                            "",
                            "",
                            "cn",
                            "Service",
                            true,
                            pkgName,
                            clazzName,
                            "android.intent.action.ASSIST",
                            ""
                        )
                    )
                }
            }

            NONE -> {
                // Assistant disabled: no config items
            }

            else -> {
                // Any other startFromValue, including the combined double-click-and-long-press
                // value, checks both bits independently, so triggerType 6 yields the screen
                // recognizer item first and then the voice assistant item.
                if ((triggerType and 2) != 0) {
                    list.add(
                        ConfigItem(
                            "VoiceAssistantScreenRecognizer",
                            2,
                            "VoiceAssistantScreenRecognizer",
                            "",
                            "",
                            "cn",
                            "Service",
                            true,
                            pkgName,
                            clazzName,
                            "android.intent.action.ASSIST",
                            ""
                        )
                    )
                }
                if ((triggerType and 4) != 0) {
                    list.add(
                        ConfigItem(
                            "VoiceAssistant",
                            4,
                            "VoiceAssistant",
                            "",
                            "",
                            "cn",
                            "Service",
                            true,
                            pkgName,
                            clazzName,
                            "android.intent.action.ASSIST",
                            ""
                        )
                    )
                }
            }
        }

        // Logs each item it produced at error level; an empty list logs nothing.
        list.forEach {
            Log.e(TAG, "asConfigItemList startFromValue: $startFromValue, item： $it")
        }
        return list
    }
}
