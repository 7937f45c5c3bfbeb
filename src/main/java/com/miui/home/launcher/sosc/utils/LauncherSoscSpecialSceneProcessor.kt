/*
 * Clears launcher overlays when a multi-window drag starts and restores the app drawer when the
 * drag ends. handleSoscChangedMessage first lets isDraggingEnd deal with a non-dragging message
 * and then stops. Otherwise it closes floating UI, leaves editing, hides the widget preview and
 * leaves all apps. needReopenAppView carries the landscape all-apps case from drag start to drag
 * end, and resetScene clears it.
 */
package com.miui.home.launcher.sosc.utils

import android.content.Intent
import android.util.Log
import android.view.View
import com.miui.creation.logger.MLLog
import com.miui.home.launcher.Application
import com.miui.home.launcher.DeviceConfig
import com.miui.home.state.api.EditStateChangeReason
import com.miui.home.launcher.Launcher
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.common.BlurUtils
import com.miui.home.launcher.sosc.event.SoscChangedMessage

object LauncherSoscSpecialSceneProcessor {
    /**
     * This is set only when all apps is left in landscape, and it is read and cleared at drag end.
     */
    private var needReopenAppView = false
    private const val TAG = "LauncherSoscSpecialSceneProcessor"

    fun handleSoscChangedMessage(launcher: Launcher?, event: SoscChangedMessage) {
        if (launcher == null) return
        if (isDraggingEnd(launcher, event)) {
            return
        }
        closeFloatingWindow()
        if (launcher.isInEditing) {
            Log.d(TAG, "exit Editing state: ")
            // The two branches differ only in the reason string; both pass the same target state.
            if (BlurUtils.isUseNoRecentsBlurAnimation()) {
                launcher.setEditingState(
                    7,
                    EditStateChangeReason("event_home")
                )
            } else {
                launcher.setEditingState(
                    7,
                    EditStateChangeReason("event_mult_drag")
                )
            }
        }
        if (launcher.widgetThumbnailViewVisibility != View.GONE) {
            Log.d(TAG, "hide Preview layout: ")
            launcher.showWidgetsPreviewLayout(false)
        }
        if (launcher.isInState(LauncherState.ALL_APPS)) {
            if (DeviceConfig.isScreenOrientationLandscape()) {
                // In landscape the drawer closes without animation and reopens at drag end. In
                // portrait it stays open and only leaves its edit state.
                needReopenAppView = true
                launcher.showHomeScreenWithoutAnim()
            } else {
                launcher.appsView?.exitEditState()
            }
        }
    }


    private fun isDraggingEnd(launcher: Launcher, message: SoscChangedMessage): Boolean {
        if (!message.isDragging) {
            val launcherMode = launcher.getLauncherMode()
            Log.d(
                "LauncherSoscSpecialSceneProcessor",
                "main1 isDraggingEnd,launcherMode:${launcherMode?.getModeName()}"
            )
            // The flag is cleared even when drawer mode is off, so no reopen is left pending.
            if (needReopenAppView) {
                needReopenAppView = false
                if (launcher.isDrawerMode) {
                    launcher.showAppView()
                }
            } else {
                launcher.appsView?.exitEditState()
            }
        }
        // A true result means the drag has ended, and the caller then skips the drag-start
        // handling.
        return !message.isDragging
    }

    fun resetScene() {
        needReopenAppView = false
    }

    fun closeFloatingWindow() {
        // This uses the application's launcher rather than the caller's. The broadcast reaches
        // only receivers that hold the given permission.
        val launcher = Application.getLauncher() ?: return
        launcher.setFolderSheetHide()
        val intent = Intent()
        intent.action = "com.miui.home.action.MULTI_DRAG_START"
        launcher.sendBroadcast(intent, "com.miui.home.permission.MULTI_DRAG_START")
        MLLog.i("LauncherSoscController", "onMultiTaskDragStart: send broadcat successfully！")
        launcher.launcherMenuHelper.hideBottomSheetMenu(null, false)
        launcher.uninstallController.dismissDialog()
    }
}
