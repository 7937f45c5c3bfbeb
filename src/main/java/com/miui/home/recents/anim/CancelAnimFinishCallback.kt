/*
 * On finish of a cancelled surface animation, hands the element to setToOld first, then forwards
 * the finish to the optional outer callback.
 */
package com.miui.home.recents.anim

import com.android.systemui.shared.recents.utilities.ShellTransitionCallback

class CancelAnimFinishCallback(
    private val manager: StateManager,
    private val element: WindowElement<RectFParams>,
    private val managerTransitionCallback: ShellTransitionCallback?,
) : ShellTransitionCallback {

    override fun onFinish() {
        manager.setToOld(element)
        managerTransitionCallback?.onFinish()
    }
}
