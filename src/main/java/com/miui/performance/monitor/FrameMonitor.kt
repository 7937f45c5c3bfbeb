/*
 * Counts frames and dropped frames through a ChoreographerExt frame listener between "frame start"
 * and "frame stop", and keeps a histogram of how many frame intervals each slow frame took. The
 * listener updates totalFrame, dropFrames and dropLogs. stop removes the listener and, only if a
 * drop was logged, writes copies of the log and histogram with the time range and refresh rate to
 * frame.txt in the background. restart zeroes the counters and log before starting again, and dump
 * prints the live counters.
 */
package com.miui.performance.monitor

import android.util.Log
import com.miui.performance.PerformanceTools
import com.miui.performance.tools.ChoreographerExt
import com.miui.performance.util.parseArgs
import miui.os.Build
import java.io.BufferedWriter
import java.io.File
import java.io.FileDescriptor
import java.io.FileWriter
import java.io.PrintWriter
import java.sql.Timestamp

object FrameMonitor : IMonitor {

    private val logDir: File
        get() {
            return PerformanceTools.getLogDir()
        }

    /**
     * startTimeMillis stays 0 until the first start, which dump uses to tell that monitoring never
     * ran.
     */
    private var startTimeMillis = 0L
    private var stopTimeMillis = 0L

    private var totalFrame = 0
    /**
     * Index 0 holds the total dropped frames summed over all slow frames, indices 1 to 9 count
     * frames that dropped that many intervals, and index 10 counts drops of 10 or more.
     */
    private val dropFrames = IntArray(11)
    private val dropLogs = mutableListOf<String>()

    override fun onCommand(cmd: String) {
        if (!Build.IS_DEBUGGABLE) {
            return
        }
        val args = cmd.parseArgs()
        if (args.size < 2) return
        when (args[0]) {
            "frame" -> {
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
        startTimeMillis = System.currentTimeMillis()
        // The interval is read once per start, and every later frame is measured against that
        // value.
        val frameIntervalNanos = ChoreographerExt.getFrameIntervalNanos()
        ChoreographerExt.addListener(object : ChoreographerExt.FrameListener {
            override fun doFrame(
                startTimeNanos: Long,
                frameTimeNanos: Long,
                endTimeNanos: Long,
                cost: String
            ) {
                // Every frame is counted here, including frames that finish within budget.
                totalFrame++
                val costTimeNanos = endTimeNanos - startTimeNanos
                // A frame that takes exactly one interval or less is not a drop.
                if (costTimeNanos <= frameIntervalNanos) {
                    return
                }
                // Integer division truncates: with an interval of 16,666,667 ns and a cost of
                // 40,000,000 ns, drop is 2, so 2 is added to index 0 and index 2 gains 1.
                val drop = (costTimeNanos / frameIntervalNanos).toInt()
                dropFrames[0] += drop
                if (drop < 10) {
                    dropFrames[drop]++
                } else {
                    dropFrames[10]++
                }
                // Each log line holds the wall-clock time, the drop count and the cost text passed
                // to the listener.
                dropLogs.add("${Timestamp(System.currentTimeMillis())}, ${drop}, $cost")
            }

        })
    }

    private fun restart() {
        // dropFrames is a val, so it is zeroed in place instead of being replaced.
        totalFrame = 0
        for (i in dropFrames.indices) {
            dropFrames[i] = 0
        }
        dropLogs.clear()
        start()
    }

    private fun stop() {
        stopTimeMillis = System.currentTimeMillis()
        //停止监听
        ChoreographerExt.removeListener()
        // When no frame dropped, no file is written, and any earlier frame.txt stays as it was.
        if (dropLogs.isNotEmpty()) {
            // The logs, histogram and start time are copied here, so the background write uses
            // their values as of stop, not whatever a later restart sets.
            val logs = dropLogs.toList()
            val drops = dropFrames.copyOf()
            val startMillis = startTimeMillis
            PerformanceTools.doInBackground {
                try {
                    // use closes the writer even if a write throws, and false makes FileWriter
                    // overwrite the file.
                    BufferedWriter(
                            FileWriter(
                                File(
                                    logDir,
                                    "frame.txt"
                                ), false
                            )
                        ).use { writer ->
                    writer.write("[${Timestamp(startMillis)} - ${Timestamp(stopTimeMillis)}]")
                    writer.newLine()
                    writer.newLine()
                    logs.forEach {
                        writer.write(it)
                        writer.newLine()
                    }
                    writer.newLine()
                    writer.write("RefreshRate: ${ChoreographerExt.getRefreshRate()}Hz")
                    writer.newLine()
                    writer.write("Total drop frames: ${drops[0]}")
                    writer.newLine()
                    // This is the same histogram layout that dump prints.
                    for (i in 1..9) {
                        writer.write("Drop $i frames: ${drops[i]} times")
                        writer.newLine()
                    }
                    writer.write("Drop >= 10 frames: ${drops[10]} times")
                    writer.newLine()
                    }
                } catch (e: Exception) {
                    Log.e("FrameMonitor", "save2Local", e)
                }
            }
        }
    }

    override fun dump(fd: FileDescriptor?, pw: PrintWriter, args: Array<out String>?) {
        // Nothing is printed on non-debuggable builds or before the first start.
        if (!Build.IS_DEBUGGABLE || startTimeMillis == 0L) {
            return
        }
        // The time is whole seconds from the latest start to now, truncated by integer division.
        val pastSeconds = (System.currentTimeMillis() - startTimeMillis) / 1000
        pw.println("<<FrameMonitor: ${ChoreographerExt.getRefreshRate()}Hz>>")
        pw.println("----------------")
        pw.println("In the past $pastSeconds seconds, total $totalFrame drop ${dropFrames[0]} frames.")
        pw.println("")
        for (i in 1..9) {
            pw.println("Drop $i frames: ${dropFrames[i]} times")
        }
        pw.println("Drop >= 10 frames: ${dropFrames[10]} times")
        pw.println("")
    }

}
