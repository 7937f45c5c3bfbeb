/*
 * Fades the shortcut menu layer back in for the launcher's user-present animation, as an
 * alpha-only variant of UserPresentAnimationCompatComplex. prepareAnimation hides the layer and
 * sets a prepared flag. showAnimation then animates alpha to 1 over 250 ms, while resetAnimation
 * snaps it straight to 1. Both consume the flag, so after one prepare only the first of them has
 * any effect. The per-view hooks are left empty.
 */
package com.miui.home.launcher.compat

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewPropertyAnimator
import com.miui.home.launcher.common.Ease
import com.miui.home.common.MiuiHomeLog
import com.miui.home.launcher.BaseLauncher
import com.miui.home.launcher.ShortcutMenuLayer

class UserPresentAlphaAnimation(private val launcher: BaseLauncher) : UserPresentAnimationCompatComplex(launcher) {
    private var mPrepared: Boolean
    private val ANIMATION_DURATION = 250L

    init {
        mPrepared = false
    }

    override fun shouldShowAnimation(): Boolean {
        return launcher.shouldShowAlphaAnimation()
    }

    override fun prepareAnimation() {
        // Cancelling first stops a running fade from overwriting the zero alpha set next.
        mLauncher.getShortcutMenuLayer()?.animate()?.cancel()
        mLauncher.getShortcutMenuLayer()?.alpha = 0f
        mPrepared = true
    }

    @SuppressLint("MissingSuperCall")
    override fun prepareUserPresentAnimation(view: View?) {
    }

    override fun isPreparedAnimation(): Boolean {
        return mPrepared
    }

    override fun resetAnimation() {
        if (!mPrepared) {
            return
        }
        mPrepared = false
        mLauncher.getShortcutMenuLayer()?.animate()?.cancel()
        mLauncher.getShortcutMenuLayer()?.alpha = 1f
        MiuiHomeLog.debug("Launcher.UserPresentAnimation", "reset alpha Animation")
    }

    override fun showAnimation() {
        if (!mPrepared) {
            return
        }
        mPrepared = false
        MiuiHomeLog.debug("Launcher.UserPresentAnimation", "show alpha Animation")
        mLauncher.getShortcutMenuLayer()
            ?.animate()
            ?.alpha(1f)
            ?.setDuration(ANIMATION_DURATION)
            ?.setInterpolator(Ease.Sine.easeInOut)
            ?.start()
    }

    override fun endAnimation(view: View?) {
    }

    @SuppressLint("MissingSuperCall")
    override fun showUserPresentAnimation(view: View?) {
    }
}
