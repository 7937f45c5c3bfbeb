/*
 * Declares the contract for a floating icon layer drawn over a window surface during launch and
 * return-home animations. An implementer is set up through init with the launcher, animation
 * target, icon drawable and surface. It is then driven by update calls that take window and clip
 * bounds and return a TransactionCompat or null, and it is released through recycle. isInit
 * reports whether setup has run. Other members set the icon's visibility, alpha, touch handling
 * and screenshot bitmap, and its place relative to the blur view.
 */
package com.miui.home.recents

import com.miui.home.recents.anim.windowanim.sfanim.StretchType
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.android.systemui.shared.recents.system.SurfaceControlCompat
import com.android.systemui.shared.recents.system.TransactionCompat
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.launcher.BaseLauncher

interface FloatingIconInterface {
    val TAG: String

    /**
     * Default fill alpha values, given as getters that implementers may override.
     */
    val ALPHA_ICON_FILL: Int
        get() = 255

    val ALPHA_WIDGET_FILL: Int
        get() = 150

    var shadeColor: Int
    // 初始化浮动图标
    fun init(
        launcher: BaseLauncher?,
        animTarget: LaunchAppAndBackHomeAnimTarget,
        icon: Drawable?,
        surfaceControl: SurfaceControlCompat?,
        isAnimatingUseShader: Boolean,
        isQuickFromRecentView: Boolean,
        isWidget: Boolean,
        isTranslucent: Boolean,
        iconLayerType: IconLayerType,
        drawWindowMask: Boolean,
        isLowDevice: Boolean
    )

    fun updateOpeningState(isAnimatingUseShader: Boolean)
    fun recycle(b: Boolean)
    /**
     * The overload below takes the same bounds, radius, shadow and flag arguments, plus an active
     * flag and the owning window's alpha.
     */
    fun update(
        windowBounds: RectF,
        clipBounds: RectF,
        cornerRadiusRatio: Float,
        shadowSize: Float,
        alpha: Float,
        protectWindow: Boolean,
        isRoundedCornerOverlapEnable: Boolean,
        isOrientationLandscape: Boolean
    ): TransactionCompat?

    fun update(
        windowBounds: RectF,
        clipBounds: RectF,
        cornerRadiusRatio: Float,
        shadowSize: Float,
        alpha: Float,
        protectWindow: Boolean,
        isRoundedCornerOverlapEnable: Boolean,
        isOrientationLandscape: Boolean,
        active: Boolean,
        owningWindowAlpha: Float
    ): TransactionCompat?

    fun hideFloatingIcon()
    fun setAppScreenShotBitmap(appScreenShotBitmap: Bitmap?)
    fun setSurfaceAlpha(alpha: Float)
    fun updateProgress(clipBoundsF: RectF, progress: Float)
    fun allowTouch(isAllowTouch: Boolean)
    val validIconRectF: RectF
    val floatingIconSurfaceControl: SurfaceControlCompat?
    /**
     * 设置是否绘制图标图层
     */
    fun setIsDrawIcon(drawIcon: Boolean)
    fun isDrawIcon(): Boolean
    /**
     * 是否要画窗口蒙层
     */
    val drawWindowMask: Boolean
    /**
     * 是否已经初始化
     */
    fun isInit(): Boolean
    /**
     * Moves the floating icon below or above the launcher's blur view; the launcher argument may
     * be null.
     */
    fun changeToBelowBlurView(launcher: BaseLauncher?)
    fun changeToAboveBlurView(launcher: BaseLauncher?)
    val animTarget: LaunchAppAndBackHomeAnimTarget?
    val stretchType: StretchType
}
