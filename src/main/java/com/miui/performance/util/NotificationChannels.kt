/*
 * Registers the single notification channel, id "ALR" at high importance, that Notifications posts
 * to. Registering the same id again does not create a duplicate.
 */
package com.miui.performance.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.miui.performance.R

class NotificationChannels {
    companion object {
        fun createAll(context: Context) {
            val notificationManager = context.getSystemService(NotificationManager::class.java)!!
            notificationManager.run {
                createNotificationChannel(
                    NotificationChannel("ALR", context.getString(R.string.notification_channel_alerts), NotificationManager.IMPORTANCE_HIGH)
                )
            }
        }
    }
}
