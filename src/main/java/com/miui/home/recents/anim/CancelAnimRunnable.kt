/*
 * Cancels a window element's surface animation after starting its floating-icon animation,
 * attaching a CancelAnimFinishCallback so the manager learns when the cancel finishes.
 */
package com.miui.home.recents.anim

import com.android.systemui.shared.recents.utilities.ShellTransitionCallback

class CancelAnimRunnable(
    private val tempElement: WindowElement<RectFParams>?,
    private val shouldMultiFly: Boolean,
    private val reason: String,
    private val manager: StateManager,
    private val managerTransitionCallback: ShellTransitionCallback?,
) : Runnable {

    override fun run() {
        tempElement?.multiFlyHelper?.startFloatIconViewAnimation(
            tempElement.isUsingSfAnim(),
            shouldMultiFly,
            tempElement.mRunningBitmap
        )
        // keepIcon mirrors shouldMultiFly, the flag also given to the icon animation; with a null
        // tempElement both calls are skipped.
        tempElement?.cancelSurfaceAnimOnly(
            reason,
            shellTransitionCallback = CancelAnimFinishCallback(manager, tempElement, managerTransitionCallback),
            keepIcon = shouldMultiFly
        )
    }
}
