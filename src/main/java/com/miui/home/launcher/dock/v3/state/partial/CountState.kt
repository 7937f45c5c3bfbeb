/*
 * Base state that keeps the shared Context.stateCount as entries minus exits, so subclasses that
 * override onEnter or onExit must call super.
 */
package com.miui.home.launcher.dock.v3.state.partial

import com.miui.home.launcher.statechart.Reason
import com.miui.home.launcher.statechart.State

open class CountState<Param : Any>(name: String) : State<Param, Context>(name) {
    override fun onEnter(param: Param) {
        context.stateCount++
    }

    override fun onExit(reason: Reason) {
        context.stateCount--
    }
}
