/*
 * Installs itself as the main looper's message printer while keeping and forwarding to any earlier
 * printer. It turns the looper's '>' start lines and '<' end lines into dispatchStart and
 * dispatchEnd calls on every listener.
 */
package com.miui.performance.tools

import android.os.Looper
import android.util.Log
import android.util.Printer

object MainLooperPrinter : Printer {
    interface DispatchListener {
        fun dispatchStart(log: String)
        fun dispatchEnd(log: String)
    }

    private var dispatched = false
    private val listeners = mutableListOf<DispatchListener>()
    private var debug = false
    private var origin: Printer? = null

    init {
        Looper.getMainLooper().apply {
            javaClass.getDeclaredField("mLogging").run {
                isAccessible = true
                // The existing printer is read by reflection before it is replaced, so it still
                // receives every line.
                origin = get(this@apply) as? Printer
                setMessageLogging(MainLooperPrinter)
            }
        }
    }

    fun printMessage(debug: Boolean) {
        this.debug = debug
    }

    fun addListener(listener: DispatchListener) {
        // The list only changes on the main thread, which is the same thread that println runs on.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: DispatchListener) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listeners.remove(listener)
        }
    }

    override fun println(msg: String) {
        origin?.println(msg)

        if (debug) {
            Log.d(this::class.java.simpleName, msg)
        }

        if (listeners.isNotEmpty()) {

            val isStart = msg.first() == '>'
            val isEnd = msg.first() == '<'

            // An end line is passed on only after a start line, so a dispatch already running when
            // listeners appear produces no lone end event.
            if (isStart || dispatched && isEnd) {
                dispatched = isStart

                listeners.forEach {
                    if (isStart) {
                        it.dispatchStart(msg)
                    } else {
                        it.dispatchEnd(msg)
                    }
                }
            }
        }
    }
}
