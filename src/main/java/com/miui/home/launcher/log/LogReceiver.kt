/*
 * A singleton broadcast receiver that handles two triggers. The cached-log dump action becomes a
 * one-shot LogWorker job with type 1, and the secret code with host 284 becomes a job with type 2.
 * onReceive passes through BroadcastReceiver_onReceive, which runs onReceive___twin___ inside a
 * trace section. Broadcasts arrive only after register has been called.
 */
package com.miui.home.launcher.log

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.util.LogWriter
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.miui.home.launcher.Application
import java.io.PrintWriter

object LogReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        BroadcastReceiver_onReceive(this, context, intent)
    }

    internal fun onReceive___twin___(context: Context, intent: Intent) {
        val action = intent.action
        var type = 0
        if ("com.miui.core.intent.ACTION_DUMP_CACHED_LOG" == action) {
            type = 1
            // Before the job is queued, the dump action also writes the launcher's dump to a
            // LogWriter tagged shortcutInfo.
            getShortcutInfo()
        }
        if ("android.provider.Telephony.SECRET_CODE" == action) {
            val uri = intent.data
            // A secret code with any other host leaves type at 0, so no job is queued.
            if ("284" == uri?.host) {
                type = 2
            }
        }
        if (type != 0) {
            val build = OneTimeWorkRequest.Builder(LogWorker::class.java)
                .setInputData(Data.Builder().putInt("data_key_log_type", type).build())
                .build()
            // With KEEP, a trigger that arrives while a logWork job is pending or running is
            // dropped, even if its type differs.
            WorkManager.getInstance(context).enqueueUniqueWork("logWork", ExistingWorkPolicy.KEEP, build)
        }
    }

    fun register(context: Context) {
        context.registerReceiver(this, IntentFilter("android.provider.Telephony.SECRET_CODE").apply {
            // Secret-code intents carry an android_secret_code URI, so the filter needs this
            // scheme to match them.
            addDataScheme("android_secret_code")
        })
        context.registerReceiver(this, IntentFilter("com.miui.core.intent.ACTION_DUMP_CACHED_LOG"))
    }

    fun getShortcutInfo(): Unit {
        val writer = LogWriter("shortcutInfo")
        val pw = PrintWriter(writer)
        Application.getLauncher()?.dump("", null, pw, null)
    }
}
