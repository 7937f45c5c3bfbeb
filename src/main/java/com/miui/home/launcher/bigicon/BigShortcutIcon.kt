/*
 * Shows a shortcut as a big icon whose pixel size follows its grid span instead of the standard
 * icon size. Setting a ShortcutInfo tag stores it and works out width and height from the widget
 * size spec for that span, and the icon drawable is reapplied only when those dimensions change.
 * Drawables passed through roundedIcon are drawn into bitmaps of that size and get rounded
 * corners, with a radius chosen by OS version and by whether the span is square. Drags, drops and
 * check boxes are turned off, and SOSC events or icon-size changes clear the cached big icons
 * before the base class resizes.
 */
package com.miui.home.launcher.bigicon

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.miui.home.app.R
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.drawable.BadgeDrawable
import com.miui.home.common.utils.HyperOsVersionUtils
import com.miui.home.common.widget.RoundedCornerEnforcement
import com.miui.home.dragdrop.IDragObject
import com.miui.home.launcher.Application
import com.miui.home.launcher.ShortcutIcon
import com.miui.home.launcher.ShortcutInfo
import com.miui.home.library.graphics.drawable.RoundedBitmapDrawableFactory
import com.miui.home.model.api.IModel
import com.miui.home.model.api.ItemInfo
import com.miui.launcher.sosc.interfaces.SoscingView
import com.miui.launcher.sosc.module.SoscEvent

class BigShortcutIcon(context: Context, attrs: AttributeSet) : ShortcutIcon(context, attrs), SoscingView {

    /**
     * Set only through setTag. Members that read it before any tag is set throw
     * UninitializedPropertyAccessException, except updateIconDrawableSize, which checks for that
     * case.
     */
    private lateinit var mInfo: ShortcutInfo

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    /**
     * The tag must be a ShortcutInfo, because any other type fails the cast in updateInfo with a
     * ClassCastException.
     */
    override fun setTag(tag: Any) {
        super.setTag(tag)
        updateInfo(tag)
    }

    private fun updateInfo(tag: Any) {
        mInfo = tag as ShortcutInfo
        updateIconDrawableSize()
    }

    fun getItemInfoFromTag(): ItemInfo {
        return mInfo
    }

    /**
     * The order matters here. The big icons cached for this package and user are dropped, and the
     * info's drawable is cleared, before the view refresh and the base size update run, so neither
     * can reuse an icon drawn for the old size.
     */
    override fun updateSizeOnIconSizeChanged() {
        val iconCache = IModel.instance.iconCache
        iconCache.removeBigIcons(mInfo.packageName, null, mInfo.user)
        mInfo.setIconDrawable(null)
        mInfo.updateBuddyIconView(Application.getLauncher())
        super.updateSizeOnIconSizeChanged()
    }

    override fun getSpanX(): Int {
        return mInfo.spanX
    }

    override fun getSpanY(): Int {
        return mInfo.spanY
    }

    override fun updateIconDrawableSize() {
        // Returns early when no tag has been set yet, so no size is computed until a ShortcutInfo
        // is known.
        if (!::mInfo.isInitialized) {
            return
        }
        val spanX = mInfo.spanX
        // The size spec packs the width into the high 32 bits and the height into the low 32 bits.
        val widgetSizeSpec = DeviceConfigs.getMiuiWidgetSizeSpec(spanX, mInfo.spanY, true)
        // For example, a spec whose high word is 400 and low word is 420, with a top padding of
        // 20, gives an icon of 400 by 400 pixels.
        val width = (widgetSizeSpec shr 32).toInt()
        val height = widgetSizeSpec.toInt() - DeviceConfigs.getMiuiWidgetPaddingTop()
        // Reapplying only on a real change avoids rebuilding the drawable when the same span is
        // set again. A null drawable is left alone until one is set.
        if (mLauncherIconWidth != width || mLauncherIconHeight != height) {
            mLauncherIconWidth = width
            mLauncherIconHeight = height
            if (mIconDrawable != null) {
                applyCompoundDrawables(mIconDrawable)
            }
        }
    }

    override fun onSoscEvent(soscEvent: SoscEvent?, soscEvent2: SoscEvent?) {
        // Neither event argument is read, so any SOSC event is handled as an icon-size change.
        updateSizeOnIconSizeChanged()
    }

    override fun acceptDrop(dragObject: IDragObject): Boolean {
        return false
    }

    override fun isBigIcon(): Boolean {
        return true
    }

    override fun getIconTransparentEdge(): Int {
        return 0
    }

    override fun onDrop(dragObject: IDragObject): Boolean {
        return false
    }

    override fun isShownCheckBox(): Boolean {
        return false
    }

    override fun isCanChecked(): Boolean {
        return false
    }

    override fun isCrop(): Boolean {
        // Cropping applies when the tag is missing or is not a ShortcutInfo, and otherwise only
        // when its mEnableIconMask is 1.
        return tag == null || tag !is ShortcutInfo || (tag as ShortcutInfo).mEnableIconMask == 1
    }

    override fun onInterceptSoscEvent(soscEvent: SoscEvent?, soscEvent2: SoscEvent?): Boolean {
        return false
    }

    override fun getIconRadius(): Float {
        // On HyperOS 2 or later, or whenever spanX equals spanY, the enforced system corner radius
        // is used. Only unequal spans on older versions use the fixed 1x2 or 2x1 dimension.
        if (HyperOsVersionUtils.atLeastHyperOs2() || spanX == spanY) {
            return RoundedCornerEnforcement.computeEnforcedRadius(context)
        } else {
            return context.resources.getDimension(R.dimen.large_icon_1x2_or_2x1_item_corner)
        }
    }

    /**
     * Chooses the radius the same way getIconRadius does. The transparent placeholder passes
     * through untouched. A BadgeDrawable is rebuilt so that only its back layer is drawn to a
     * bitmap and rounded, while its badge layer is kept as it is. Any other drawable is drawn
     * whole.
     */
    override fun roundedIcon(drawable: Drawable): Drawable {
        if (drawable == mTransparentDrawable) {
            return drawable
        }
        val iconRadius: Float
        if (HyperOsVersionUtils.atLeastHyperOs2() || spanX == spanY) {
            iconRadius = RoundedCornerEnforcement.computeEnforcedRadius(context)
        } else {
            iconRadius = context.resources.getDimension(R.dimen.large_icon_1x2_or_2x1_item_corner)
        }
        if (drawable is BadgeDrawable) {
            val resources = context.resources
            val backDrawable = (drawable as BadgeDrawable).getBackDrawable()
            val create = RoundedBitmapDrawableFactory.create(resources, backDrawable?.let { drawableToBitmap(it) })
            create.cornerRadius = iconRadius
            return BadgeDrawable(
                create,
                (drawable as BadgeDrawable).getBadgeDrawable()
            )
        }
        val create2 = RoundedBitmapDrawableFactory.create(
            context.resources,
            drawable?.let { drawableToBitmap(it) })
        create2.cornerRadius = iconRadius
        return create2
    }

    /**
     * Draws at mLauncherIconWidth by mLauncherIconHeight, so both must already be positive, as
     * updateIconDrawableSize sets them, because Bitmap.createBitmap rejects zero sizes. The
     * drawable passed in keeps the new bounds afterwards.
     */
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val width = mLauncherIconWidth
        val height = mLauncherIconHeight
        val createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(createBitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return createBitmap
    }
}
