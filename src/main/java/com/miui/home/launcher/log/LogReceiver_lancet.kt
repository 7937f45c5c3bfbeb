package com.miui.home.launcher.log

import android.content.Context
import android.content.Intent
import android.os.Trace
import me.ele.lancet.base.Scope
import me.ele.lancet.base.annotations.Insert
import me.ele.lancet.base.annotations.TargetClass

// Wraps the receiver's handling in a trace section named after the action.
@Insert("onReceive")
@TargetClass(value = "android.content.BroadcastReceiver", scope = Scope.LEAF)
internal fun BroadcastReceiver_onReceive(receiver: LogReceiver, context: Context, intent: Intent) {
    Trace.beginSection("onReceive #${intent.action}")
    receiver.onReceive___twin___(context, intent)
    Trace.endSection()
}
