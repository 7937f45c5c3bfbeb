/*
 * Measures a FrameLayout to the launcher's widget size for a 1 by 2 span, and ignores the height
 * the parent offers. The packed span size gives the available width and height. Width follows the
 * parent only when the parent's width is positive and fits, and both dimensions lose the widget
 * padding before being passed down as EXACTLY specs. The container's padding, set during the same
 * pass, is the widget padding with an extra BigFolderConfig inset added at the top.
 */
package com.miui.home.launcher.folder

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.MIUIWidgetUtil

class LauncherFolder1x2IconContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
  : FrameLayout(context, attrs, defStyleAttr) {
  private val DEBUG_ALIGNMENT = true
  private val TAG = "LauncherFolder2X1IconContainer"
  private var mWidthMeasureSpec = 0
  private var mHeightMeasureSpec = 0
  private val mContainerPaddingTop by lazy {
    BigFolderConfig.bigFolderPaddingTop()
  }
  private val cellX = 1;
  private val cellY = 2;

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

    // The logged height also subtracts DeviceConfig's widget top padding, which the measured spec
    // below does not.
    if (DEBUG_ALIGNMENT) {
      val padding = MIUIWidgetUtil.getMiuiWidgetPadding(context)
      Log.i(
        TAG, "widget content span = ("
              + cellX + "," + cellY + ") size = ("
              + (availableWidth - (padding.left + padding.right)) + ", "
              + (availableHeight - (padding.top + padding.bottom) - DeviceConfig.getMiuiWidgetPaddingTop()) + ")")
    }
    val width = MeasureSpec.getSize(widthMeasureSpec)
    val widthSize = if (width > 0 && availableWidth >= width) width else availableWidth
    // heightMeasureSpec is never read, so the parent cannot shrink the height.
    val heightSize = availableHeight
    val exactlyWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize - (widgetPadding.left + widgetPadding.right), MeasureSpec.EXACTLY)
    // Example: a span height of 400 with top and bottom widget padding of 10 each gives an exact
    // height of 380.
    val exactlyHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize - (widgetPadding.top + widgetPadding.bottom), MeasureSpec.EXACTLY)
    mWidthMeasureSpec = exactlyWidthMeasureSpec
    mHeightMeasureSpec = exactlyHeightMeasureSpec
    resolveTopPadding(widgetPadding)
    super.onMeasure(mWidthMeasureSpec, mHeightMeasureSpec)
  }

  /**
   * Only the top padding is stacked. For example, an inset of 12 over a widget top of 8 gives 20,
   * while the sides and bottom use the widget padding alone.
   */
  private fun resolveTopPadding(widgetPadding: Rect) {
    setPadding(widgetPadding.left, mContainerPaddingTop + widgetPadding.top, widgetPadding.right, widgetPadding.bottom)
  }
}
