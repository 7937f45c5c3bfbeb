/*
 * Forces its own size to the launcher's 2x2 widget footprint, ignoring the parent's height
 * constraint and using the parent's width only as an upper cap, while letting children draw beyond
 * its bounds and padding.
 */
package com.miui.home.folder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.miui.home.common.device.DeviceConfigs

class LauncherFolder2x2IconContainer : FrameLayout {

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    private val cellX = 2
    private val cellY = 2

    private var mWidthMeasureSpec = 0 // 上一次的宽度MeasureSpec
    private var mHeightMeasureSpec = 0 // 上一次的高度MeasureSpec

    init {
        clipChildren = false
        clipToPadding = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSpec = DeviceConfigs.getMiuiWidgetSizeSpec(cellX, cellY, true)
        // The size spec packs the width in the upper 32 bits and, as read below, the height in the
        // lower 32 bits.
        var width = (widthSpec shr 32).toInt()
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec)
        // A parent size of zero, as with UNSPECIFIED, leaves the widget width as it is.
        if (maxWidth > 0 && width >= maxWidth) {
            width = maxWidth
        }
        val height = widthSpec.toInt() - DeviceConfigs.getMiuiWidgetPaddingTop()
        mWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        mHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        super.onMeasure(mWidthMeasureSpec, mHeightMeasureSpec)
    }
}
