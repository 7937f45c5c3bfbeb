/*
 * Sets up debug-only performance tooling. init registers a command channel. Then, on debuggable
 * builds from Android P up, it stores the app context, starts a background HandlerThread and
 * prepares the log, screenshot and shared directories. Commands arrive as strings from a
 * Settings.Global key or a broadcast and pass through execCommand. There they are either handled
 * directly or routed to the first matching monitor in a fixed list. The getters and doInBackground
 * all require init to have stored the context first.
 */
package com.miui.performance

import android.annotation.SuppressLint
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import android.os.Trace
import android.provider.Settings
import android.util.Log
import com.miui.performance.monitor.BinderMonitor
import com.miui.performance.monitor.BitmapMonitor
import com.miui.performance.monitor.ClassMonitor
import com.miui.performance.monitor.DebugMonitor
import com.miui.performance.monitor.DrawableMonitor
import com.miui.performance.monitor.EvilMethodMonitor
import com.miui.performance.monitor.FolmeMonitor
import com.miui.performance.monitor.FrameMonitor
import com.miui.performance.monitor.IMonitor
import com.miui.performance.monitor.MainLooperMonitor
import com.miui.performance.monitor.MemoryMonitor
import com.miui.performance.monitor.ViewLeakMonitor
import com.miui.performance.monitor.ViewRootImplMonitor
import com.miui.performance.tracer.BinderLogger
import com.miui.performance.util.ensureDirExists
import com.miui.performance.util.match
import com.miui.performance.util.parseArgs
import java.io.File
import java.io.PrintWriter
import miui.os.Build

private const val TAG = "PerformanceTools"

@SuppressLint("StaticFieldLeak")
object PerformanceTools {

    private lateinit var context: Context

    private lateinit var bgThread: HandlerThread

    /**
     * This is a getter, so each access builds a new array. find and forEach walk the monitors in
     * this order, so the earliest match wins.
     */
    private val monitors: Array<IMonitor>
        get() = arrayOf(
            BinderMonitor, BitmapMonitor, ClassMonitor, DebugMonitor, DrawableMonitor,
            EvilMethodMonitor, FolmeMonitor, FrameMonitor, MainLooperMonitor, MemoryMonitor,
            ViewLeakMonitor, ViewRootImplMonitor
        )

    /**
     * Logging directory in app
     */
    private lateinit var logDir: File

    /**
     * Screen shot files
     */
    private lateinit var bitmapDir: File

    /**
     * Global shared directory
     */
    private lateinit var miuiPerfDir: File

    fun init(app: Application) {
        // This runs before the checks below, so a command listener can be registered on builds
        // where init then returns early. On those builds, dump and clear throw because the fields
        // are unset, and the listener logs the exception.
        initCommand(app)

        if (!Build.IS_DEBUGGABLE || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
            return
        }
        // A second call after a completed init throws, since context is only assigned on this
        // path.
        if (PerformanceTools::context.isInitialized) {
            throw RuntimeException("PerformanceTools has been initialized！")
        }
        context = app
        bgThread = HandlerThread("bg.performance", Process.THREAD_PRIORITY_BACKGROUND)
        bgThread.start()

        logDir = context.getDir("perf", Context.MODE_PRIVATE)
        // The directory checks run later on bgThread, not before init returns.
        doInBackground { logDir.ensureDirExists() }

        bitmapDir = File(Environment.getExternalStorageDirectory(), "Pictures/bitmap")
        doInBackground { bitmapDir.ensureDirExists() }

        miuiPerfDir = File(Environment.getExternalStorageDirectory(), "MIUI/perf")
        doInBackground { miuiPerfDir.ensureDirExists() }

        BinderLogger.watchCrash(context, miuiPerfDir)
    }

    private fun initCommand(context: Context) {
        if (Build.IS_DEBUGGABLE) {
            // On debuggable builds, commands are read from the Settings.Global key formed from the
            // package name plus .perf. The observer runs on the main looper.
            val cmdKey = "${context.packageName}.perf"
            val cr = context.contentResolver
            cr.registerContentObserver(
                Settings.Global.getUriFor(cmdKey),
                false,
                object : ContentObserver(Handler(Looper.getMainLooper())) {
                    override fun onChange(selfChange: Boolean) {
                        // The value is read again on each change, and a null or empty value is
                        // ignored.
                        val cmd: String? = Settings.Global.getString(cr, cmdKey)
                        if (!cmd.isNullOrEmpty()) {
                            try {
                                execCommand(cmd)
                            } catch (e: Exception) {
                                Log.e(TAG, "execCommand error!", e)
                            }
                        }
                    }
                }
            )
        } else if (Build.IS_DEVELOPMENT_VERSION) {
            // On development builds, commands instead come from the cmd extra of an EXEC_COMMAND
            // broadcast. A missing extra is ignored.
            context.registerReceiver(object : BroadcastReceiver() {

                override fun onReceive(context: Context, intent: Intent) {
                    Trace.beginSection("onReceive #" + intent.action)
                    onReceiveOriginal(context, intent)
                    Trace.endSection()
                }

                private fun onReceiveOriginal(context: Context, intent: Intent?) {
                    if (intent == null) {
                        return
                    }
                    val cmd = intent.getStringExtra("cmd")
                    if (cmd != null) {
                        try {
                            execCommand(cmd)
                        } catch (e: Exception) {
                            Log.e(TAG, "execCommand error!", e)
                        }
                    }
                }
            }, IntentFilter("miui.performance.action.EXEC_COMMAND"))
        }
    }

    internal fun execCommand(cmd: String) {
        Log.d(TAG, "exec $cmd")

        val args = cmd.parseArgs()
        // The first word selects dump or clear. Any other command is matched as a whole string
        // against the monitors.
        when (args[0]) {
            "dump" -> {
                // Each dump rewrites dump.txt in the log directory. With a second argument, only
                // the first monitor matching it is dumped; otherwise every monitor is dumped in
                // list order.
                val pw = PrintWriter(File(getLogDir(), "dump.txt"), "UTF-8")
                if (args.size > 1 && args[1].isNotEmpty()) {
                    monitors.find { it.match(args[1]) }?.run { dump(null, pw, null) }
                } else {
                    monitors.forEach { it.dump(null, pw, null) }
                }
                pw.flush()
                pw.close()
            }
            "clear" -> {
                logDir.ensureDirExists()
                bitmapDir.ensureDirExists()
            }
            else -> {
                // If no monitor matches, the command is dropped without a log entry.
                val monitor = monitors.find { it.match(cmd) }
                monitor?.onCommand(cmd)
            }
        }
    }

    /**
     * Throws before init. Otherwise the block runs on bgThread's handler, in posting order.
     */
    fun doInBackground(r: () -> Unit) {
        ensureInitialized()
        bgThread.threadHandler.post { r() }
    }

    fun getContext(): Context {
        ensureInitialized()
        return context.applicationContext
    }

    fun getBgHandler(): Handler {
        ensureInitialized()
        return bgThread.threadHandler
    }

    fun getLogDir(): File {
        ensureInitialized()
        return logDir
    }

    fun getBitmapDir(): File {
        ensureInitialized()
        return bitmapDir
    }

    /**
     * Checks only context, which init assigns before the thread and directory fields, so a set
     * context means init got past the build checks.
     */
    private fun ensureInitialized() {
        if (!::context.isInitialized) {
            throw RuntimeException("PerformanceTools has not been initialized！")
        }
    }
}
