/*
 * Intercepts Log.e(tag, msg) calls through the Lancet proxy annotations. When
 * LogHooker.useFileLogger() is true, the text is also sent to XLog before the platform call runs.
 */
package miui.external.widget;

import android.util.Log;

import com.elvishew.xlog.XLog;
import com.miui.home.launcher.aop.LogHooker;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class Spinner$DialogPopup$_lancet {
    private Spinner$DialogPopup$_lancet() {
    }

    @Proxy("e")
    @TargetClass("android.util.Log")
    static int com_miui_home_launcher_aop_LogHooker_ae(java.lang.String tag, java.lang.String msg) {
        if (LogHooker.useFileLogger()) {
            XLog.e(tag + ": " + msg);
        }
        // Log.e always runs, so logcat output and its return value match an unproxied call.
        return Log.e(tag, msg);
    }
}
