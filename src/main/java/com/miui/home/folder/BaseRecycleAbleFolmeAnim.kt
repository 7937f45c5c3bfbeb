package com.miui.home.folder

import miuix.animation.base.AnimConfig
import miuix.animation.listener.TransitionListener

abstract class BaseRecycleAbleFolmeAnim {
    private val configs: MutableList<Pair<AnimConfig, TransitionListener>> = mutableListOf()

    fun stash(animConfig: AnimConfig, transitionListener: TransitionListener) {
        configs.add(Pair(animConfig, transitionListener))
    }

    fun recycle(listener: TransitionListener?) {
        if (listener != null) {
            val config = findTransitionInternal(listener)
            // Only the listener is detached from its config; the pair stays in the list, so
            // recycling the same listener again finds the same entry.
            config?.first?.removeListeners(config.second)
        }
    }

    /**
     * Matches by equals and returns the first stashed pair, so a listener stashed twice resolves
     * to its earliest config.
     */
    private fun findTransitionInternal(listener: TransitionListener): Pair<AnimConfig, TransitionListener>? = configs.find { it.second == listener }
}
