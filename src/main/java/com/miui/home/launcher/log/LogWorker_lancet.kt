/*
 * Debug logging for LogWorker. Each message is also written to XLog when LogHooker enables file
 * logging, and it always goes to android.util.Log.
 */
package com.miui.home.launcher.log

import android.util.Log
import com.elvishew.xlog.XLog
import com.miui.home.launcher.aop.LogHooker
import me.ele.lancet.base.annotations.Proxy
import me.ele.lancet.base.annotations.TargetClass

// Log.d that also writes to the file logger when it is enabled.
internal object LogWorker_lancet {
    @Proxy("d")
    @TargetClass("android.util.Log")
    fun Log_d(tag: String?, msg: String): Int {
        if (LogHooker.useFileLogger()) {
            XLog.d("$tag: $msg")
        }
        return Log.d(tag, msg)
    }

    @Proxy("d")
    @TargetClass("android.util.Log")
    fun Log_d(tag: String?, msg: String, tr: Throwable): Int {
        if (LogHooker.useFileLogger()) {
            XLog.d("$tag: $msg", tr)
        }
        // The throwable goes to both loggers, and Log.d's result is returned.
        return Log.d(tag, msg, tr)
    }
}
