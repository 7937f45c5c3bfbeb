/*
 * Wraps IconReorganizeMonitor's broadcast handling in a systrace section named after the intent's
 * action, and hands the real work to its onReceiveOriginal method.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Trace;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Insert;
import me.ele.lancet.base.annotations.TargetClass;

class IconReorganizeMonitor$_lancet {
    @Insert(value = "onReceive")
    @TargetClass(value = "android.content.BroadcastReceiver", scope = Scope.LEAF)
    static void com_miui_home_launcher_aop_BroadcastReceiverHooker_onReceive(IconReorganizeMonitor receiver, Context context, Intent intent)  {
        // An intent with action X gives a section named "onReceive #X"; sections nest per thread,
        // so this begin must pair with the end below.
        Trace.beginSection(("onReceive #" + intent.getAction()));
        receiver.onReceiveOriginal(context, intent);
        Trace.endSection();
    }
}
