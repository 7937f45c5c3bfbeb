/*
 * Common contract for the monitors: onCommand takes a text command and may throw IOException, and
 * dump writes a report section to the given PrintWriter.
 */
package com.miui.performance.monitor

import java.io.FileDescriptor
import java.io.IOException
import java.io.PrintWriter

interface IMonitor {
    @Throws(IOException::class)
    fun onCommand(cmd : String)
    fun dump(fd: FileDescriptor?, pw: PrintWriter, args: Array<out String>?)
}
