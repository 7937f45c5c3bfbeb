/*
 * Clones a regular shortcut icon by inflating a fresh ShortcutIcon from the mocked copy of its
 * ShortcutInfo tag. Without a launcher or such a tag, it falls back to BitmapCloner.
 */
package com.miui.home.launcher.sosc

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.miui.home.launcher.Application
import com.miui.home.launcher.ShortcutIcon
import com.miui.home.launcher.ShortcutInfo
import com.miui.home.launcher.sosc.mock.MockObjectUtils

class ShortCutCloner(
    private val view: View,
    private val context: Context,
    private val source: ViewGroup,
) : DefaultCloner(view, context, source) {


    /**
     * A launcher and a ShortcutInfo tag are both required; otherwise the bitmap clone is returned
     * instead.
     */
    override fun cloneView(): View {
        if (Application.getLauncher() != null) {
            if (view.tag is ShortcutInfo) {

                // The inflated icon uses the object returned by mockObject, which also becomes its
                // tag, rather than the original view's tag.
                val shortcutInfo = MockObjectUtils
                    .mockObject(view.tag) as ShortcutInfo
                // The flag is set before inflating, so ShortcutIcon.fromXml already sees it.
                shortcutInfo.isNeedClearDrawable = true
                if (!TimeIt.isDebug) {
                    Log.d("ShortCutCloner", "cloneView: ")
                    return (
                            ShortcutIcon.fromXml(
                                Application.getLauncher(),
                                source,
                                shortcutInfo
                            )).apply {
                        tag = shortcutInfo
                    }
                } else {
                    // Same inflate, timed in milliseconds for debuggable builds.
                    val startTime = System.currentTimeMillis()
                    Log.d("ShortCutCloner", "cloneView: ")
                    val cloneView = (
                            ShortcutIcon.fromXml(
                                Application.getLauncher(),
                                source,
                                shortcutInfo
                            )).apply {
                        tag = shortcutInfo
                    }
                    Log.d(
                        "logExecutionTime",
                        "generateShortCut - Execution time: ${System.currentTimeMillis() - startTime} ms"
                    )
                    return cloneView
                }
            }
        }
        return BitmapCloner(view, context, source).cloneView()

    }

    /**
     * Reports interception on both the inflate path and the bitmap path.
     */
    override fun onInterceptClone(): Boolean {
        return true
    }

}
