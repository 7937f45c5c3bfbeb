package com.miui.home.launcher.dock

import android.view.View
import android.view.ViewTreeObserver

/** Runs the given block on the next event when OnGlobalLayout is posted. */
inline fun View.runOnNextGlobalLayout(crossinline block: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed before the block runs so it fires once, even if the block triggers
                // another layout.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                block()
            }
        }
    )
}
