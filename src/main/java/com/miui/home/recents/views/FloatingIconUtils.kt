/*
 * Supports the floating icon used in launch and back-home animations. One helper finds where an
 * animation target sits in launcher root coordinates. The other renders an icon drawable into a
 * bitmap of a given size. fillDrawable returns the unbadged drawable whenever filling is switched
 * off, a size is too small, the bitmap is missing or recycled, or an exception is thrown.
 */
package com.miui.home.recents.views

import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.common.drawable.BadgeDrawable
import com.miui.home.common.drawable.LayerAdaptiveIconDrawable
import com.miui.home.common.utils.ViewUtils
import com.miui.home.launcher.BaseLauncher
import com.miui.home.launcher.anim.util.FloatingIconAnimHelper
import com.miui.home.launcher.common.JNIHelper
import kotlin.math.max

class FloatingIconUtils {
    companion object {

        /**
         * For launcher views, it measures the container's offset from launcher.rootView and places
         * a rect of the container's size there. Otherwise it copies animTargetOriginalLocation.
         * The return value is always 0f.
         */
        fun getLocationBoundsForView(
            launcher: BaseLauncher,
            icon: LaunchAppAndBackHomeAnimTarget,
            outRect: RectF
        ): Float {
            if (icon.isLauncherView()) {
                val pos = FloatArray(2)
                ViewUtils.getDescendantCoordRelativeToAncestor(
                    icon.animTargetContainerView,
                    launcher.rootView,
                    pos,
                    false,
                    false
                )
                // Clamping to 1 keeps the rect non-empty for a view with zero size. Example: pos
                // (40,120) with a 0x0 container gives (40,120,41,121).
                val width = max(1, icon.animTargetContainerView.width)
                val height = max(1, icon.animTargetContainerView.height)
                // Indexed assignment calls RectF.set(0f, 0f, width, height); the offset then moves
                // the rect to the measured position.
                outRect[0f, 0f, width.toFloat()] = height.toFloat()
                outRect.offset(pos[0], pos[1])
            } else {
                outRect.set(icon.animTargetOriginalLocation)
            }
            return 0f
        }

        fun fillDrawable(
            drawable: Drawable?, isNotFill: Boolean, width: Int, height: Int, isClamp: Boolean, isCutting: Boolean, taskId: Int
        ): Drawable? {
            if (drawable == null) {
                Log.e("FloatingIconUtils", "fillDrawable somethings wrong. drawable is null", Exception())
                return null
            }
            // A BadgeDrawable is replaced by its back drawable, which is used both for conversion
            // and as every fallback result.
            val preDrawable = if (drawable is BadgeDrawable) drawable.getBackDrawable() else drawable

            // Both sizes must be above 1. Width 1 takes the else branch and returns preDrawable
            // unchanged.
            if (!isNotFill && width > 1 && height > 1) {
                try {
                    val floatingIconAnimHelper = FloatingIconAnimHelper()
                    floatingIconAnimHelper.setIsClamp(isClamp)
                    floatingIconAnimHelper.setIsCutting(isCutting)
                    floatingIconAnimHelper.setIconWidthAndHeight(width, height)

                    (drawable as? LayerAdaptiveIconDrawable)?.setBadgeVisibility(View.INVISIBLE, false)
                    // The badge of a LayerAdaptiveIconDrawable is hidden only while it is
                    // converted. Both the next line and the catch block set it back to VISIBLE.
                    val bitmap = floatingIconAnimHelper.drawableToBitmap(preDrawable, width, height)
                    (drawable as? LayerAdaptiveIconDrawable)?.setBadgeVisibility(View.VISIBLE, false)

                    return if (bitmap == null || bitmap.isRecycled) {
                        Log.i("FloatingIconUtils", "fillDrawable return preDrawable");
                        preDrawable
                    } else {
                        // The bitmap is wrapped with null Resources and passed to
                        // JNIHelper.processBitmap together with the task id before it is returned.
                        val tempDrawable = BitmapDrawable(null, bitmap)
                        floatingIconAnimHelper.setIsCutting(
                            JNIHelper.getInstance().processBitmap(
                                bitmap,
                                width,
                                height,
                                taskId
                            )
                        )
                        tempDrawable
                    }
                } catch (e: Exception) {
                    (drawable as? LayerAdaptiveIconDrawable)?.setBadgeVisibility(View.VISIBLE, false)
                    Log.e("FloatingIconUtils", "fillDrawable fail exception, return preDrawable", e)
                    return preDrawable
                }
            } else {
                Log.i(
                    "FloatingIconUtils",
                    "fillDrawable isNotFill or Size does not match,return preDrawable. width: $width, height: $height"
                )
                return preDrawable
            }
        }
    }
}
