/*
 * LifecycleOwner backed by a LifecycleRegistry that starts at a chosen state. Callers then move it
 * by hand through lifecycleRegistry until destroy ends it.
 */
package com.miui.home.launcher.dock.v3

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

class SimpleLifecycleOwner(
    initialState: Lifecycle.State = Lifecycle.State.INITIALIZED
) : LifecycleOwner {

    val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this).apply {
        setCurrentState(initialState)
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    fun destroy() {
        // LifecycleRegistry does not allow a direct move from INITIALIZED to DESTROYED, so an
        // owner that never started passes through CREATED first.
        if (lifecycleRegistry.currentState == Lifecycle.State.INITIALIZED) {
            lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED)
        }
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED)
    }
}
