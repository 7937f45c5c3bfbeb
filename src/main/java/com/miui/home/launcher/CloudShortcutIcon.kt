/*
 * A shortcut icon that reports itself as a cloud icon and can ignore visibility changes. It also
 * draws a badge over its icon. The badge is placed so that its right and bottom edges meet those
 * of the icon, which is centered horizontally and starts at paddingTop.
 */
package com.miui.home.launcher

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import com.miui.home.app.R
import com.miui.home.icon.ICloudShortcutIcon
import com.miui.home.launcher.common.LauncherIconSizeProvider

class CloudShortcutIcon(context: Context, attrs: AttributeSet) : ShortcutIcon(context, attrs), ICloudShortcutIcon {
    /**
     * While true, setVisibility calls are dropped and the current visibility stays as it is.
     */
    var blockSetVisibility = false
    var cloudDrawable: Drawable? = null
    private val mLauncherIconWidth get() = LauncherIconSizeProvider.getInstance().launcherIconWidth
    private val mLauncherIconHeight get() = LauncherIconSizeProvider.getInstance().launcherIconHeight

    override fun onFinishInflate() {
        super.onFinishInflate()
        cloudDrawable = resources.getDrawable(R.drawable.ic_cloud_preinstall)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (cloudDrawable != null) {
            canvas.save()
            // For example, with width 200, icon 144x144, paddingTop 10 and a 40x40 badge: x =
            // (200-144)/2 + 144 - 40 = 132 and y = 10 + 144 - 40 = 114.
            canvas.translate(
                (width.toFloat() - mLauncherIconWidth.toFloat()) / 2.0f + mLauncherIconWidth.toFloat() - cloudDrawable!!.intrinsicWidth.toFloat() - 0.toFloat(),
                (paddingTop + mLauncherIconHeight - cloudDrawable!!.intrinsicHeight).toFloat()
            )
            cloudDrawable!!.setBounds(
                0,
                0,
                cloudDrawable!!.intrinsicWidth,
                cloudDrawable!!.intrinsicHeight
            )
            cloudDrawable!!.draw(canvas)
            // Restoring undoes the translate so later drawing on the canvas is not shifted.
            canvas.restore()
        }
    }

    override fun setVisibility(visibility: Int) {
        if (blockSetVisibility) {
            return
        }
        super.setVisibility(visibility)
    }

    override fun isCloudIcon(): Boolean {
        return true
    }

    companion object

}
