/*
 * Posts or clears the memory-leak notification on the "ALR" channel, using the context supplied by
 * PerformanceTools.
 */
package com.miui.performance.util

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.miui.performance.PerformanceTools
import com.miui.performance.R

class Notifications {
    companion object {
        private val context: Context get() = PerformanceTools.getContext()

        /**
         * Runs on first use of the companion, so the channel exists before any notification is
         * built.
         */
        init {
            NotificationChannels.createAll(context)
        }

        fun alertLeak(count: Int) {
            val notificationManager = context.getSystemService(NotificationManager::class.java)!!
            if (count > 0) {
                val notification =
                    Notification.Builder(context, "ALR")
                        .setSmallIcon(R.drawable.ic_memory)
                        .setOngoing(true)
                        .setContentTitle(context.getString(R.string.memory_leak))
                        .setContentText(context.getString(R.string.garbage_count, count))
                        .build()
                // The fixed id makes each call replace the previous notification, and a count of
                // zero or less cancels it instead.
                notificationManager.notify(R.drawable.ic_memory, notification)
            } else {
                notificationManager.cancel(R.drawable.ic_memory)
            }
        }
    }
}
