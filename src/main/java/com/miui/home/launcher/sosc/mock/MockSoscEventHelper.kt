/*
 * Temporarily swaps the controller's split-screen event for a synthetic one of the opposite
 * layout, reloads the screen-size config, runs a caller block and then restores the backed-up
 * event. When the launcher covers only part of the screen, it mocks full screen; otherwise it
 * mocks a landscape left-or-top split. The mock events are built lazily once, from the
 * controller's preload bounds and the current root bounds with width and height swapped. Backup
 * and recovery share the saved event and version, and they must bracket the block in that order. A
 * dispatch is skipped when an existing mock view's state disagrees with the state derived from the
 * current bounds.
 */
package com.miui.home.launcher.sosc.mock

import android.graphics.Rect
import android.util.Log

import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.miui.home.launcher.Application
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.LauncherSoscController
import com.miui.home.launcher.sosc.MockViewManager
import com.miui.home.launcher.sosc.MockViewState
import com.miui.launcher.sosc.module.SoscEvent

import kotlin.math.max
import kotlin.math.min

object MockSoscEventHelper {

    private const val TAG = "MockSoscEventHelper"

    /**
     * Built once on first access, so later changes to the controller's root bounds or state are
     * not reflected; a 1600x2560 root becomes the rect (0, 0, 2560, 1600), and state 0 stays 0
     * while any other state becomes 2.
     */
    val landscapeLeftOrTopSplitEvent by lazy {
        SoscEvent().let {
            val launcherSoscEvent = LauncherSoscController.getInstance().soscEvent
            it.buildUpSoscEvent(
                    SoscSplitScreenController.getInstance().preloadBoundsLandLeftOrTopPad_1_1,
                    Rect(0, 0, launcherSoscEvent.rootBounds.height(), launcherSoscEvent.rootBounds.width()),
                    SoscSplitScreenController.getInstance().preloadBoundsLandLeftOrTopPad_1_1,
                    SoscSplitScreenController.getInstance().preloadBoundsLandRightOrBottomPad_1_1,
                    1,
                    it.isMinimized,
                    if (launcherSoscEvent.state == 0) 0 else 2,
                    SoscSplitScreenController.getInstance().preloadMinimizedSize,
                    it.lotTopTaskInfo,
                    it.robTopTaskInfo)
            it
        }
    }

    /**
     * Built the same way as the split event above, but with the landscape right-or-bottom bounds
     * third and the portrait right-or-bottom bounds fourth.
     */
    private val landscapeRightOrBottomSplitEvent by lazy {
        SoscEvent().let {
            val launcherSoscEvent = LauncherSoscController.getInstance().soscEvent
            it.buildUpSoscEvent(
                    SoscSplitScreenController.getInstance().preloadBoundsLandLeftOrTopPad_1_1,
                    Rect(0, 0, launcherSoscEvent.rootBounds.height(), launcherSoscEvent.rootBounds.width()),
                    SoscSplitScreenController.getInstance().preloadBoundsLandRightOrBottomPad_1_1,
                    SoscSplitScreenController.getInstance().preloadBoundsPortRightOrBottomPad_1_1,
                    0,
                    it.isMinimized,
                    if (launcherSoscEvent.state == 0) 0 else 2,
                    SoscSplitScreenController.getInstance().preloadMinimizedSize,
                    it.lotTopTaskInfo,
                    it.robTopTaskInfo)
            it
        }
    }

    /**
     * Uses the swapped root rect for both of the first two arguments, so the launcher appears to
     * fill the rotated screen.
     */
    val fullScreenEvent by lazy {
        SoscEvent().let {
            val launcherSoscEvent = LauncherSoscController.getInstance().soscEvent
            val rect = Rect(0, 0, launcherSoscEvent.rootBounds.height(), launcherSoscEvent.rootBounds.width())
            it.buildUpSoscEvent(
                    rect,
                    rect,
                    SoscSplitScreenController.getInstance().preloadBoundsPortLeftOrTopPad_1_1,
                    SoscSplitScreenController.getInstance().preloadBoundsPortRightOrBottomPad_1_1,
                    -1,
                    it.isMinimized,
                    if (launcherSoscEvent.state == 0) 0 else 2,
                    SoscSplitScreenController.getInstance().preloadMinimizedSize,
                    it.lotTopTaskInfo,
                    it.robTopTaskInfo)
            it
        }
    }
    /**
     * A single instance is reused across dispatches; setTo copies values into it rather than
     * keeping the controller's object.
     */
    private var soscEventWaitingForRecovery = SoscEvent()

