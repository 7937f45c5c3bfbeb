package com.miui.home.launcher.dock.v3

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Observable
import io.reactivex.ObservableTransformer

/**
 * Ends the upstream when [owner] is destroyed, or at once if it already is.
 */
fun <T> disposeOnDestroy(owner: LifecycleOwner): ObservableTransformer<T, T> =
    ObservableTransformer { upstream ->
        upstream.takeUntil(Observable.create<Unit> { emitter ->
            if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                emitter.onNext(Unit)
                return@create
            }
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    emitter.onNext(Unit)
                }
            }
            owner.lifecycle.addObserver(observer)
            emitter.setCancellable { owner.lifecycle.removeObserver(observer) }
        })
    }

/**
 * A lifecycle owner whose state is always the lower of the two owners' states, so it is started
 * only while both are started and destroyed as soon as either is.
 */
fun merge(first: LifecycleOwner, second: LifecycleOwner): LifecycleOwner {
    val merged = SimpleLifecycleOwner()
    val observer = LifecycleEventObserver { _, _ ->
        val firstState = first.lifecycle.currentState
        val secondState = second.lifecycle.currentState
        merged.lifecycleRegistry.setCurrentState(if (firstState < secondState) firstState else secondState)
    }
    first.lifecycle.addObserver(observer)
    second.lifecycle.addObserver(observer)
    return merged
}
