/*
 * Replaces calls to android.util.Log.e: when the file logger is enabled, the tag-prefixed message
 * and throwable also go to XLog, then the real Log.e runs and its result is returned.
 */
package com.miui.home.launcher.common;

import android.util.Log;

import com.elvishew.xlog.XLog;
import com.miui.home.launcher.aop.LogHooker;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class MiStatInterfaceUtils$_lancet {
    @Proxy("e")
    @TargetClass("android.util.Log")
    static int com_miui_home_launcher_aop_LogHooker_aet(String tag, String msg, Throwable tr) {
        if (LogHooker.useFileLogger()) {
            XLog.e(tag + ": " + msg, tr);
        }
        return Log.e(tag, msg, tr);
    }

}
