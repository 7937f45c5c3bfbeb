/*
 * Collects slow-method call stacks that MethodTracer reports while collection is enabled, and
 * writes or prints them ordered by cost. onCommand handles "method start|restart|stop" only on
 * debuggable builds. start registers one listener that fills the shared traces map. stop turns
 * collection off and writes every entry to evil-method.txt through
 * PerformanceTools.doInBackground, and dump prints the ten costliest entries.
 */
package com.miui.performance.monitor

import android.util.Log
import com.miui.performance.PerformanceTools
import com.miui.performance.tracer.MethodTracer
import com.miui.performance.util.parseArgs
import miui.os.Build
import java.io.BufferedWriter
import java.io.File
import java.io.FileDescriptor
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.util.concurrent.ConcurrentHashMap

/**
 * 记录卡顿时的调用堆栈
 */
object EvilMethodMonitor : IMonitor {

    /**
     * The getter calls PerformanceTools.getLogDir() on every access instead of caching the result.
     */
    private val logDir: File
        get() {
            return PerformanceTools.getLogDir()
        }

    /**
     * Keys are the full report text, so a repeat with the same time, cost and stack overwrites one
     * entry; values hold the cost used for sorting, and the concurrent map lets the listener add
     * entries while stop's write or dump iterates.
     */
    private val traces = ConcurrentHashMap<String, Long>()

    private var listener: MethodTracer.EvilMethodListener? = null
    private var enabled = false

    override fun onCommand(cmd: String) {
        if (!Build.IS_DEBUGGABLE) {
            return
        }
        val args = cmd.parseArgs()
        // At least two tokens are needed, e.g. "method start"; shorter commands are ignored.
        if (args.size < 2) return
        when (args[0]) {
            "method" -> {
                when (args[1]) {
                    "start" -> {
                        start()
                    }
                    "restart" -> {
                        restart()
                    }
                    "stop" -> {
                        stop()
                    }
                }
            }
        }
    }

    private fun start() {
        if (enabled) {
            return
        }
        enabled = true
        // The listener is created and registered only once, so a later start after stop just sets
        // enabled again and the same listener resumes recording, because it checks enabled on each
        // report.
        if (listener == null) {
            listener = object : MethodTracer.EvilMethodListener {
                override fun report(time: Long, cost: Long, trace: IntArray) {
                    // Reports that arrive after stop, or that have an empty trace, are dropped.
                    if (!enabled || trace.isEmpty()) {
                        return
                    }
                    // Example: time 1000, cost 250 and trace [1, 2] give the key "<1000:250>\n[1,
                    // 2]".
                    val key = "<$time:$cost>\n${trace.contentToString()}"
                    traces[key] = cost
                }
            }
            MethodTracer.start(listener!!)
        }
    }

    private fun restart() {
        // Clearing happens before start, so a restart while already enabled still discards old
        // traces even though start then returns early.
        traces.clear()
        start()
    }

    private fun stop() {
        // Disabling first stops new entries from being added, and the file is overwritten rather
        // than appended to.
        enabled = false
        PerformanceTools.doInBackground {
            try {
                val writer = BufferedWriter(FileWriter(File(logDir, "evil-method.txt"), false))
                traces.entries.sortedByDescending {
                    it.value
                }.forEach {
                    writer.write(it.key)
                    writer.newLine()
                }
                writer.close()
            } catch (e: IOException) {
                Log.e("EvilMethodMonitor", "stop", e)
            }
        }
    }

    override fun dump(fd: FileDescriptor?, pw: PrintWriter, args: Array<out String>?) {
        // Nothing is printed on non-debuggable builds or when no trace has been collected.
        if (!Build.IS_DEBUGGABLE || traces.isEmpty()) {
            return
        }
        pw.println("<<EvilMethodMonitor: >>")
        pw.println("----------------")
        traces.entries.sortedByDescending {
            it.value
        }.stream().limit(10).forEach {
            pw.println(it.key)
        }
        pw.println("")
    }

}
