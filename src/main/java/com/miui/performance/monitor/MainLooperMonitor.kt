/*
 * Handles commands that adjust the main Looper: setting its trace tag, switching message logging
 * through MainLooperPrinter, and installing or clearing a Looper observer. dump prints the main
 * Looper's own state. Unlike the frame and method monitors, neither onCommand nor dump checks
 * Build.IS_DEBUGGABLE. The observer returns one shared token for each dispatch and leaves the
 * other callbacks empty.
 */
package com.miui.performance.monitor

import android.os.Looper
import android.os.Message
import android.util.Printer
import com.miui.performance.tools.MainLooperPrinter
import com.miui.performance.util.parseArgs
import java.io.FileDescriptor
import java.io.PrintWriter

object MainLooperMonitor : IMonitor {

    /**
     * This one object is handed back as the token for every dispatched message.
     */
    private val TOKEN = Any()

    fun start() {
        Looper.setObserver(object : Looper.Observer {
            override fun messageDispatchStarting(): Any {
                return TOKEN
            }

            override fun messageDispatched(token: Any?, msg: Message?) {
            }

            override fun dispatchingThrewException(token: Any?, msg: Message?, exception: Exception?) {
            }
        })
    }

    fun stop() {
        // Passing null clears the observer that start installed.
        Looper.setObserver(null)
    }

    override fun onCommand(cmd: String) {
        val args = cmd.parseArgs()
        // Every command needs a second token, e.g. "mainlooper.tracetag 8" or "mainlooper start".
        if (args.size < 2) return
        when (args[0]) {
            "mainlooper.tracetag" -> {
                // The second argument must parse as a Long, or toLong throws.
                setTraceTag(args[1].toLong())
                return
            }
            "mainlooper.messagelogging" -> {
                // toBoolean gives true only for "true" in any letter case, so any other text turns
                // logging off.
                setMessageLogging(args[1].toBoolean())
                return
            }
            "mainlooper" -> {
                when (args[1]) {
                    "start" -> {
                        start()
                    }
                    "stop" -> {
                        stop()
                    }
                }
            }
        }
    }

    private fun setMessageLogging(enabled: Boolean) {
        MainLooperPrinter.printMessage(enabled)
    }

    private fun setTraceTag(traceTag : Long) {
        Looper.getMainLooper().setTraceTag(traceTag)
    }

    override fun dump(fd: FileDescriptor?, pw: PrintWriter, args: Array<out String>?) {
        pw.println("<<MainLooperMonitor>>")
        pw.println("----------------")
        // Each line the main Looper dumps is forwarded to pw with an empty prefix.
        Looper.getMainLooper().dump(Printer {
            pw.println(it)
        },"")
    }
}
