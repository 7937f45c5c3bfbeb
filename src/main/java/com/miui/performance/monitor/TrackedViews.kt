package com.miui.performance.monitor

import android.os.SystemClock
import android.view.View
import java.io.PrintWriter
import java.lang.ref.ReferenceQueue
import java.util.HashSet
import java.util.concurrent.TimeUnit
import java.util.stream.Collectors

/**
 * Tracks all created views for a particular time period and allows to determine whether they have
 * been collected by GC.
 */
object TrackedViews {
    /**
     * A tracked view older than this that is still alive and detached counts as old.
     */
    private val VIEW_COLLECTION_DEADLINE_MILLIS = TimeUnit.MINUTES.toMillis(1)
    private val viewLeakRefs = HashSet<ViewLeakReference>()
    private val refQueue = ReferenceQueue<View>()

    @Synchronized
    fun track(view: View) {
        // Pruning on every call keeps the set from growing with collected or attached views.
        cleanUpViewRefs()
        viewLeakRefs.add(ViewLeakReference(view, refQueue))
    }

    private fun cleanUpViewRefs() {
        // WeakReferences are not removed from viewLeakRefs, even after they are enqueued,
        // so we have to remove them explicitly.
        var ref = refQueue.poll()
        while (ref != null) {
            // Enqueued references have already lost their referent, so removing them drops only
            // dead entries.
            viewLeakRefs.remove(ref)
            ref = refQueue.poll()
        }
        val iterator = viewLeakRefs.iterator()
        while (iterator.hasNext()) {
            val view = iterator.next().get()
            // A view that is attached now is removed for good and not checked again, even if it
            // detaches later.
            if (view != null && view.isAttachedToWindow()) {
                // Views that are attached to Window should not be counted as Leaks,
                // even if they are not yet garbage collected.
                iterator.remove()
            }
        }
    }

    @Synchronized
    fun countOld(): Int {
        cleanUpViewRefs()
        var count = 0
        val now =  SystemClock.uptimeMillis()
        for (ref in viewLeakRefs) {
            // Strictly greater than the deadline, so a view created exactly one minute ago is not
            // yet old.
            if (isOld(ref.createdUptimeMillis, now)) {
                count++
            }
        }
        return count
    }

    private fun isOld(createdUptimeMillis: Long, now: Long) =
        createdUptimeMillis + VIEW_COLLECTION_DEADLINE_MILLIS < now

    @Synchronized
    fun dump(pw: PrintWriter) {
        // Calls countOld first, which also prunes the set before the listing below.
        pw.println("old count: ${countOld()}")
        val now =  SystemClock.uptimeMillis()
        viewLeakRefs.stream().filter{
            isOld(it.createdUptimeMillis, now)
        }.collect(Collectors.toList()).forEach {
            // The referent can be cleared between the count and this read, in which case null is
            // printed.
            pw.println(it.get()?.toString())
        }
    }
}
