/*
 * Keeps a set of listeners with no duplicates and runs a receiver lambda on each one. Because the
 * set is copy-on-write, a dispatch walks a snapshot, so listeners added or removed during a
 * dispatch only affect later dispatches.
 */
package com.miui.home.launcher.dock.v3

import java.util.concurrent.CopyOnWriteArraySet

class ListenerDispatcher<T> {
    private val listeners = CopyOnWriteArraySet<T>()

    fun add(listener: T) {
        listeners.add(listener)
    }

    fun remove(listener: T) {
        listeners.remove(listener)
    }

    fun dispatch(block: T.() -> Unit) {
        dispatchAs(block)
    }

    /**
     * The cast to R is unchecked because of type erasure, so pass R only when every registered
     * listener is an R.
     */
    fun <R : T> dispatchAs(block: R.() -> Unit) {
        for (listener in listeners) {
            (listener as R).block()
        }
    }
}
