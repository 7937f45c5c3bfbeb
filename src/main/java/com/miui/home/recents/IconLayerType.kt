/*
 * Icon layers carry bit flags, and contains checks that every bit of the other type is set, so ALL
 * contains both.
 */
package com.miui.home.recents

/**
 * 图标的图层类型，flag为位标记，ALL同时包含背景与前景
 */
enum class IconLayerType private constructor(private val flag: Int) {
    BACKGROUND(1), FOREGROUND(2), ALL(BACKGROUND.flag or FOREGROUND.flag);

    fun contains(other: IconLayerType): Boolean {
        return (flag and other.flag) == other.flag
    }
}
