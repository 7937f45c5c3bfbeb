/*
 * Wraps the download receiver's onReceive in a systrace section by calling onReceive$___twin___
 * between beginSection and endSection, targeting BroadcastReceiver leaf subclasses.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.content.Intent;
import android.os.Trace;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Insert;
import me.ele.lancet.base.annotations.TargetClass;

class MaMlUtil$MaMlDownloadReceiver$_lancet {
    @Insert(value = "onReceive")
    @TargetClass(scope = Scope.LEAF, value = "android.content.BroadcastReceiver")
     static void com_miui_home_launcher_aop_BroadcastReceiverHooker_onReceive(MaMlUtil.MaMlDownloadReceiver receiver, Context context, Intent intent) {
        // The section is named after the intent's action, for example "onReceive #" followed by
        // the action string.
        Trace.beginSection("onReceive" + " #" + intent.getAction());
        receiver.onReceive$___twin___(context, intent);
        Trace.endSection();
    }
}
