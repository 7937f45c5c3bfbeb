/*
 * Rebuilds a MAML widget view from the source's MaMlWidgetInfo tag. It first sets isMockMaml on
 * the info returned by MockObjectUtils.mockObject, then builds the view with MaMlWidgetView.from.
 * A tag of another type, or a mockObject result that is not a MaMlWidgetInfo, yields
 * BitmapCloner's image instead.
 */
package com.miui.home.launcher.sosc

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.miui.home.launcher.maml.MaMlWidgetInfo
import com.miui.home.launcher.maml.MaMlWidgetView
import com.miui.home.launcher.sosc.mock.MockObjectUtils

class MamlCloner(
    private val view: View,
    private val context: Context,
    private val source: ViewGroup
) : DefaultCloner(view, context, source) {

    override fun cloneView(): View {
        if (view.tag !is MaMlWidgetInfo) {
            return BitmapCloner(view, context, source).cloneView()
        }

        return if (!TimeIt.isDebug) {
            val mMaMlWidgetInfo =
                MockObjectUtils.mockObject(view.tag)
            // The result is checked with is rather than cast, so an unexpected mockObject result
            // falls back instead of throwing.
            if (mMaMlWidgetInfo is MaMlWidgetInfo) {
                // The flag is set on the object returned by mockObject before the view is created
                // from it.
                mMaMlWidgetInfo.isMockMaml = true
                return MaMlWidgetView.from(mMaMlWidgetInfo)
            }
            return BitmapCloner(view, context, source).cloneView()
        } else {

            val mMaMlWidgetInfo =
                MockObjectUtils.mockObject(view.tag)
            if (mMaMlWidgetInfo is MaMlWidgetInfo) {
                mMaMlWidgetInfo.isMockMaml = true
                // Here the timing covers only MaMlWidgetView.from and not mockObject, unlike the
                // other cloners.
                val startTime = System.currentTimeMillis()
                val v = MaMlWidgetView.from(mMaMlWidgetInfo)
                val endTime = System.currentTimeMillis()
                Log.d("logExecutionTime", "generateMaml - Execution time: ${endTime - startTime} ms")
                return v
            }
            return BitmapCloner(view, context, source).cloneView()
        }
    }

    override fun onInterceptClone(): Boolean {
        return true
    }
}
