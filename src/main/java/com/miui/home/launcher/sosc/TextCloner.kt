/*
 * Clones a TextView as a new plain TextView that carries only the source's text and layout params.
 * The work is timed on debuggable builds; source is only passed on to DefaultCloner.
 */
package com.miui.home.launcher.sosc

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class TextCloner(
    private val view: TextView, private val context: Context,
    source: ViewGroup?,
) : DefaultCloner(view, context, source) {
    override fun cloneView(): View {
        if (!TimeIt.isDebug) {
            return TextView(context).apply {
                text = view.text
                // The same LayoutParams object is shared with the original rather than copied, so
                // a change to one shows in both.
                layoutParams = view.layoutParams
            }
        } else {
            val startTime = System.currentTimeMillis()
            val cloneView = TextView(context).apply {
                text = view.text
                layoutParams = view.layoutParams
            }
            Log.d(
                "logExecutionTime",
                "generateText - Execution time: ${System.currentTimeMillis() - startTime} ms"
            )
            return cloneView
        }
    }

}
