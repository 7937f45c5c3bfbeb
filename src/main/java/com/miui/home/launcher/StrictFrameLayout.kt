/*
 * A FrameLayout that adds diagnostics without changing layout or drawing. It logs an error with a
 * stack trace when a descendant is invalidated off the main thread, and it logs any null child
 * slot before running normal layout.
 */
package com.miui.home.launcher

import android.content.Context
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout

class StrictFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    override fun onDescendantInvalidated(child: View, target: View) {
        super.onDescendantInvalidated(child, target)
        if (!checkMainThread()) {
            // The RuntimeException is only logged, never thrown, so the trace shows the offending
            // caller while the invalidation still proceeds.
            Log.e("StrictFrameLayout", "invalidate error", RuntimeException("should not invalidate in background thread:$target"))
        }
    }

    private fun checkMainThread(): Boolean {
        // A thread without a Looper gets null here, so it is reported as well.
        return Looper.myLooper() == Looper.getMainLooper()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val childCount = childCount
        for (n in 0 until childCount) {
            if (getChildAt(n) == null) {
                Log.d("StrictFrameLayout", "has $childCount children, while child $n is null")
            }
        }
        super.onLayout(changed, left, top, right, bottom)
    }
}
