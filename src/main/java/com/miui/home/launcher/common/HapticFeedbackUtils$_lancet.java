/*
 * Replaces calls to android.util.Log.d: when the file logger is enabled, the tag-prefixed message
 * and throwable also go to XLog, then the real Log.d runs and its result is returned.
 */
package com.miui.home.launcher.common;

import android.util.Log;

import com.elvishew.xlog.XLog;
import com.miui.home.launcher.aop.LogHooker;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class HapticFeedbackUtils$_lancet {
    @Proxy("d")
    @TargetClass("android.util.Log")
    static int com_miui_home_launcher_aop_LogHooker_adt(String tag, String msg, Throwable tr) {
        if (LogHooker.useFileLogger()) {
            XLog.d(tag + ": " + msg, tr);
        }
        return Log.d(tag, msg, tr);
    }

}
