/*
 * Brackets each broadcast that UninstallWidgetReceiver handles in a systrace section labelled with
 * the intent action, and runs the receiver's own onReceive body between the begin and end calls.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Trace;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Insert;
import me.ele.lancet.base.annotations.TargetClass;

class UninstallWidgetReceiver$_lancet {
    UninstallWidgetReceiver$_lancet() {
    }

    @Insert("onReceive")
    @TargetClass(scope = Scope.LEAF, value = "android.content.BroadcastReceiver")
    static void com_miui_home_launcher_aop_BroadcastReceiverHooker_onReceive(UninstallWidgetReceiver broadcastReceiver, Context context, Intent intent) {
        // A null action gives the label "onReceive #null".
        Trace.beginSection("onReceive #" + intent.getAction());
        broadcastReceiver.onReceive$___twin___(context, intent);
        Trace.endSection();
    }
}
