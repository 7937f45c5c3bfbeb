/*
 * Fixes a FrameLayout's size to the launcher's widget dimensions for a 2 by 1 span. During
 * onMeasure the packed size from DeviceConfig is split into width and height. The width is
 * narrowed to the parent's width only when that width is positive and smaller, the height is taken
 * unchanged, and the widget padding is removed from both. The container then sets its padding from
 * the widget padding plus a top inset from BigFolderConfig, and measures its children with exact
 * specs.
 */
package com.miui.home.launcher.folder

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.MIUIWidgetUtil

class LauncherFolder2x1IconContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
  : FrameLayout(context, attrs, defStyleAttr) {
  private val DEBUG_ALIGNMENT = true
  private val TAG = "LauncherFolder2X1IconContainer"
  private var mWidthMeasureSpec = 0
  private var mHeightMeasureSpec = 0
  /**
   * Evaluated once, on the first measure, and kept for the life of the view.
   */
  private val mContainerPaddingTop by lazy {
    BigFolderConfig.bigFolderPaddingTop()
  }
  private val cellX = 2;
  private val cellY = 1;

  init {
    this.clipChildren = false
    this.clipToPadding = false
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val widgetPadding = MIUIWidgetUtil.getMiuiWidgetPadding(context)
    // width is packed in the high 32 bits, height in the low 32 bits
    val spec = DeviceConfig.getMiuiWidgetSizeSpec(cellX, cellY, true)
    val availableWidth = (spec shr 32).toInt()
    val availableHeight = spec.toInt()

    if (DEBUG_ALIGNMENT) {
      val padding = MIUIWidgetUtil.getMiuiWidgetPadding(context)
      Log.i(
        TAG, "widget content span = ("
              + cellX + "," + cellY + ") size = ("
              + (availableWidth - (padding.left + padding.right)) + ", "
              + (availableHeight - (padding.top + padding.bottom) - DeviceConfig.getMiuiWidgetPaddingTop()) + ")")
    }
    val width = MeasureSpec.getSize(widthMeasureSpec)
    // Example: with a span width of 500, a parent width of 480 is kept, while a parent width of
    // 520 or 0 yields 500.
    val widthSize = if (width > 0 && availableWidth >= width) width else availableWidth
    val heightSize = availableHeight
    val exactlyWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize - (widgetPadding.left + widgetPadding.right), MeasureSpec.EXACTLY)
    val exactlyHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize - (widgetPadding.top + widgetPadding.bottom), MeasureSpec.EXACTLY)
    // These hold the exact specs from the latest pass, which are the ones handed to
    // super.onMeasure below.
    mWidthMeasureSpec = exactlyWidthMeasureSpec
    mHeightMeasureSpec = exactlyHeightMeasureSpec
    // This must run before super.onMeasure, since the children are measured within the padding it
    // sets.
    resolveTopPadding(widgetPadding)
    super.onMeasure(mWidthMeasureSpec, mHeightMeasureSpec)
  }

  private fun resolveTopPadding(widgetPadding: Rect) {
    setPadding(widgetPadding.left, mContainerPaddingTop + widgetPadding.top, widgetPadding.right, widgetPadding.bottom)
  }
}
