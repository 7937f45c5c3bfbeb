/*
 * Loads an app's large icon for a given span and adapts it for display. A 1x1 span returns the
 * helper's large icon as is, paired with 1. Larger spans fetch the origin icon keyed by a span
 * string. When its mask flag is 1, it is cropped to the widget's view size and wrapped with square
 * corners. For a user other than the calling process's user, the icon is paired with a badge
 * layer. isSupportBigIcon reports whether the device qualifies for big icons.
 */
package com.miui.home.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.UserHandle
import android.util.Log
import android.util.Pair
import com.miui.home.common.IconCroppedCorners
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.drawable.BadgeDrawable
import com.miui.home.common.drawable.LayerAdaptiveIconDrawableUtils
import com.miui.home.common.launchermode.ILauncherMode
import com.miui.home.library.graphics.drawable.RoundedBitmapDrawableFactory
import com.miui.maml.LargeIconDrawable
import com.miui.maml.util.BitmapUtils
import com.miui.maml.util.LargeIconsHelper

object BigIconUtils {

    @JvmStatic
    @SuppressLint("RestrictedApi")
    fun getDisplayBigIconDrawable(packageName: String, activityName: String, user: UserHandle, spanX: Int, spanY: Int, additionalIconPair: String?, context: Context): Pair<Drawable?, Int>? {
        // The current launcher mode's name is passed to the helper so the icon is looked up for
        // that mode.
        val modeName = ILauncherMode.currentMode.getModeName()
        // Span key such as "2x1" for spanX 2 and spanY 1; it is also written to the log.
        val iconSize = "${spanX}x$spanY"
        // The 1x1 path uses no span key, skips cropping and badging, and always reports 1 as the
        // second element.
        if (spanX == 1 && spanY == 1) {
            val largeIconDrawable = LargeIconsHelper.getLargeIconDrawable(context, packageName, activityName, modeName, additionalIconPair, 0, user)
            print(packageName, iconSize, modeName, largeIconDrawable)
            // Any result that is not a LargeIconDrawable counts as missing, so the method returns
            // null.
            val largeDrawable = if (largeIconDrawable is LargeIconDrawable) largeIconDrawable as LargeIconDrawable else null
            return largeDrawable?.let { Pair(it.drawable, 1) }
        }
        val largeIconDrawable = LargeIconsHelper.getOriginLargeIconDrawable(context, packageName, activityName, modeName, additionalIconPair, iconSize, 0, user)
        print(packageName, iconSize, modeName, largeIconDrawable)
        val splitDrawable = if (largeIconDrawable is LargeIconDrawable) largeIconDrawable as LargeIconDrawable else null
        // The second element is the helper's enableIconMask, which also decides whether
        // getCroppedBigIconDrawable crops.
        if (splitDrawable?.drawable != null) {
            val largeDrawable = getCroppedBigIconDrawable(splitDrawable.drawable!!, user, spanX, spanY, splitDrawable.enableIconMask, context)
            return Pair(largeDrawable, splitDrawable.enableIconMask)
        }
        return null
    }

    /**
     * Debug log of the lookup; it prints the inner drawable, or null when the result is not a
     * LargeIconDrawable.
     */
    private fun print(packageName: String, iconSize: String, modeName: String, drawable: Drawable?) {
        Log.d("BigIconUtils", "bigIcon packageName = $packageName iconSize = $iconSize " +
                "modeName = $modeName drawable ="
                + if (drawable is LargeIconDrawable) (drawable as LargeIconDrawable).drawable else null
        )
    }

