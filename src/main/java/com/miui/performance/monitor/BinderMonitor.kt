/*
 * Collects binder transaction statistics on debuggable builds, driven by text commands, and writes
 * them to files or prints them. A start command installs a proxy transact listener and a framework
 * observer. Both feed shared concurrent maps: one sums call durations per source/destination uid
 * key, the other counts how often each Java stack ended a transaction. In trace mode the hooks
 * open and close systrace sections instead of counting stacks. A stop command removes both hooks
 * and writes each non-empty map to a file in the log directory on a background task. Dump reports
 * live Binder instance counts and, on debuggable builds, the busiest keys and stacks.
 */
package com.miui.performance.monitor

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.Trace
import android.util.Log
import com.android.internal.os.BinderInternal
import com.miui.performance.PerformanceTools
import com.miui.performance.reflect.VMDebug
import com.miui.performance.util.parseArgs
import java.io.BufferedWriter
import java.io.File
import java.io.FileDescriptor
import java.io.FileWriter
import java.io.PrintWriter
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import miui.os.Build

object BinderMonitor : IMonitor {

    /**
     * Resolved on each access, so files go to whatever directory PerformanceTools reports at the
     * moment the stop tasks run.
     */
    val logDir: File
        get() = PerformanceTools.getLogDir()

    /**
     * Read on every callback to choose between systrace sections and stack counting.
     */
    private var enableTrace = false
    /**
     * Maps a uid-pair key to the summed durations of its transactions.
     */
    private val binderCalls = ConcurrentHashMap<String, Long>()
    /**
     * Maps a formatted stack trace to a one-element list whose first entry is how many
     * transactions ended with that stack.
     */
    private val binderTraces = ConcurrentHashMap<String, MutableList<Int>>()
    private val localBinderCalls = ConcurrentHashMap<String, Long>()

    /**
     * Ignores every command on non-debuggable builds or with fewer than two parsed arguments; for
     * example "binder start" installs the hooks and "binder.enabletrace true" switches modes.
     */
    override fun onCommand(cmd: String) {

        if (!Build.IS_DEBUGGABLE) return

        val args: List<String> = cmd.parseArgs()
        if (args.size < 2) return
        when (args[0]) {
            "binder.enabletrace" -> {
                val enable = args[1].equals("true", ignoreCase = true)
                // Maps are cleared only on an actual mode change, so repeating the current setting
                // keeps collected data, while a switch keeps data from the two modes apart.
                if (enableTrace != enable) {
                    enableTrace = enable
                    binderCalls.clear()
                    binderTraces.clear()
                }
            }
            "binder" -> when (args[1]) {
                "start" -> start()
                "stop" -> stop()
                "restart" -> restart()
            }
        }
    }

