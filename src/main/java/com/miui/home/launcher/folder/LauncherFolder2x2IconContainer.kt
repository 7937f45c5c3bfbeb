/*
 * Sizes a frame layout to a 2x2 widget area from device config. The width is capped at what the
 * parent offers, and the top widget padding is taken off the height. Children are not clipped to
 * its bounds or padding.
 */
package com.miui.home.launcher.folder

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.miui.home.launcher.DeviceConfig

class LauncherFolder2x2IconContainer(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val cellX = 2
    private val cellY = 2
    private var mWidthMeasureSpec: Int = 0
    private var mHeightMeasureSpec: Int = 0

    init {
        this.clipChildren = false
        this.clipToPadding = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width is packed in the high 32 bits, height in the low 32 bits
        val miuiSpec = DeviceConfig.getMiuiWidgetSizeSpec(cellX, cellY, true)
        // E.g. 400 in the high half and 300 in the low half give width 400 and height 300.
        val width = (miuiSpec shr 32).toInt()
        val height = miuiSpec.toInt()
        var measureWidth = width

        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // A positive parent size caps the width: 400 against 360 gives 360, while an unspecified
        // size of 0 keeps 400.
        if (widthSize > 0 && width >= widthSize) {
            measureWidth = widthSize
        }
        val measureHeight = height - DeviceConfig.getMiuiWidgetPaddingTop()
        mWidthMeasureSpec = MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY)
        // Both sizes are forced EXACTLY, so the parent's height spec has no effect.
        mHeightMeasureSpec = MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY)
        super.onMeasure(mWidthMeasureSpec, mHeightMeasureSpec)
    }
}
