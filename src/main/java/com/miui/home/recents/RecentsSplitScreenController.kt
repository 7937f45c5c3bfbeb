/*
 * Tracks the latest split-screen state reported by a system controller and a gesture controller,
 * and uses it to choose which running task to return. Building the object adds listeners to both
 * controllers. A system pre-change, a system final change or a gesture start each builds a new
 * SoScState and replaces the stored one under the instance lock. getSplitTaskInfo reads the stored
 * state number and returns the matching left/top or right/bottom task info held by the gesture
 * controller. The other callbacks, including gesture end, leave the stored state as it is.
 */
package com.miui.home.recents

import android.app.ActivityManager
import android.graphics.Rect
import android.util.Log
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController

class RecentsSplitScreenController(
    private val systemSoscController: SoscSplitScreenController,
    private val gestureSoscController: GestureSoscController
) {
    companion object {
        private const val TAG = "RecentsSplitScreenController"
    }

    /**
     * Only the two state-change callbacks forward data; the init, stage-position and task-stage
     * callbacks have empty bodies.
     */
    private val splitScreenListener = object : SoscSplitScreenController.SoscSplitScreenListener {
        override fun onInitSoscSplitScreen() {
        }

        override fun onStagePositionChanged(stage: Int, position: Int) {
        }

        override fun onTaskStageChanged(taskId: Int, stage: Int, visible: Boolean) {
        }

        override fun onPreSoScStateChanged(
            rootBounds: Rect,
            lotBounds: Rect,
            robBounds: Rect,
            soscState: Int,
            mainScreenRelaunch: Boolean,
            secondScreenRelaunch: Boolean,
            resTypeFlagNotToHomeRecent: Int,
            eventTypeNotToHomeRecent: Int
        ) {
            // The relaunch flags and the not-to-home-recent values are dropped; only the three
            // bounds and the state number are kept.
            dispatchPreSoScStateChanged(rootBounds, lotBounds, robBounds, soscState)
        }

        override fun onSoScStateChanged(
            rootBounds: Rect,
            lotBounds: Rect,
            robBounds: Rect,
            soscState: Int,
            lotTaskInfo: ActivityManager.RunningTaskInfo?,
            robTaskInfo: ActivityManager.RunningTaskInfo?,
            isInPip: Boolean,
            resTypeFlagNotToHomeRecent: Int,
            eventTypeNotToHomeRecent: Int
        ) {
            // The task infos and the PiP flag are not stored; the task returned later comes from
            // the gesture controller, not from these arguments.
            dispatchSoScStateChanged(rootBounds, lotBounds, robBounds, soscState)
        }
    }

    private val gestureProgressListener = object : GestureSoscController.GestureProgressListener {
        override fun onGestureStart(
            gestureType: Int,
            rootBounds: Rect,
            leftOrTopBounds: Rect,
            rightOrBottomBounds: Rect,
            soscState: Int,
            resTypeFlagNotToHomeRecent: Int,
            isRelaunchedNotToHomeRecent: Boolean,
            eventTypeNotToHomeRecent: Int,
            fullScreenDisplayMode: Int
        ) {
            // A gesture start is handled like a system pre-change: it overwrites the current state
            // with the gesture's starting bounds.
            dispatchPreSoScStateChanged(rootBounds, leftOrTopBounds, rightOrBottomBounds, soscState)
        }

        override fun onGestureEnd(
            gestureType: Int,
            startRootBounds: Rect?,
            startLeftOrTopBounds: Rect?,
            startRightOrBottomBounds: Rect?,
            soscState: Int,
            isGestureCancel: Boolean,
            resTypeFlagNotToHomeRecent: Int,
            eventTypeNotToHomeRecent: Int,
            isRelaunchedNotToHomeRecent: Boolean
        ) {
        }
    }

    /**
     * Null until the first dispatch; written only by the two synchronized dispatch methods.
     */
    private var currentSoScState: SoScState? = null

    init {
        // Listeners are added as soon as the object is built, so callbacks can arrive before any
        // caller uses getSplitTaskInfo.
        systemSoscController.addSoscSplitScreenListener(splitScreenListener)
        gestureSoscController.addGestureProgressListener(gestureProgressListener)
    }

    // State 0 maps to the left/top task, state 1 to the right/bottom task.
    fun getSplitTaskInfo(): ActivityManager.RunningTaskInfo? {
        val breakSc = currentSoScState?.state
        // A null state, or any number other than 0 or 1, gives null; for example, state 2 returns
        // null.
        return if (breakSc == 0) {
            gestureSoscController.leftOrTopRunningTaskInfo
        } else if (breakSc == 1) {
            gestureSoscController.rightOrBottoRunningTaskInfo
        } else {
            null
        }
    }

    /**
     * Both dispatch methods replace the whole stored state with a new object; this one also logs
     * the old and new values.
     */
    @Synchronized
    private fun dispatchPreSoScStateChanged(rootBounds: Rect, lotBounds: Rect, robBounds: Rect, soscState: Int) {
        val soScState = SoScState(soscState, rootBounds, lotBounds, robBounds)
        Log.d(TAG, "dispatchPreSoScStateChanged $currentSoScState -> $soScState")
        currentSoScState = soScState
    }

    @Synchronized
    private fun dispatchSoScStateChanged(rootBounds: Rect, lotBounds: Rect, robBounds: Rect, soscState: Int) {
        val soScState = SoScState(soscState, rootBounds, lotBounds, robBounds)
        // There is no equality check, so a state equal to the stored one still replaces it.
        currentSoScState = soScState
    }
}
