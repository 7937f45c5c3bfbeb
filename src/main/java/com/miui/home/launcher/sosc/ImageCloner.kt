/*
 * Copies an ImageView into a new ImageView that shows the same Drawable object and reuses the
 * source's LayoutParams and tag. Nothing is drawn or rebuilt.
 */
package com.miui.home.launcher.sosc

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

class ImageCloner(
    private val view: ImageView,
    private val context: Context,
    group: ViewGroup?,
) : DefaultCloner(
    view, context, group
) {
    override fun cloneView(): View {
        return if (!TimeIt.isDebug) {
            // Unlike in DefaultCloner, an ItemInfo tag is not cloned here, so the copy and the
            // source share it. onInterceptClone stays false.
            ImageView(context).apply {
                setImageDrawable(view.drawable)
                layoutParams = view.layoutParams
                tag = view.tag
            }
        } else {

            val startTime = System.currentTimeMillis()
            val iv = ImageView(context).apply {
                setImageDrawable(view.drawable)
                layoutParams = view.layoutParams
                tag = view.tag
            }
            val endTime = System.currentTimeMillis()
            Log.d("logExecutionTime", "generateImage - Execution time: ${endTime - startTime} ms")

            return iv
        }
    }
}
