/*
 * A standalone view that presents a given drawable and rect as a launch or back-home animation
 * target. It reports itself as a non-launcher view and uses itself as the container.
 */
package com.miui.home.launcher.anim

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.common.device.DeviceConfigs

@SuppressLint("ViewConstructor")
class StatusBarIconTypeAnimTarget(
    context: Context,
    private val contentDrawable: Drawable,
    val contentRect: Rect
) : View(context), LaunchAppAndBackHomeAnimTarget {

    override fun isLauncherView(): Boolean = false

    override fun getAnimTargetContainerView(): View = this

    override fun getAnimTargetOriginalLocation(): Rect? = contentRect

    override fun getContentDrawable(): Drawable = contentDrawable

    /**
     * The radius is derived from the rect through DeviceConfigs, and an empty rect falls back to
     * 12.0f.
     */
    override fun getIconRadius(): Float =
        if (!contentRect.isEmpty)
            DeviceConfigs.getDefaultIconRadiusForRect(context, contentRect)
        else
            12.0f
}
