/*
 * Turns any view into a plain ImageView showing the bitmap from createBitmapFromView, keeping only
 * the source's tag. The other cloners fall back to it when they can't rebuild a live view.
 */
package com.miui.home.launcher.sosc

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

class BitmapCloner(
    private val view: View,
    private val context: Context,
    group: ViewGroup?,
) : DefaultCloner(
    view, context, group
) {
    /**
     * Both branches do the same work, and the debug branch only adds a log of elapsed
     * milliseconds. The result takes no LayoutParams from the source.
     */
    override fun cloneView(): View {
        return if (!TimeIt.isDebug) {
            val bitmap = createBitmapFromView(view)
            val newImageView = ImageView(context)
            newImageView.setImageBitmap(bitmap)
            newImageView.tag = view.tag
            newImageView
        } else {
            val startTime = System.currentTimeMillis()
            val bitmap = createBitmapFromView(view)
            val newImageView = ImageView(context)
            newImageView.setImageBitmap(bitmap)
            newImageView.tag = view.tag
            val endTime = System.currentTimeMillis()
            Log.d("logExecutionTime", "generateBitmap - Execution time: ${endTime - startTime} ms")
            newImageView
        }
    }
}
