/*
 * Moves the dock below the screen with an animation when the laptop state is entered, cancelling
 * pending work, and handles nothing else itself.
 */
package com.miui.home.launcher.dock.v3.state.partial

import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.dock.v3.view.Transaction

import io.reactivex.subjects.Subject

class LaptopState(
    private val transaction: Subject<Transaction>,
    private val transactionComposer: TransactionComposer
) : HandlerState<LaptopParam, Unit>("laptopState") {

    /**
     * The state keeps no fields of its own, so entry emits one below-screen transaction built from
     * the composer.
     */
    override fun onEnter(param: LaptopParam) {
        super.onEnter(param)
        transaction.onNext(
            transactionComposer.belowScreen(
                animated = true,
                cancelPendings = true)
        )
    }
}
