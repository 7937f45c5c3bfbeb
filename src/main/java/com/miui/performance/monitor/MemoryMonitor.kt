/*
 * Writes a memory and thread report to a dump PrintWriter. It counts live Activity, Fragment,
 * ViewRootImpl and View instances through VMDebug, groups them by class name, and then prints each
 * thread's stack. dump runs the sections in a fixed order, and each section ends with a blank
 * line. Each section asks VMDebug twice: once for a total count and once for the instances. The
 * total and the per-class lines therefore come from separate snapshots.
 */
package com.miui.performance.monitor

import android.app.Activity
import android.app.Fragment
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewRootImpl
import com.miui.performance.reflect.VMDebug
import com.miui.performance.util.getChildren
import com.miui.performance.util.isCustomView
import java.io.FileDescriptor
import java.io.PrintWriter
import java.util.LinkedList

object MemoryMonitor : IMonitor {
    override fun onCommand(cmd: String) {}

    override fun dump(descriptor: FileDescriptor?, pw: PrintWriter, ss: Array<out String>?) {
        // Above API level 30 nothing is written, not even the header.
        if (Build.VERSION.SDK_INT > 30) return

        pw.println("<<MemoryMonitor>>")
        pw.println("----------------")
        dumpActivityInfo(pw)
        dumpFragmentInfo(pw)
        dumpViewRootImplInfo(pw)
        dumpViewInfo(pw)
        dumpThreadInfo(pw)
        pw.println("")
    }

    private fun dumpActivityInfo(writer: PrintWriter) {
        writer.println("Activities: ${VMDebug.countInstancesOfClass(Activity::class.java)}")
        // One array is returned per requested class, so only entry 0 is read, matching the single
        // class passed in.
        val activities = VMDebug.getInstancesOfClasses(arrayOf<Class<*>>(Activity::class.java), true)
        if (activities.isNotEmpty()) {
            val map = mutableMapOf<String, Int>()
            activities[0].forEach {
                if (it is Activity) {
                    val className = it.javaClass.name
                    map[className] = map.getOrDefault(className, 0) + 1
                }
            }
            // The comparator sorts by count, highest first, so A:3 and B:1 prints A first;
            // sortedWith is stable, so ties keep the map's insertion order.
            map.toList().sortedWith { a, b -> b.second - a.second }.forEach {
                writer.println("${it.first}: ${it.second}")
            }
        }
        writer.println()
    }

    private fun dumpFragmentInfo(writer: PrintWriter) {
        writer.println("Fragments: ${VMDebug.countInstancesOfClass(Fragment::class.java)}")
        // The variable is named activities, but it holds Fragment instances.
        val activities = VMDebug.getInstancesOfClasses(arrayOf<Class<*>>(Fragment::class.java), true)
        if (activities.isNotEmpty()) {
            val map = mutableMapOf<String, Int>()
            activities[0].forEach {
                if (it is Fragment) {
                    val className = it.javaClass.name
                    map[className] = map.getOrDefault(className, 0) + 1
                }
            }
            map.toList().sortedWith { a, b -> b.second - a.second }.forEach {
                writer.println("${it.first}: ${it.second}")
            }
        }
        writer.println()
    }

    private fun dumpViewRootImplInfo(writer: PrintWriter) {
        writer.println("ViewRootImpl: ${VMDebug.countInstancesOfClass(ViewRootImpl::class.java)}")
        val viewRootImpls = VMDebug.getInstancesOfClasses(arrayOf<Class<*>>(ViewRootImpl::class.java), true)
        if (viewRootImpls.isNotEmpty()) {
            viewRootImpls[0].forEach {
                if (it is ViewRootImpl) {
                    // Each root prints its window title and the size of its view tree, as computed
                    // by calcChildrenCount.
                    writer.println(
                        "${it.mWindowAttributes.title}: ${it.view.calcChildrenCount()} views"
                    )
                }
            }
        }
        writer.println()
    }

    /**
     * Walks the tree breadth first and counts the root plus every descendant. A null receiver
     * gives 0, and a ViewGroup with two leaf children gives 3.
     */
    private fun View?.calcChildrenCount() : Int {
        val queue = LinkedList<View>()
        this?.let { queue.offer(this) }
        var result = 0
        while (!queue.isEmpty()) {
            (queue.poll() as? ViewGroup)?.getChildren()?.forEach { child ->
                queue.offer(child)
            }
            result++
        }
        return result
    }

    private fun dumpViewInfo(writer: PrintWriter) {
        writer.println("Views: ${VMDebug.countInstancesOfClass(View::class.java)}")
        val views = VMDebug.getInstancesOfClasses(arrayOf<Class<*>>(View::class.java), true)
        if (views.isNotEmpty()) {
            // Per class name, index 0 counts views attached to a window and index 1 counts
            // detached ones.
            val map = mutableMapOf<String, IntArray>()
            views[0].forEach {
                // Only views that pass isCustomView are grouped, so the per-class lines cover a
                // subset of the total printed above.
                if (it is View && it.isCustomView()) {
                    if (!map.containsKey(it.javaClass.name)) {
                        map[it.javaClass.name] = IntArray(2) { 0 }
                    }
                    if (it.isAttachedToWindow) {
                        map[it.javaClass.name]!!.let { count ->
                            count[0] = count[0] + 1
                        }
                    } else {
                        map[it.javaClass.name]!!.let { count ->
                            count[1] = count[1] + 1
                        }
                    }
                }
            }
            // Classes with a single instance are dropped. A class with two attached views and one
            // detached view prints as "3 (2+,1-)".
            map.toList().filter { it.second.sum() > 1 }.sortedWith { a, b -> b.second.sum() - a.second.sum() }.forEach {
                writer.println("${it.first}: ${it.second.sum()} (${it.second[0]}+,${it.second[1]}-)")
            }
        }
        writer.println()
    }

    private fun dumpThreadInfo(writer: PrintWriter) {
        // The thread section is written only when miui.os.Build.IS_DEBUGGABLE is true.
        if (!miui.os.Build.IS_DEBUGGABLE) return

        // Only the map's keys are used, so the traces printed below are taken from each thread
        // later than this snapshot.
        val threads = Thread.getAllStackTraces()
        writer.println("Thread: ${threads.size}")
        threads.keys.forEach {
            writer.println("${it.id}: ${it.name} ${it.state} ${it.priority} ${it.threadGroup?.name}")
            // Threads with an empty trace print just their summary line, with no blank lines
            // around it.
            if (it.stackTrace.isNotEmpty()) {
                writer.println()
                it.stackTrace.forEach { trace ->
                    writer.println(trace.toString())
                }
                writer.println()
            }
        }
    }
}