    /**
     * Crops only when iconMask is 1 and otherwise keeps the original drawable. Then, if user
     * differs from Process.myUserHandle(), it returns the badged result, which may be null.
     */
    private fun getCroppedBigIconDrawable(drawable: Drawable, user: UserHandle, spanX: Int, spanY: Int, iconMask: Int, context: Context): Drawable? {
        var res = drawable
        if (iconMask  == 1) {
            var bitmap = BitmapUtils.drawableToBitmap(drawable)

            // Two steps: the bitmap is first trimmed to the widget view size, then wrapped as a
            // square-cornered drawable.
            res = getCroppedFromCorner(spanX, spanY, getCroppedFromViewSize(bitmap, spanX, spanY), context)
        }

        return if (Process.myUserHandle() != user) {
            if (res != null) getDupDrawable(res, context, user) else null
        } else res
    }

    /**
     * The size spec packs width in the upper 32 bits and height in the lower 32. For example, (300
     * shl 32) or 200 with a top padding of 20 gives width 300 and height 180. A non-positive width
     * or height returns the bitmap unchanged.
     */
    private fun getCroppedFromViewSize(bitmap: Bitmap, spanX: Int, spanY: Int): Bitmap {
        val widgetSize = DeviceConfigs.getMiuiWidgetSizeSpec(spanX, spanY, true)
        val width = widgetSize.shr(32).toInt()
        val height = widgetSize.toInt() - DeviceConfigs.getMiuiWidgetPaddingTop()
        return if (width > 0 && height > 0) {
            IconCroppedCorners.croppedToSizeOfView(width, height, bitmap)
        } else bitmap
    }


    /**
     * Wraps the bitmap in a rounded-bitmap drawable with corner radius 0, so the corners stay
     * square.
     */
    private fun getCroppedFromCorner(spanX: Int, spanY: Int, bitmap: Bitmap, context: Context): Drawable {
        val drawable = RoundedBitmapDrawableFactory.create(context.resources, bitmap)
        drawable.cornerRadius = 0f
        return drawable
    }

    /**
     * Builds a bitmap the size of the icon holding only the badge, drawn at the bottom-left. It
     * returns that layer together with the original drawable as a BadgeDrawable.
     */
    private fun getDupDrawable(drawable: Drawable, context: Context, user: UserHandle): BadgeDrawable? {
        val badge = LayerAdaptiveIconDrawableUtils.getBadgeDrawable(context, user)
        var res: BadgeDrawable? = null
        // When no badge exists for the user, it logs an error and returns null.
        if (drawable != null && badge != null) {
            val originWidth = drawable.intrinsicWidth
            val originHeight = drawable.intrinsicHeight
            val badgeWidth = badge.intrinsicWidth
            val badgeHeight = badge.intrinsicHeight
            // Sized from the icon's intrinsic size; Bitmap.createBitmap throws if either dimension
            // is not positive.
            val bitmap = Bitmap.createBitmap(originWidth, originHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, originWidth, originHeight)
            // The badge keeps its intrinsic size in the bottom-left corner; for example, a 192x192
            // icon with a 48x48 badge gives bounds (0,144)-(48,192).
            badge.setBounds(0, originHeight - badgeHeight, badgeWidth, originHeight)
            badge.draw(canvas)
            val badgeDrawable = BitmapDrawable(context.resources, bitmap)
            // For a bitmap-backed icon, the badge layer's target density is set to the icon
            // bitmap's density.
            if (drawable is BitmapDrawable) {
                val density = drawable.bitmap.density
                badgeDrawable.setTargetDensity(density)
            }
            res = BadgeDrawable(drawable, badgeDrawable)
            return res
        }
        Log.e("LargeIconsHelper", "getDupDrawable exception, drawable or getDupDrawable in to null")
        return null
    }

    //是否支持超大图标: 非平板且miui不为精简版或者中端版, 或 M19 设备
    @JvmStatic
    fun isSupportBigIcon() = (HyperOsVersionUtils.ATLEAST_MIUI_14
            && (!DeviceTypeUtils.isPadDevice() &&
            !DeviceConfigs.isMiuiLiteOrMiddleVersion())) ||
            DeviceConfigs.IS_M19_DEVICE
}
