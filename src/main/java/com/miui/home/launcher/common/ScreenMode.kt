package com.miui.home.launcher.common

/**
 * 反应设备模式的枚举
 */
enum class ScreenMode {
    // 普通模式
    NORMAL,

    // 大屏模式
    LARGE_SCREEN
}
