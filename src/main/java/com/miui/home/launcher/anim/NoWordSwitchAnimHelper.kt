/*
 * Fades the workspace around the launcher reload that a no-word mode switch causes.
 * startSwitchNoWordAnim either fades the workspace out with Folme, running the end action when
 * that fade completes or is cancelled, or runs the action at once and hides the workspace. If a
 * fade-out was scheduled with an appear requested, onLauncherStartLoading observes the current
 * cell layout so that each child added during loading fades in 100 ms later.
 * onLauncherFinishLoading then clears the flags, removes the observer, makes the workspace opaque
 * when switching, and resets NoWordSettingHelper.switchingNoWordModel. The flags are shared
 * object-level state, and the calls are meant to arrive as start, begin loading, then finish
 * loading.
 */
package com.miui.home.launcher.anim

import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.miui.home.launcher.Application
import com.miui.home.launcher.util.noword.NoWordSettingHelper
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty

object NoWordSwitchAnimHelper {
    private var mAnimEndAction: Runnable? = null
    private var mScheduledWorkspaceDisappearAnim = false
    private var mShouldScheduleAppearAnim = false
    /**
     * Ensures the observer is installed at most once per load; it is reset in
     * onLauncherFinishLoading.
     */
    private var isCheckAppearAnimConfig = false

    fun startSwitchNoWordAnim(
        animEndAction: Runnable,
        startDisappear: Boolean,
        startAppear: Boolean
    ) {
        if (startDisappear) {
            val workspace = Application.getLauncher()?.workspace
            // State is set only when the posted block runs. With no launcher or workspace, nothing
            // happens and animEndAction never runs.
            workspace?.post {
                mAnimEndAction = animEndAction
                mScheduledWorkspaceDisappearAnim = true
                mShouldScheduleAppearAnim = startAppear
                doSwitchAnim(workspace, true)
                Log.i("NoWordSwitchAnimHelper", "startSwitchNoWordAnim")
            }
        } else {
            // On this path the end action runs synchronously, before the posted alpha change hides
            // the workspace.
            mScheduledWorkspaceDisappearAnim = false
            mShouldScheduleAppearAnim = false
            animEndAction.run()
            // make sure workspace invisible
            Application.getLauncher()?.workspace?.let {
                it.post {
                    it.alpha = 0f
                    Log.i("NoWordSwitchAnimHelper", "start switch invisible workspace")
                }
            }
        }
    }

    fun onLauncherStartLoading() {
        if (NoWordSettingHelper.switchingNoWordModel) {
            Application.getLauncher()?.workspace?.let {
                // Posts only when the workspace is not already fully opaque.
                if (it.alpha != 1f) {
                    it.post {
                        it.alpha = 1f
                        Log.i("NoWordSwitchAnimHelper", "start loading visible workspace")
                    }
                }
            }
        }
        if (mScheduledWorkspaceDisappearAnim && !isCheckAppearAnimConfig) {
            isCheckAppearAnimConfig = true
            Log.d("NoWordSwitchAnimHelper", "onLauncherStartLoading")
            Application.getLauncher()?.workspace?.apply {
                if (mShouldScheduleAppearAnim) {
                    // Only the current screen's cell layout is observed, so children added on
                    // other screens are not animated.
                    currentCellScreen?.cellLayout?.setOnHierarchyChangeListener(mCellScreenObserver)
                }
            }
        }
    }

    fun onLauncherFinishLoading() {
        if (NoWordSettingHelper.switchingNoWordModel) {
            Application.getLauncher()?.workspace?.let {
                if (it.alpha != 1f) {
                    it.post {
                        it.alpha = 1f
                        Log.i("NoWordSwitchAnimHelper", "finish load make sure workspace visible")
                    }
                }
            }
        }
        // Resetting every flag here lets the next switch start from a clean state.
        isCheckAppearAnimConfig = false
        mScheduledWorkspaceDisappearAnim = false
        mShouldScheduleAppearAnim = false
        // remove observer
        Application.getLauncher()?.workspace?.also {
            it.currentCellScreen?.cellLayout?.setOnHierarchyChangeListener(null)
        }
        NoWordSettingHelper.switchingNoWordModel = false
        Log.i("NoWordSwitchAnimHelper", "onLauncherFinishLoading")
    }

    private fun doSwitchAnim(view: View, disappear: Boolean) {
        // Example: disappear = true animates alpha from 1 to 0 with the disappear config; false
        // animates from 0 to 1 with the appear config.
        val state = AnimState().add(ViewProperty.ALPHA, if (disappear) 1f else 0f)
        val toState = AnimState().add(ViewProperty.ALPHA, if (disappear) 0f else 1f)
        Folme.useAt(view).state()
                .fromTo(state, toState, if (disappear) mDisappearAnimConfig else mAppearAnimConfig)
    }

    /**
     * Both configs share this listener, so whichever animation ends first runs mAnimEndAction.
     * Nulling it keeps the action to one run per switch.
     */
    private val mAnimListener: TransitionListener = object : TransitionListener() {
        override fun onComplete(id: Any?) {
            super.onComplete(id)
            mAnimEndAction?.run()
            mAnimEndAction = null
        }

        override fun onCancel(id: Any?) {
            super.onCancel(id)
            mAnimEndAction?.run()
            mAnimEndAction = null
        }

        // While a fade-out is scheduled, the animated view is made visible so the fade can be
        // seen.
        override fun onBegin(toTag: Any) {
            super.onBegin(toTag)
            if (toTag !is View) {
                return
            }
            if (mScheduledWorkspaceDisappearAnim) {
                toTag.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Object properties initialize in declaration order, so mAnimListener, declared above, is
     * already set when it is added here.
     */
    private val mDisappearAnimConfig = AnimConfig()
            .setEase(-2, 0.9f, 0.4f)
            .addListeners(mAnimListener)

    private val mAppearAnimConfig = AnimConfig()
            .setEase(-2, 1f, 0.2f)
            .addListeners(mAnimListener)

    private val mCellScreenObserver: ViewGroup.OnHierarchyChangeListener = object : ViewGroup.OnHierarchyChangeListener {
        override fun onChildViewAdded(parent: View, child: View) {
            if (mScheduledWorkspaceDisappearAnim) {
                // Each child starts transparent and fades in 100 ms after it is added.
                child.alpha = 0f
                child.postDelayed({
                    doSwitchAnim(child, false)
                }, 100)
                Log.d("NoWordSwitchAnimHelper", "perform childView add anim")
            }
        }

        override fun onChildViewRemoved(parent: View, child: View) {}
    }
}
