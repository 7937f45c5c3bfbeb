/*
 * Shrinks the launcher's fl_container to 96% and drives the blur controller's dimmer while a
 * window is dragged, then restores both when the drag ends. Two volatile companion fields hold the
 * latest drag flag and SOSC state. The dispatch methods update these fields, and each SOSC event
 * or drag end schedules startAnim. startAnim runs 100 ms later on the main executor and reads the
 * fields only at that point, so it acts on the latest values rather than the ones present when it
 * was scheduled.
 */
package com.miui.home.launcher.sosc.anim.helper

import android.util.Log
import android.view.View
import com.miui.creation.logger.MLLog
import com.miui.home.R
import com.miui.home.launcher.Application
import com.miui.home.launcher.sosc.anim.AnimationConfig
import com.miui.home.recents.util.Executors
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.property.ViewProperty

class BlurDispatchHelper {

    companion object {
        val TAG = "BlurDispatchHelper main1"

        @Volatile
        private var mIsInWindowDrag = false

        @Volatile
        private var mSoscState = -3

        /**
         * Starting a drag only records the flag, so the shrink waits for the next SOSC event,
         * while ending a drag schedules the restore at once.
         */
        fun dispatchDragEvent(isDrag: Boolean) {
            mIsInWindowDrag = isDrag
            if (!isDrag) {
                onEventChanged()
            }
        }

        fun dispatchSoscEvent(state: Int) {
            mSoscState = state
            onEventChanged()
        }

        private fun onEventChanged() {
            MLLog.i(TAG, "onEventChanged eventState: ${mSoscState} , isDrag: $mIsInWindowDrag")
            startAnim()
        }

        private fun startAnim() {
            Executors.MAIN_EXECUTOR.executeDelay({
                if (mIsInWindowDrag) {
                    onDragStart()
                    // State -1 pre-hides the dimmer, and every other state pre-shows it.
                    if (mSoscState == -1) {
                        Application.getLauncher()?.blurController?.setDimmerPreHide(false)
                    } else {
                        Application.getLauncher()?.blurController?.setDimmerPreShow(false)
                    }
                } else {
                    onDragEnd()
                    cancelBlur()
                }
            }, 100)
        }

        private fun cancelBlur() {
            Application.getLauncher()?.blurController?.setDimmerDefaultShow(true)
        }

        private fun onDragStart() {
            Log.i(TAG, "onDragStart")
            val view = Application.getLauncher()?.findViewById<View>(R.id.fl_container) ?: return
            Folme.useAt(view).state()
                .to(
                    AnimState().add(ViewProperty.SCALE_X, 0.96f)
                        .add(ViewProperty.SCALE_Y, 0.96f),
                    AnimConfig().setEase(AnimationConfig.scaleInAnimationEase)
                )
        }

        private fun onDragEnd() {
            Log.i(TAG, "onDragEnd")
            val view = Application.getLauncher()?.findViewById<View>(R.id.fl_container) ?: return
            Folme.useAt(view).state()
                .to(
                    AnimState().add(ViewProperty.SCALE_X, 1f)
                        .add(ViewProperty.SCALE_Y, 1f),
                    AnimConfig().setEase(AnimationConfig.scaleInAnimationEase)
                )
        }
    }
}
