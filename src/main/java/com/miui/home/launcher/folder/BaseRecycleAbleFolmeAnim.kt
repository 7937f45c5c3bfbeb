package com.miui.home.launcher.folder

import miuix.animation.base.AnimConfig
import miuix.animation.listener.TransitionListener

// Keeps anim configs with their listeners so a listener can be removed from its config later
abstract class BaseRecycleAbleFolmeAnim {
    private val configs = ArrayList<Pair<AnimConfig, TransitionListener>>()

    fun stash(animConfig: AnimConfig, transitionListener: TransitionListener) {
        configs.add(Pair(animConfig, transitionListener))
    }

    /**
     * Only the first stashed pair for this listener is detached; the pair stays in the list.
     */
    fun recycle(listener: TransitionListener?) {
        listener ?: return

        val pair = findTransitionInternal(listener)
        pair?.first?.removeListeners(pair.second)
    }

    /** Detaches every stashed listener from its config and forgets them all. */
    fun recycleAll() {
        configs.forEach { it.first.removeListeners(it.second) }
        configs.clear()
    }

    private fun findTransitionInternal(listener: TransitionListener) = configs.find {
        it.second == listener
    }
}
