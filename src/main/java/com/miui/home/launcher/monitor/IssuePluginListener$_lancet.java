/*
 * Proxies two android.util.Log.d calls used by IssuePluginListener. When LogHooker reports that
 * file logging is on, each one first writes the tag-prefixed message to XLog. It then always
 * passes the same arguments to Log.d through IssuePluginListener.logD and returns that result.
 */
package com.miui.home.launcher.monitor;

import com.elvishew.xlog.XLog;
import com.miui.home.launcher.aop.LogHooker;
import com.tencent.matrix.trace.core.AppMethodBeat;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class IssuePluginListener$_lancet {
    IssuePluginListener$_lancet() {
    }

    @Proxy("d")
    @TargetClass("android.util.Log")
    static int com_miui_home_launcher_aop_LogHooker_adt(String tag, String msg, Throwable th) {
        AppMethodBeat.i(22735);
        if (LogHooker.useFileLogger()) {
            XLog.d(tag + ": " + msg, th);
        }
        int d = IssuePluginListener.logD(tag, msg, th);
        AppMethodBeat.o(22735);
        return d;
    }

    @Proxy("d")
    @TargetClass("android.util.Log")
    static int com_miui_home_launcher_aop_LogHooker_ad(String tag, String msg) {
        AppMethodBeat.i(22736);
        if (LogHooker.useFileLogger()) {
            XLog.d(tag + ": " + msg);
        }
        int d = IssuePluginListener.logD(tag, msg);
        AppMethodBeat.o(22736);
        return d;
    }
}