    private fun start() {

        Binder.setProxyTransactListener(object : Binder.ProxyTransactListener {

            // Hands out a fresh number for each started transaction; the end callback compares its
            // session against the latest value.
            private val index = AtomicInteger(10_000_000)

            override fun onTransactStarted(binder: IBinder, transactionCode: Int): Any {
                // In trace mode the session returned is the result of beginSection, not an Int; if
                // trace is switched off before the call ends, the end callback records no trace.
                return if (enableTrace) Trace.beginSection("Binder transact " + binder.javaClass.name) else index.incrementAndGet()
            }

            override fun onTransactEnded(session: Any?) {
                if (enableTrace) Trace.endSection() else {
                    val event = session as? Int
                    // Records only when the session equals the most recently issued number,
                    // meaning no other transaction started since this one; any later start in
                    // between makes this end skip recording.
                    if (event == index.get()) {
                        // The stack is captured at end time and formatted one frame per line, so
                        // identical call paths collapse into a single map key.
                        val stack = Throwable().stackTrace.joinToString("\n") {
                            "    at ${it.className}.${it.methodName}(${it.fileName}:${it.lineNumber})"
                        }
                        // Locking keeps the get, increment and put together across binder threads;
                        // a new stack starts from a count of 0.
                        synchronized(binderTraces) {
                            val times = binderTraces.getOrElse(stack) { mutableListOf(0) }
                            times[0] += 1
                            binderTraces[stack] = times
                        }
                    }
                }
            }
        })

        // The OS's observer calls onTransactionStarted/-Ended and onParcelReply, which the
        // framework's BinderInternal.Observer lacks, so it is set as a proxy dispatching by name.
        val observer = object {

            private val index = AtomicInteger(10_000_000)

            fun onTransactionStarted(
                    fromClientBinder: Boolean,
                    sourceUid: Int,
                    destinationUid: Int): Any? {
                return if (enableTrace) Trace.beginSection("Binder transact pid/uid: $sourceUid/$destinationUid") else index.incrementAndGet()
            }

            fun onTransactionEnded(
                    fromClientBinder: Boolean,
                    sourceUid: Int,
                    destinationUid: Int,
                    processedSynchronously: Boolean,
                    startTime: Long,
                    endTime: Long,
                    enablingSystemstack: Boolean,
                    session: Any?) {
                // The key appends fixed zero runs to each uid; source 1000 and destination 10123
                // give 10000000000:1012300000000.
                val key = "${sourceUid}0000000:${destinationUid}00000000"
                // Duration is zero when endTime is unset or not after startTime; start 5 and end
                // 12 add 7.
                val duration = if (endTime > 0 && endTime > startTime) endTime - startTime else 0
                synchronized(binderCalls) {
                    val value = binderCalls.getOrDefault(key, 0) + duration
                    // A key whose total is still zero is removed rather than stored, so the map
                    // holds only uid pairs with positive time.
                    if (value > 0) {
                        binderCalls[key] = value
                    } else {
                        binderCalls.remove(key)
                    }
                }

                if (enableTrace) {
                    Trace.endSection()
                } else {
                    val event = session as? Int
                    if (event == index.get()) {
                        val stack = Throwable().stackTrace.joinToString("\n") {
                            "    at ${it.className}.${it.methodName}(${it.fileName}:${it.lineNumber})"
                        }
                        synchronized(binderTraces) {
                            val times = binderTraces.getOrElse(stack) { mutableListOf(0) }
                            times[0] += 1
                            binderTraces[stack] = times
                        }
                    }
                }
            }

            // Adds the reply's start-to-end time into the same per-uid-pair totals, using the same
            // key format and clamping as onTransactionEnded; the reply parcel itself is not read.
            fun onParcelReply(
                    reply: Parcel,
                    sourceUid: Int,
                    destinationUid: Int,
                    startTime: Long,
                    endTime: Long
            ) {
                val key = "${sourceUid}0000000:${destinationUid}00000000"
                val duration = if (endTime > 0 && endTime > startTime) endTime - startTime else 0
                synchronized(binderCalls) {
                    val value = binderCalls.getOrDefault(key, 0) + duration
                    if (value > 0) {
                        binderCalls[key] = value
                    } else {
                        binderCalls.remove(key)
                    }
                }
            }
        }
        // The dynamic proxy forwards each interface call by method name to the matching observer
        // function, casting the boxed arguments in order; any other method returns null.
        Binder.setObserver(Proxy.newProxyInstance(BinderInternal.Observer::class.java.classLoader,
                arrayOf(BinderInternal.Observer::class.java)) { _, method, args ->
            when (method.name) {
                "onTransactionStarted" -> observer.onTransactionStarted(args[0] as Boolean, args[1] as Int, args[2] as Int)
                "onTransactionEnded" -> observer.onTransactionEnded(args[0] as Boolean, args[1] as Int, args[2] as Int,
                        args[3] as Boolean, args[4] as Long, args[5] as Long, args[6] as Boolean, args[7])
                "onParcelReply" -> observer.onParcelReply(args[0] as Parcel, args[1] as Int, args[2] as Int, args[3] as Long, args[4] as Long)
                else -> null
            }
        } as BinderInternal.Observer)
    }

    /**
     * Clears all three maps before reinstalling the hooks, so totals and counts from earlier runs
     * do not carry over.
     */
    private fun restart() {
        binderCalls.clear()
        binderTraces.clear()
        localBinderCalls.clear()
        start()
    }

