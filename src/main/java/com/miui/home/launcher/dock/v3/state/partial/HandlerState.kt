/*
 * Gives a state a main-looper Handler whose pending callbacks and messages are all dropped on
 * exit, since a null token matches every one.
 */
package com.miui.home.launcher.dock.v3.state.partial

import android.os.Handler
import android.os.Looper

import com.miui.home.launcher.statechart.Reason
import com.miui.home.launcher.statechart.State

open class HandlerState<Param : Any, Context : Any>(name: String) :
    State<Param, Context>(name) {

    val handler = Handler(Looper.getMainLooper())

    override fun onExit(reason: Reason) {
        handler.removeCallbacksAndMessages(null)
    }

}
