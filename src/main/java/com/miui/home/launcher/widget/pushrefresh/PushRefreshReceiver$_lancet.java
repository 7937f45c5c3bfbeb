/*
 * Wraps the receiver's real onReceive logic in a systrace section named after the intent action.
 * The Lancet annotations mark it for insertion into onReceive of leaf BroadcastReceiver
 * subclasses.
 */
package com.miui.home.launcher.widget.pushrefresh;

import android.content.Context;
import android.content.Intent;
import android.os.Trace;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Insert;
import me.ele.lancet.base.annotations.TargetClass;

class PushRefreshReceiver$_lancet {
    @Insert(value = "onReceive")
    @TargetClass(value = "android.content.BroadcastReceiver", scope = Scope.LEAF)
    static void com_miui_home_launcher_aop_BroadcastReceiverHooker_onReceive(PushRefreshReceiver receiver, Context context, Intent intent) {

        Trace.beginSection("onReceive #" + intent.getAction());
        receiver.onReceive$___twin___(context, intent);

        Trace.endSection();
    }
}
