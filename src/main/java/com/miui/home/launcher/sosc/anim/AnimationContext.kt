/*
 * Runs one SOSC transition per event on the main thread. The state machine picks a strategy,
 * optional mock animation views are prepared, and the strategy is executed in a later posted
 * message. The context remembers the last executed event and flags it canceled when a newer
 * strategy starts, which is how an in-flight animation learns it was superseded. When there is no
 * strategy or no animator view, the launcher is reloaded from the event and the animator view is
 * snapped back to its resting state.
 */
package com.miui.home.launcher.sosc.anim

import android.view.View
import android.view.ViewGroup
import com.miui.creation.logger.MLLog
import com.miui.home.launcher.Application
import com.miui.home.launcher.Launcher
import com.miui.home.launcher.LauncherSoscController
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.launcher.sosc.LauncherSoscStateMachine
import com.miui.home.launcher.sosc.event.SoscChangedMessage
import com.miui.home.launcher.sosc.interceptor.helper.AnimStrategyHelper
import com.miui.home.launcher.widget.device.MIUIWidgetPreviewLayer
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.launcher.sosc.module.SoscEvent
import miuix.animation.Folme
import miuix.animation.controller.AnimState
import miuix.animation.property.ViewProperty

class AnimationContext {

    /**
     * Event of the most recently executed strategy; it is set only inside the second posted block.
     */
    private var mLastEvent: SoscEvent? = null

    fun interruptAndExecuteNewAnimation(event: SoscEvent?) {
        // 结束当前动画并开始事件中动画
        executeAnimation(event)
    }

    /**
     * The event must be non-null, because the !! throws otherwise, including when a null arrives
     * from onSoscChange.
     */
    private fun executeAnimation(event: SoscEvent?) {
        // 获取动画策略
        val launcherSoscStateMachine = LauncherSoscStateMachine.instance

        // 获取当前状态对应的动画策略
        val animStrategy = launcherSoscStateMachine.getTransitionStrategy(event!!)
        if (animStrategy != null) {
            MLLog.i("SOSC_AnimationContext main1", "${event.lastState} -> ${event.state} ;$animStrategy will be executed")

            val launcher = Application.getLauncher()
            val postTarget = launcher?.soscAnimatorView

            if (postTarget != null) {
                val needMockView = animStrategy.needMockView()
                if (needMockView) {
                    // Edit mode and widget overlays are cleared synchronously, before anything is
                    // posted.
                    resetLauncherState(Application.getLauncher())
                }
                postTarget.post {
                    if (needMockView) {
                        SplitLandAnimManager.getInstance().generateAnimViews(event)
                    }
                    // Posting again runs the strategy in a later message than the mock view
                    // generation.
                    postTarget.post {
                        // 标记上一个事件已取消，并记录当前事件
                        mLastEvent?.cancel = true
                        mLastEvent = event
                        // 执行动画
                        animStrategy.execute()
                        AnimStrategyHelper.setLastExecutedStrategyName(animStrategy::class.java.simpleName)
                        MLLog.i("SOSC_AnimationContext main1","$animStrategy has be executed")
                    }
                }
                return
            }
        }
        // 没有合适的策略或没有可用的动画视图，直接重载并复位视图
        MLLog.i("SOSC_AnimationContext main1", "no suitable strategy")
        val launcher = Application.getLauncher()
        launcher?.apply {
            reloadWithSoscEvent(event)
            Folme.useAt(soscAnimatorView).state()
                .setTo(
                    AnimState().add(ViewProperty.TRANSLATION_X, 0f)
                        .add(ViewProperty.AUTO_ALPHA, 1f)
                )
            AsyncTaskExecutorHelper.getEventBus().post(SoscChangedMessage(false))
            LauncherSoscController.getInstance().resetSoscAnimChanged()
        }
    }

    private fun resetLauncherState(launcher: Launcher?) {
        launcher?.let {
            // 切换时要统一处理widget显示和编辑态等内容
            // Edit-Widgets
            val currentCellLayout = launcher.currentCellLayout
            if (currentCellLayout != null) {
                currentCellLayout.exitEditModeWithoutAnim()
                val count = currentCellLayout.childCount
                for (i in 0 until count) {
                    val v = currentCellLayout.getChildAt(i)
                    if (v is LaunchAppAndBackHomeAnimTarget) {
                        v.setAnimTargetVisibility(View.VISIBLE)
                    }
                }
            }

            // Device-Widget
            val decorView = launcher.window.decorView as ViewGroup
            for (i in 0 until decorView.childCount) {
                val childView: View? = decorView.getChildAt(i)
                if (childView is MIUIWidgetPreviewLayer) {
                    // Stopping after the first removal avoids reading indices that removeViewAt
                    // has shifted.
                    decorView.removeViewAt(i)
                    break
                }
            }
        }
    }

    companion object

}
