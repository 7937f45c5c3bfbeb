/*
 * Debug-build monitor that, on text commands, walks window view trees and hooks custom views, so
 * that each one that stays detached from its window is handed to TrackedViews. A repeating
 * background check reads TrackedViews.countOld(), raises a leak alert with that count, requests a
 * GC when the count is above zero and then reposts itself after the configured interval. The map
 * of hooked views is the state shared by command handling, the detach callbacks and dump.
 */
package com.miui.performance.monitor

import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import com.miui.performance.PerformanceTools
import com.miui.performance.util.Notifications
import com.miui.performance.util.children
import com.miui.performance.util.isCustomView
import com.miui.performance.util.parseArgs
import java.io.FileDescriptor
import java.io.PrintWriter
import java.util.HashMap
import java.util.LinkedList
import miui.os.Build

object ViewLeakMonitor: IMonitor {

    private val bgHandler: Handler
        get() = PerformanceTools.getBgHandler()
    /**
     * Maps each hooked view to its listener; a present key means the view is already hooked, and
     * the entry is removed once a detach is confirmed.
     */
    private val map = HashMap<View, View.OnAttachStateChangeListener>()
    /**
     * One shared Runnable instance, so hasCallbacks and removeCallbacks can find the pending
     * check.
     */
    private val check: Runnable = Runnable { checkLeak() }

    /**
     * Delay in milliseconds between checks, 60 s by default.
     */
    private var interval = 60 * 1000L

    /**
     * Set once any view has been hooked and stays true after the map empties, so dump still
     * prints.
     */
    @Volatile
    private var hasTracked = false

    override fun onCommand(cmd: String) {
        if (!Build.IS_DEBUGGABLE)
            return
        val args = cmd.parseArgs()
        // A command needs a keyword and an argument, e.g. "viewleak start"; a single token is
        // ignored.
        if (args.size < 2) return
        when (args[0]) {
            "viewleak" -> when (args[1]) {
                "start" -> start()
                "stop" -> stop()
            }
            "viewleak.interval" -> {
                // Seconds to milliseconds: "viewleak.interval 30" gives 30000, used from the next
                // post onward.
                interval = args[1].toInt() * 1000L
            }
            "viewleak.track" ->
                when (args[1]) {
                    "all" -> trackAllWindows()
                    else -> {
                        // Any other argument is treated as a window-name prefix.
                        trackWindow(args[1])
                    }
                }
        }
    }

    private fun start() {
        // Prevents a second chain of self-reposting checks when start is called twice.
        if (!bgHandler.hasCallbacks(check)) {
            bgHandler.postDelayed(check, interval)
        }
    }

    private fun stop() {
        // Removing the pending check ends the loop, because checkLeak reposts only when it runs.
        bgHandler.removeCallbacks(check)
    }

    private fun trackWindow(prefix: String) {
        val wm = WindowManagerGlobal.getInstance()
        val windows = wm.viewRootNames
        for (window in windows) {
            if (window.startsWith(prefix)) {
                val view = wm.getRootView(window)
                trackCustomViews(view)
            }
        }
    }

    private fun trackAllWindows() {
        val wm = WindowManagerGlobal.getInstance()
        val windows = wm.viewRootNames
        for (window in windows) {
            val view = wm.getRootView(window)
            trackCustomViews(view)
        }
    }

    private fun trackCustomViews(view: View?) {
        Log.d("ViewLeakMonitor", "trackCustomViews $view")
        // Breadth-first queue: the root, then its children level by level; a null root gives an
        // empty walk.
        val ret = LinkedList<View>()
        if (view != null) {
            ret.offer(view)
        }

        while (!ret.isEmpty()) {
            val e = ret.poll()
            if (e is ViewGroup) {
                for (v in e.children) {
                    ret.offer(v)
                }
            }
            if (e != null && e.isCustomView()) {
                trackView(e)
            }
        }
    }

    private fun trackView(view: View) {
        // Already hooked views are skipped, so repeated track commands add no duplicate listeners.
        if (map[view] != null) return

        val stateChangeListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                // Rechecks after 100 ms, so a view reattached within that time is not reported;
                // only a view still detached goes to TrackedViews and loses its listener and map
                // entry.
                bgHandler.postDelayed({
                    if (!v.isAttachedToWindow) {
                        TrackedViews.track(v)
                        v.removeOnAttachStateChangeListener(map.remove(v))
                    }
                }, 100)
            }
        }

        view.addOnAttachStateChangeListener(stateChangeListener)
        map[view] = stateChangeListener
        hasTracked = true
    }

    private fun checkLeak() {
        val count = TrackedViews.countOld()
        Log.d("ViewLeakMonitor", "checkLeak count=$count")
        Notifications.alertLeak(count)
        if (count > 0) {
            bgHandler.post {
                Runtime.getRuntime().gc()
            }
        }
        // Rescheduling here is what makes the check repeat until stop removes it.
        bgHandler.postDelayed(check, interval)
    }

    override fun dump(descriptor: FileDescriptor?, pw: PrintWriter, ss: Array<out String>?) {
        // Prints nothing on non-debuggable builds or before any view has been hooked.
        if (!Build.IS_DEBUGGABLE || (map.isEmpty() && !hasTracked))
            return
        pw.println("<<ViewLeakMonitor>>")
        pw.println("----------------")
        TrackedViews.dump(pw)
        pw.println("")
    }
}
