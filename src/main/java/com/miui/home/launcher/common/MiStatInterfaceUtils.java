/*
 * Sends analytics events through MiStat on the background thread, but only on builds that are not
 * international. The shorter overloads fill a missing group or params with null and pass on to the
 * full one.
 */
package com.miui.home.launcher.common;

import com.miui.home.launcher.MiuiHomeLog;
import com.xiaomi.stat.MiStat;
import com.xiaomi.stat.MiStatParams;

import miui.os.Build;

public class MiStatInterfaceUtils {
    public static final boolean IS_ENABLE = !Build.IS_INTERNATIONAL_BUILD;

    public static void trackEvent(String event) {
        trackEvent(null, event, null);
    }

    public static void trackEvent(String group, String event) {
        trackEvent(group, event, null);
    }

    public static void trackEvent(String event, MiStatParams params) {
        trackEvent(null, event, params);
    }

    public static void trackEvent(String group, String event, MiStatParams params) {
        // International builds return before anything is queued.
        if (!IS_ENABLE) return;
        BackgroundThread.post(() -> {
            try {
                MiStat.trackEvent(event, group, params);
                // The debug line leaves out the group or params parts when they are null, for
                // example "event=x" alone.
                MiuiHomeLog.debug("MiStatInterfaceUtils",  "event=" + event + (group == null ? "" : ", group=" + group) + (params == null ? "" : ", params=" + params.toJsonString()));
            } catch (Exception e) {
                // Any exception from tracking or logging is caught and logged as an error, so a
                // failed event never escapes the background task.
                MiStatInterfaceUtils$_lancet.com_miui_home_launcher_aop_LogHooker_aet("MiStatInterfaceUtils", "trackEvent fail", e);
            }
        });
    }
}
