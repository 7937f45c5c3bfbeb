/*
 * Holds one widget's package, class, workspace cell, span, screen index and type. Equality,
 * hashing and the string form are written by hand over all eight fields, so two instances are
 * equal only when every field matches.
 */
package com.miui.home.launcher.bean

/**
 * 中国移动插件数据类
 */
class ChinaMobileWidget(
    private val packageName: String,// 插件包名
    private val className: String,// 插件类名
    private val x: Int,// 位于workspace中X坐标
    private val y: Int,// 位于workspace中Y坐标
    private val spanX: Int,// 在X轴上的跨度
    private val spanY: Int,// 在Y轴上的跨度
    private val screen: Int,// 在第几屏
    private val widgetType: String,// 插件类型
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Any other type, including null, is never equal. After this check the fields are compared
        // in order, and the first mismatch returns false.
        if (other !is ChinaMobileWidget) return false

        if (packageName != other.packageName) return false
        if (className != other.className) return false
        if (x != other.x) return false
        if (y != other.y) return false
        if (spanX != other.spanX) return false
        if (spanY != other.spanY) return false
        if (screen != other.screen) return false
        if (widgetType != other.widgetType) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step computes 31 * result + fieldHash over the same eight fields that equals
        // compares, so equal objects hash equally, and Int overflow simply wraps. Int.hashCode()
        // is the value itself, so x = 2 adds 2 at its step before the later multiplications.
        var result = packageName.hashCode()
        result = 31 * result + className.hashCode()
        result = 31 * result + x.hashCode()
        result = 31 * result + y.hashCode()
        result = 31 * result + spanX.hashCode()
        result = 31 * result + spanY.hashCode()
        result = 31 * result + screen.hashCode()
        result = 31 * result + widgetType.hashCode()
        return result
    }

    override fun toString(): String {
        return "ChinaMobileWidget(packageName=$packageName, className=$className, x=$x, y=$y," +
                " spanX=$spanX, spanY=$spanY, screen=$screen, widgetType=$widgetType)"
    }
}
