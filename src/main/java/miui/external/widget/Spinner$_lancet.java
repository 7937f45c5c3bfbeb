/*
 * Intercepts the three-argument Log.e(tag, msg, thr) calls the same way. The "tag: msg" text and
 * throwable go to XLog only when LogHooker.useFileLogger() is true.
 */
package miui.external.widget;

import android.util.Log;

import com.elvishew.xlog.XLog;
import com.miui.home.launcher.aop.LogHooker;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class Spinner$_lancet {
    private Spinner$_lancet() {
    }

    @Proxy("e")
    @TargetClass("android.util.Log")
    static int com_miui_home_launcher_aop_LogHooker_aet(java.lang.String tag, java.lang.String msg, java.lang.Throwable thr) {
        if (LogHooker.useFileLogger()) {
            // Passing thr along lets the file log hold the throwable with its message.
            XLog.e(tag + ": " + msg, thr);
        }
        // The platform result is returned unchanged, whichever logger branch ran.
        return Log.e(tag, msg, thr);
    }
}