    private fun stop() {

        // Hooks are removed before the maps are read, so transactions started afterwards are no
        // longer counted.
        Binder.setProxyTransactListener(null)
        Binder.setObserver(null)

        if (binderCalls.isNotEmpty()) {
            PerformanceTools.doInBackground {
                try {
                    // The file is opened with append set to false, so every stop overwrites the
                    // previous output; lines are key,total from the largest total down.
                    val writer = BufferedWriter(FileWriter(File(logDir, "binder-calls.txt"), false))
                    binderCalls.entries.sortedByDescending { it.value }.forEach {
                        writer.write(it.key + "," + it.value)
                        writer.newLine()
                    }
                    writer.close()
                } catch (e: Exception) {
                    Log.e("BinderMonitor", "binderCalls", e)
                }
            }
        }
        if (binderTraces.isNotEmpty()) {
            PerformanceTools.doInBackground {
                try {
                    val writer = BufferedWriter(FileWriter(File(logDir, "binder-traces.txt"), false))
                    // The format depends on the mode at write time: in trace mode entries are
                    // sorted by list size and printed with the whole list, otherwise by the count
                    // in the first element as "stack: N times".
                    if (enableTrace) binderTraces.entries.sortedByDescending { it.value.size }.forEach {
                        writer.write(it.value.size.toString() + " times " + it.value)
                        writer.newLine()
                        writer.write(it.key)
                        writer.newLine()
                    }
                    else binderTraces.entries.sortedByDescending { it.value[0] }.forEach {
                        writer.write(it.key + ": " + it.value[0].toString() + " times")
                        writer.newLine()
                    }
                    writer.close()
                } catch (e: Exception) {
                    Log.e("BinderMonitor", "binderTraces", e)
                }
            }
        }

        if (localBinderCalls.isNotEmpty()) {
            PerformanceTools.doInBackground {
                try {
                    val writer = BufferedWriter(FileWriter(File(logDir, "local-binder-calls.txt"), false))
                    localBinderCalls.entries.sortedByDescending { it.value }.forEach {
                        writer.write(it.key + "," + it.value)
                        writer.newLine()
                    }
                    writer.close()
                } catch (e: Exception) {
                    Log.e("BinderMonitor", "localBinderCalls", e)
                }
            }
        }
    }

    /**
     * Counts live Binder objects through VMDebug, then groups the returned instances by concrete
     * class name and prints them most frequent first.
     */
    override fun dump(descriptor: FileDescriptor?, pw: PrintWriter, args: Array<out String>?) {

        pw.println("<<BinderMonitor>>")
        pw.println("----------------")
        pw.println("Binders: " + VMDebug.countInstancesOfClass(Binder::class.java))

        val result = VMDebug.getInstancesOfClasses(Array<Class<*>>(1) { Binder::class.java }, true)
        if (result.isNotEmpty()) {
            val binders = mutableMapOf<String, Int>()
            for (obj in result[0]) {
                if (obj is Binder) {
                    val clsName = obj::class.java.name
                    binders[clsName] = binders.getOrDefault(clsName, 0) + 1
                }
            }
            binders.entries.sortedByDescending { it.value }.forEach {
                pw.println("${it.key}: ${it.value}")
            }
        }
        pw.println()

        // Call totals appear only on debuggable builds and only when stack data exists; the ten
        // largest uid-pair totals are printed first.
        if (Build.IS_DEBUGGABLE && binderTraces.isNotEmpty()) {

            binderCalls.entries.sortedByDescending { it.value }.take(10).forEach {
                pw.println("${it.key}, ${it.value} ms")
                if (enableTrace) {
                    // the first 8 characters of a call key are the call index recorded in the traces
                    val uid = it.key.substring(0, 8).toInt()
                    binderTraces.entries.filter { e -> e.value.contains(uid) }.forEach { e ->
                        pw.println(e.key)
                    }
                }
            }
            // Outside trace mode the ten most frequent stacks follow, in the same format as the
            // traces file.
            if (!enableTrace) {
                pw.println("")
                binderTraces.entries.sortedByDescending { it.value[0] }.take(10).forEach {
                    pw.println(it.key + ": " + it.value[0].toString() + " times")
                }
            }
            pw.println("")
        }
    }
}
