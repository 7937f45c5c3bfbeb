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
     * Every stashed pair for this listener is detached and dropped from the list.
     */
    fun recycle(listener: TransitionListener?) {
        listener ?: return

        var pair = findTransitionInternal(listener)
        while (pair != null) {
            pair.first.removeListeners(pair.second)
            configs.remove(pair)
            pair = findTransitionInternal(listener)
        }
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
