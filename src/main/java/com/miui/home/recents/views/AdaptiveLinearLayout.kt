/*
 * Lays out children like a LinearLayout, but limits its measured width and height to optional
 * maximum values. Changing either limit triggers a new layout and redraw.
 */
package com.miui.home.recents.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import kotlin.properties.Delegates

class AdaptiveLinearLayout
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    var maxHeight = 0
        set(value) {
            if (field != value) {
                field = value
                requestLayoutAndInvalidate()
            }
        }

    var maxWidth: Int by Delegates.observable(0) {
        _, old, new ->
        if (old != new) {
            requestLayoutAndInvalidate()
        }
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val wSpec = getMaxMeasureSpec(widthSpec, maxWidth)
        val hSpec = getMaxMeasureSpec(heightSpec, maxHeight)
        super.onMeasure(wSpec, hSpec)
    }

    private fun getMaxMeasureSpec(measureSpec: Int, maxSize: Int): Int {
        // A limit of zero or less means no limit. A spec is only replaced when its size exceeds
        // the limit: for example, a size of 800 with a limit of 600 becomes 600.
        return if (maxSize > 0 && MeasureSpec.getSize(measureSpec) > maxSize) {
            if (MeasureSpec.getMode(measureSpec) == MeasureSpec.AT_MOST) {
                MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.AT_MOST)
            } else {
                // Any mode other than AT_MOST, UNSPECIFIED included, becomes EXACTLY at the limit.
                MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.EXACTLY)
            }
        } else {
            measureSpec
        }
    }

    private fun requestLayoutAndInvalidate() {
        requestLayout()
        invalidate()
    }
}
