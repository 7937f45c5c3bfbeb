/*
 * Sizes a FrameLayout to the launcher's widget cell size for a 1 by 1 span instead of to what the
 * parent offers. Each onMeasure asks DeviceConfig for the span's packed size. It keeps the
 * parent's width when that is positive and no wider than the span, takes the span height as is,
 * and subtracts the widget padding to build exact specs. Before the children are measured it sets
 * padding made of the widget padding plus a top inset read lazily from BigFolderConfig.
 */
package com.miui.home.launcher.folder

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.MIUIWidgetUtil

class LauncherFolder1x1IconContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
  : FrameLayout(context, attrs, defStyleAttr) {
  private val DEBUG_ALIGNMENT = true
  private val TAG = "LauncherFolder2X1IconContainer"
  private var mWidthMeasureSpec = 0
  private var mHeightMeasureSpec = 0
  /**
   * Read on first use, which is the first measure pass, and reused on every later pass.
   */
  private val mContainerPaddingTop by lazy {
    BigFolderConfig.bigFolderPaddingTop()
  }
  private val cellX = 1;
  private val cellY = 1;

  /**
   * Lets children draw past the padding and the frame's own bounds.
   */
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
    // Example: with a span width of 280, a parent width of 300 gives 280, a parent width of 250
    // gives 250, and a size of 0 falls back to 280.
    val widthSize = if (width > 0 && availableWidth >= width) width else availableWidth
    val heightSize = availableHeight
    val exactlyWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize - (widgetPadding.left + widgetPadding.right), MeasureSpec.EXACTLY)
    val exactlyHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize - (widgetPadding.top + widgetPadding.bottom), MeasureSpec.EXACTLY)
    mWidthMeasureSpec = exactlyWidthMeasureSpec
    mHeightMeasureSpec = exactlyHeightMeasureSpec
    // Padding has to be set before super.onMeasure, because FrameLayout measures its children
    // inside the padding.
    resolveTopPadding(widgetPadding)
    super.onMeasure(mWidthMeasureSpec, mHeightMeasureSpec)
  }


  private fun resolveTopPadding(widgetPadding: Rect) {
    setPadding(widgetPadding.left, mContainerPaddingTop + widgetPadding.top, widgetPadding.right, widgetPadding.bottom)
  }
}