    /**
     * Must run before mockSoscEvent, which overwrites the controller's event in place; otherwise
     * the mocked values would be saved as the backup.
     */
    private fun backupSoscEvent() {
        soscEventWaitingForRecovery.setTo(LauncherSoscController.getInstance().soscEvent)
        soscEventVersion = LauncherSoscController.getInstance().mySoscEventVersion
    }

    /**
     * Saved with the backup and passed back on restore, so the controller can compare versions
     * before applying it.
     */
    private var soscEventVersion = 0L

    private fun recoverySoscEvent() {
        Log.d(TAG, "recoverySoscEvent: start, recovery to ${soscEventWaitingForRecovery.bounds} version: ${soscEventVersion}, launcherSoscEvent: ${LauncherSoscController.getInstance().soscEvent.bounds} version: ${LauncherSoscController.getInstance().mySoscEventVersion}")
        LauncherSoscController.getInstance().updateMySoscEventWithVersionCheck(soscEventWaitingForRecovery, soscEventVersion)
        var launcher = Application.getLauncher()
        // Reloads the screen-size config so it matches the restored event instead of the mocked
        // one.
        DeviceConfig.get(launcher).loadScreenSizeSosc(launcher, launcher?.resources)
        Log.d(TAG, "recoverySoscEvent: end")
    }

    /**
     * Overwrites the controller's event in place and records the matching mock state in
     * MockViewManager.
     */
    private fun mockSoscEvent() {
        if (isInHalfSoscSplitMode()) {
            Log.d(TAG, "current Launcher is in halfSplitMode, will set soscEvent to Full tmp")
            LauncherSoscController.getInstance().soscEvent.setTo(fullScreenEvent)
            MockViewManager.instance.mockSoscState = MockViewState.FULLSCREEN
        } else {
            Log.d(TAG, "current Launcher is in fullScreenMode, will set soscEvent to split tmp")
            LauncherSoscController.getInstance().soscEvent.setTo(landscapeLeftOrTopSplitEvent)
            MockViewManager.instance.mockSoscState = MockViewState.SPLIT_LEFT_OR_RIGHT
        }
    }

    /**
     * Compares root bounds with the shortcut menu layer size regardless of orientation: a
     * 1600x2560 layer with a 2560x1600 root counts as full screen, while an 800x2560 root counts
     * as half. A missing launcher or layer gives 0x0, so any non-empty root returns true.
     */
    fun isInHalfSoscSplitMode(): Boolean {
        val rect = LauncherSoscController.getInstance().soscEvent.rootBounds
        val launcher = Application.getLauncher()
        val shortcutMenuLayer = launcher?.getShortcutMenuLayer()
        val screenWidth = if (launcher != null && shortcutMenuLayer != null) shortcutMenuLayer.width else 0
        val screenHeight = if (launcher != null && shortcutMenuLayer != null) shortcutMenuLayer.height else 0
        val maxLen = max(screenWidth, screenHeight)
        val minLen = min(screenWidth, screenHeight)
        val r1max = max(rect.width(), rect.height())
        val r1min = min(rect.width(), rect.height())
        return !(maxLen == r1max && minLen == r1min)
    }

    private fun getSoscStateBaseOnLauncherWidth(): MockViewState {
        return when {
            isInHalfSoscSplitMode() -> MockViewState.SPLIT_LEFT_OR_RIGHT
            else -> MockViewState.FULLSCREEN
        }
    }

    /**
     * True only when a mock view exists, its state is known and that state differs from the state
     * derived from the current bounds.
     */
    private fun interruptMockSoscEvent(): Boolean = MockViewManager.instance.mockView != null && MockViewManager.instance.mockSoscState != MockViewState.UNKNOWN && MockViewManager.instance.mockSoscState != getSoscStateBaseOnLauncherWidth()

    fun mockSoscEventAndDispatch(execute: () -> Unit) {

        if (interruptMockSoscEvent()) {
            Log.d(TAG, "interruptMockSoscEvent mock state: ${MockViewManager.instance.mockSoscState} deviceState: ${getSoscStateBaseOnLauncherWidth()}")
            return
        }
        Log.d(TAG, "mockSoscEventAndDispatch: start")
        var launcher = Application.getLauncher()
        // Order matters: back up, mock, reload the config, run the block under the mocked config,
        // then restore the event and reload the config again.
        backupSoscEvent()
        mockSoscEvent()
        DeviceConfig.get(launcher).loadScreenSizeSosc(launcher, launcher?.resources)
        execute.invoke()
        recoverySoscEvent()
        Log.d(TAG, "mockSoscEventAndDispatch: end")
    }

}
