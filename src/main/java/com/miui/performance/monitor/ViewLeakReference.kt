/*
 * Weakly holds a View on a reference queue, recording its class and creation uptime in
 * milliseconds.
 */
package com.miui.performance.monitor

import android.os.SystemClock
import android.view.View
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

class ViewLeakReference(v: View, queue: ReferenceQueue<View>): WeakReference<View>(v, queue) {
    private val clazz = v.javaClass
    val createdUptimeMillis = SystemClock.uptimeMillis()
}
