/*
 * Drives the recents views while a closing app window animates into the task stack. Start hides
 * the target task view's content, turns off its blur thumbnail, forces clip-width off on the task
 * stack, tells the dynamic island helper the app is going to recents and sets scenario 317.
 * Surface end undoes each of these on the main thread. If the display rotated during the
 * animation, surface end may also realign the task view.
 */
package com.miui.home.recents.anim

import android.util.Log
import com.miui.home.launcher.BaseLauncher
import com.miui.home.launcher.anim.DynamicIslandAnimInterruptHelper
import com.miui.home.launcher.util.ScenarioRecognitionUtil
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.anim.windowanim.WindowAnimListener
import com.miui.home.recents.util.RemoteAnimationTargetSet
import com.miui.home.recents.views.RecentsView
import com.miui.home.recents.views.TaskView

class ClosingWindowToRecentAnimListener(private val targetTaskView: TaskView?,
                             private val shouldAppToRecentsAnimToCenter: Boolean,
                             private val ignoreTaskViewAlpha: Boolean,
                             private val launcher: BaseLauncher,
                             private val closingTargets: RemoteAnimationTargetSet,
                             private val taskStackLayoutStyleHorizontal: Boolean,
                             private val launcherRotationOnAnimStart: Int,
                             private val currentTaskIndex: Int,
                             private val rv: RecentsView) : WindowAnimListener<RectFParams> {
    override fun onAnimationStart(anim: Any?) {
        targetTaskView?.let {
            // Children and header are faded to zero only when the window is not heading to the
            // center and alpha is not ignored, but the blur thumbnail is hidden whenever the task
            // view is non-null.
            if (!shouldAppToRecentsAnimToCenter) {
                if (!ignoreTaskViewAlpha) {
                    it.setChildrenViewAlpha(0.0f)
                    it.setHeaderTranslationAndAlpha(0.0f,0.0f, 0.0f)
                }
            }
            it.setShowBlurThumbnail(false)
        }

        launcher.recentsView?.taskStackView?.setForceDisableClipWidth(true)

        DynamicIslandAnimInterruptHelper.notifyAppToRecent(closingTargets)


        Log.d("WindowAnimParamsProvider", "ClosingWindowToRecentAnim start.")
        ScenarioRecognitionUtil.setScenarioState(317L, true)
    }

    override fun onSurfaceEnd(anim: Any?) {
        // The restore work is posted to the main executor because it touches views, so it runs
        // after onSurfaceEnd returns, not inline.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
            Log.i("WindowAnimParamsProvider", "ClosingWindowToRecentAnim end.")
            ScenarioRecognitionUtil.setScenarioState(317L, false)

            targetTaskView?.let {
                it.setChildrenViewAlpha(1.0f)
                it.setHeaderTranslationAndAlpha(0.0f, 0.0f, 1.0f)
                it.setShowBlurThumbnail(true)
            }

            launcher.recentsView?.taskStackView?.setForceDisableClipWidth(false)


            // Realign the task view if the display rotated while the animation was running
            val currentRotation = launcher.currentDisplayRotation
            // Realigning applies only to the horizontal stack layout when not animating to center.
            // For example, if the animation started at rotation 0 and the display is now at 1, the
            // rect of currentTaskIndex is read in the new layout and used as both source and
            // target.
            if (taskStackLayoutStyleHorizontal && launcherRotationOnAnimStart != currentRotation && !shouldAppToRecentsAnimToCenter) {
                val toRect = launcher.recentsView.taskStackView.getTaskViewWithoutHeaderRectF(currentTaskIndex)
                rv.alignTaskViewWhenAppToRecent(targetTaskView, toRect, toRect, 1f, 0f, 1f)
            }
        }

    }

}
