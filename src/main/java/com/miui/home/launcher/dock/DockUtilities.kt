/*
 * Top-level helpers for the dock code: handle width lookups, rotation-aware screen size, a package
 * meta-data flag check, destructuring for Rect, and the linear and ARGB interpolation used by
 * DockStateTranslationApplier.
 */
package com.miui.home.launcher.dock

import android.animation.ArgbEvaluator
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.util.Log
import android.view.Surface
import com.miui.home.R
import com.miui.home.launcher.DeviceConfig

/**
 * A single shared evaluator; evaluate keeps no state between calls, so every lerpColor call reuses
 * it.
 */
private val argbEvaluator = ArgbEvaluator()

private val homeHandleWidthUri =
    Uri.parse("android.resource://com.android.systemui/dimen/navigation_home_handle_width")
private val dockIndicatorWidthUri =
    Uri.parse("android.resource://com.android.systemui/dimen/dock_indicator_handle_width")

/**
 * getDimensionPixelOffset truncates the dimension to an int.
 */
@JvmName("getHomeHandleWidth")
fun getHomeHandleWidth(context: Context): Int =
    context.resources
        .getDimensionPixelOffset(R.dimen.navigation_home_handle_touch_width)

@JvmName("getDockIndicatorHandleWidth")
fun getDockIndicatorHandleWidth(context: Context): Int =
    context.resources
        .getDimensionPixelOffset(R.dimen.dock_indicator_handle_width)

/**
 * 根据屏幕方向返回屏幕的宽和高
 */
fun resolveFinalScreenSize(): Pair<Int, Int> {
    // 根据屏幕方向获取屏幕宽和高
    val rotation = DeviceConfig.getRotation()
    // At 90 or 270 degrees, the real height and width are swapped, so the pair is always (width,
    // height) for the current rotation.
    val isHorizontal = (rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270)
    val realScreenHeight = DeviceConfig.getDeviceRealHeight()
    val realScreenWidth = DeviceConfig.getDeviceRealWidth()
    Log.d(
        "DockUtilities",
        "resolveFinalScreenSize: isHorizontal = $isHorizontal, realScreenHeight = $realScreenHeight, realScreenWidth = $realScreenWidth"
    )
    return when (isHorizontal) {
        true -> realScreenHeight to realScreenWidth
        else -> realScreenWidth to realScreenHeight
    }
}
/**
 * Reads the boolean meta-data key is_super_ai of the named package. It returns false when the
 * package is missing or has no meta-data, and a null name throws at the !! check.
 */
inline fun isSupportXiaoai(context: Context, optionName: String?): Boolean {
    val packageManager = context.packageManager
    try {
        val applicationInfo = packageManager.getApplicationInfo(
            optionName!!,
            PackageManager.GET_META_DATA
        )
        val metaData = applicationInfo.metaData
        if (metaData != null) {
            return metaData.getBoolean("is_super_ai", false)
        }
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return false
}
//region helper function
inline operator fun Rect.component1(): Int = left
inline operator fun Rect.component2(): Int = top
inline operator fun Rect.component3(): Int = right
inline operator fun Rect.component4(): Int = bottom

/**
 * Example: lerp(0, 100, 0.25) returns 25. The fraction is not clamped, so 1.5 returns 150.
 */
inline fun lerp(from: Number, to: Number, fraction: Float): Float {
    return from.toFloat() + (to.toFloat() - from.toFloat()) * fraction
}

@JvmName("lerpTo")
inline fun Number.lerp(to: Number, fraction: Float): Float = lerp(this, to, fraction)

/**
 * ArgbEvaluator blends each channel, alpha included, and returns a boxed value, which is cast back
 * to Int.
 */
fun lerpColor(startColor: Int, endColor: Int, fraction: Float): Int {
    return argbEvaluator.evaluate(fraction, startColor, endColor) as Int
}
//endregion
