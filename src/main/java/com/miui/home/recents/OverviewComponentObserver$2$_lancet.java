/*
 * Wraps each onReceive of OverviewComponentObserver$2 in an android.os.Trace section labelled with
 * the intent action. The receiver hands itself, the context and the intent to this helper, which
 * calls back into onReceive$___twin___ while the section is open.
 */
package com.miui.home.recents;

import android.content.Context;
import android.content.Intent;
import android.os.Trace;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Insert;
import me.ele.lancet.base.annotations.TargetClass;

class OverviewComponentObserver$2$_lancet {
    OverviewComponentObserver$2$_lancet() {
    }

    // Wraps the receiver's original onReceive in a trace section.
    @Insert("onReceive")
    @TargetClass(scope = Scope.LEAF, value = "android.content.BroadcastReceiver")
    static void com_miui_home_launcher_aop_BroadcastReceiverHooker_onReceive(OverviewComponentObserver$2 receiver, Context context, Intent intent) {
        Trace.beginSection("onReceive #" + intent.getAction());
        receiver.onReceive$___twin___(context, intent);
        Trace.endSection();
    }
}
