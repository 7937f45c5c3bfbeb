/*
 * Lays out icon items in a RelativeLayout for the no-word launcher mode. Before each measure it
 * resets the top padding from DeviceConfigs. When a no-word adapter has been set, the adapter
 * decides for each child whether it is drawn, using the icon title container id. With no adapter
 * set, every child is drawn normally.
 */
package com.miui.home.launcher.util.noword

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.miui.home.app.R
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.noword.NoWordLauncherElementAdapter

class NoWordAutoAdaptRelativeLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(
    context,
    attrs
), NoWordAutoAdaptViewGroup {
    /**
     * This stays null until setNoWordAdapter is called, so every child is drawn up to then.
     */
    private var mNoWordAdapter: NoWordLauncherElementAdapter<*>? = null
    private var mIsDrawingInThumbnailView = false

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // This runs on every measure, so a change in the configured icon top padding is picked up.
        // Left, right and bottom padding are always forced to 0.
        setPadding(0, DeviceConfigs.getIconTopPadding(), 0, 0)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun <V : View> setNoWordAdapter(noWordAdapter: NoWordLauncherElementAdapter<V>) {
        mNoWordAdapter = noWordAdapter
    }

    override fun setIsDrawingInThumbnailView(isDrawingInThumbnailView: Boolean) {
        mIsDrawingInThumbnailView = isDrawingInThumbnailView
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        return if (mNoWordAdapter != null) {
            // A skipped child is not drawn at all, and false is returned as its drawChild result.
            if (mNoWordAdapter!!.isSkipDraw(child, R.id.icon_title_container)) false
            else super.drawChild(canvas, child, drawingTime)
        } else {
            super.drawChild(canvas, child, drawingTime)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
    }
}
