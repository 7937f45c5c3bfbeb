/*
 * On start it calls setAllThumbnailViewHardware(false) on the task stack and sets the launcher
 * rotation state request to 0. On end it notifies the launcher if there is one, gives the window
 * element the animation's last type for the pip type and for shell-end handling, then passes the
 * animation to the user listener, surface end before animation end.
 */
package com.miui.home.recents.anim

import com.miui.home.launcher.BaseLauncher
import com.miui.home.recents.anim.windowanim.WindowAnimListener
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.views.RecentsView

/**
 * Listener for the launch animation of the second split task.
 */
internal class SecondSplitAnimListener<T>(private val recentsView: RecentsView,
                                          private val launcher: BaseLauncher?,
                                          private val windowElement: WindowElement<T>) : RectFSpringAnim.RectFSpringAnimListener {
    override fun onAnimationStart(anim: RectFSpringAnim?) {
        recentsView.taskStackView.setAllThumbnailViewHardware(false)
        launcher!!.rotationHelper.setCurrentStateRequest(0)
    }

    override fun onAnimationEnd(anim: RectFSpringAnim?) {
        launcher?.onLaunchActivityProcessEnd()
        windowElement.setPipAnimationTypeToAlpha(anim?.lastAminType)
        windowElement.onShellAnimationEnd(anim?.lastAminType)
        windowElement.mUserAnimListener?.onSurfaceEnd(anim as T)
        windowElement.mUserAnimListener?.onAnimationEnd(anim as T)
    }
}
