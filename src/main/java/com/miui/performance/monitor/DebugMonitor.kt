/*
 * Handles "debug.trace <bool>" by briefly setting the perfdebug monitor catalog property to "all"
 * around a prepareMonitor call and then restoring the old value; dump prints nothing.
 */
package com.miui.performance.monitor

import android.os.Build
import android.os.SystemProperties
import android.os.perfdebug.PerfDebugMonitor
import com.miui.performance.util.parseArgs
import java.io.FileDescriptor
import java.io.PrintWriter

object DebugMonitor : IMonitor {
    override fun onCommand(cmd: String) {
        val args = cmd.parseArgs()
        if (args.size < 2) return
        when (args[0]) {
            "debug.trace" -> debugTrace(args[1].toBoolean())
        }
    }

    fun debugTrace(on: Boolean) {
        if (Build.VERSION.SDK_INT >= 29) {
            val catalog = SystemProperties.get("persist.sys.perfdebug.monitor.catalog", "");
            // When off, the current value is written back, so prepareMonitor runs with the catalog
            // unchanged.
            SystemProperties.set("persist.sys.perfdebug.monitor.catalog", if (on) "all" else catalog);
            PerfDebugMonitor.get().prepareMonitor();
            // Restoring the saved value limits "all" to the single prepareMonitor call.
            SystemProperties.set("persist.sys.perfdebug.monitor.catalog", catalog);
        }
    }

    override fun dump(descriptor: FileDescriptor?, pw: PrintWriter, ss: Array<out String>?) {
    }
}
