/*
 * Describes a receiver by action and optional permission; it stays enabled unless isEnabled is
 * overridden.
 */
package com.miui.home.common

import android.content.Context
import android.content.Intent

interface CustomBroadcastReceiver {
    fun getAction(): String
    fun getBroadcastPermission(): String?
    fun isEnabled(): Boolean = true
    fun onReceive(context: Context, intent: Intent)
}
