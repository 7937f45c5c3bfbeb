/*
 * Chooses which view the split-screen animators move. It compares the shortcut menu layer's width
 * with MATCH_PARENT and falls back on MockViewManager's mock view. It also tells whether a window
 * state is a left or right split.
 */
package com.miui.home.launcher.sosc.anim

import android.util.Log
import android.view.View
import com.miui.home.launcher.Application
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.LauncherSoscController
import com.miui.home.launcher.sosc.MockViewManager
import com.miui.home.launcher.sosc.config.LauncherWindowState
import com.miui.launcher.sosc.module.SoscEvent

object LauncherSoscAnimHelper {
    private const val TAG = "LauncherSoscAnimConfigHelper"
    val MULTI_TASK_DEBUG = false

    fun isHalfSplitState(state: LauncherWindowState): Boolean {
        return state == LauncherWindowState.SPLIT_LEFT || state == LauncherWindowState.SPLIT_RIGHT
    }

    private fun getLauncherWidth(event: SoscEvent?): Int {
        // Uses the longer side of the event's root bounds, so a 1600 by 2560 bound gives 2560.
        // With no event or no bounds, it uses the screen width.
        return (if (event != null && event.rootBounds != null) Math.max(
            event.rootBounds.width(),
            event.rootBounds.height()
        ) else DeviceConfig.getScreenWidth())
    }

    fun obtainAnimView(hasShorcut: Boolean): View? {
        val volume = getLauncherWidth(LauncherSoscController.getInstance().soscEvent)
        val launcher = Application.getLauncher()
        // Throws if there is no launcher or no shortcut menu layer.
        val launcherWidth = launcher!!.getShortcutMenuLayer()!!.layoutParams.width
        Log.d(TAG, "obtainAnimView: launcher width: $volume launcherWidth: $launcherWidth")
        val atomMockView = MockViewManager.instance.mockView
        val shortcutView = launcher.getShortcutMenuLayer()!!
        // With the layer at MATCH_PARENT (-1), true returns the mock view and false returns the
        // layer. Otherwise true returns the layer and false returns the mock view, which may be
        // null. If the mock view is null, true falls back on the layer.
        if (hasShorcut) {
            if (shortcutView.layoutParams.width == -1) {
                if (atomMockView != null) {
                    return atomMockView
                }
            }
            return shortcutView
        }
        if (shortcutView.layoutParams.width == -1) {
            return shortcutView
        }
        return atomMockView
    }
}
