/*
 * Clones a progress shortcut icon by inflating a new BaseProgressShortcutIcon from the object that
 * MockObjectUtils returns for its ProgressShortcutInfo tag. Any other case falls back to a bitmap
 * clone.
 */
package com.miui.home.launcher.sosc

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.miui.home.launcher.Application
import com.miui.home.launcher.BaseProgressShortcutIcon
import com.miui.home.launcher.progress.ProgressShortcutInfo
import com.miui.home.launcher.sosc.mock.MockObjectUtils

class ProgressShortcutCloner(
    private val view: View, private val context: Context,
    private val source: ViewGroup,
) : DefaultCloner(view, context, source) {


    /**
     * The inflate path needs both a launcher and a ProgressShortcutInfo tag; without either,
     * BitmapCloner is built with the same arguments.
     */
    override fun cloneView(): View {
        if (Application.getLauncher() != null) {
            if (view.tag is ProgressShortcutInfo) {
                // The new icon is built from the object that mockObject returns, not from the
                // view's own tag, and that object becomes the new view's tag.
                val progressShortcutInfo =
                    MockObjectUtils.mockObject(view.tag) as ProgressShortcutInfo
                // Set before fromXml, so the icon is inflated with the flag already on.
                progressShortcutInfo.isNeedClearDrawable = true
                if (!TimeIt.isDebug) {
                    Log.d("ProgressShortcutCloner", "cloneView: ")
                    return (
                            BaseProgressShortcutIcon.fromXml(
                                Application.getLauncher(),
                                source,
                                progressShortcutInfo
                            )).apply {
                        tag = progressShortcutInfo
                    }
                } else {
                    // Debuggable builds take the same path and also log the build time in
                    // milliseconds.
                    val startTime = System.currentTimeMillis()
                    Log.d("ProgressShortcutCloner", "cloneView: ")
                    val cloneView = (
                            BaseProgressShortcutIcon.fromXml(
                                Application.getLauncher(),
                                source,
                                progressShortcutInfo
                            )).apply {
                        tag = progressShortcutInfo
                    }
                    Log.d(
                        "logExecutionTime",
                        "generateProgressShortcut - Execution time: ${System.currentTimeMillis() - startTime} ms"
                    )
                    return cloneView
                }
            }
        }
        return BitmapCloner(view, context, source).cloneView()
    }

    /**
     * Always true, whichever clone path cloneView takes.
     */
    override fun onInterceptClone(): Boolean {
        return true
    }
}
