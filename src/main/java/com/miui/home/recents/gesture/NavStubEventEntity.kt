/*
 * Shared gesture configuration tables: system home package names, the function names allowed per
 * package, and default selections per region given as (gesture, function) pairs.
 */
package com.miui.home.recents.gesture

val systemHomePackageNameList = listOf(
    "com.mi.android.globallauncher", "com.miui.home"
)

val configAppWhiteList = mapOf(
    "com.mi.android.globallauncher" to "launch_google_search",
    "com.miui.home" to "launch_google_search",
    "com.miui.voiceassist" to "VoiceAssistant|VoiceAssistantScreenRecognizer",
)

/**
 * This is a list of pairs rather than a map, so "cn" can appear twice, once per gesture. A map
 * would keep only the last.
 */
val defaultSelectedAppConfig = listOf(
    // 国际版默认长按功能为google search
    "global" to Pair("NavLongPress", "launch_google_search"),
    // 国内版默认长按功能为识屏，双击功能为语音助手
    "cn" to Pair("NavLongPress", "VoiceAssistantScreenRecognizer"),
    "cn" to Pair("NavDoubleClick", "VoiceAssistant")
)
