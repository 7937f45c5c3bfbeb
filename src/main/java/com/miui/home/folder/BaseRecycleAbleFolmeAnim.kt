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
            var config = findTransitionInternal(listener)
            // The listener is detached from every config it was stashed with, and each such
            // pair is dropped from the list.
            while (config != null) {
                config.first.removeListeners(config.second)
                configs.remove(config)
                config = findTransitionInternal(listener)
            }
        }
    }

    /**
     * Matches by equals and returns the first stashed pair, so a listener stashed twice resolves
     * to its earliest config.
     */
    private fun findTransitionInternal(listener: TransitionListener): Pair<AnimConfig, TransitionListener>? = configs.find { it.second == listener }
}
