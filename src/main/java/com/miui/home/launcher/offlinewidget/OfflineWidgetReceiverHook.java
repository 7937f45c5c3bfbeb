/*
 * Lancet hook code that times the offline widget receiver's handleReceive call as an Android
 * system trace section, labelled by the broadcast intent's action.
 */
package com.miui.home.launcher.offlinewidget;

import android.content.Context;
import android.content.Intent;
import android.os.Trace;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Insert;
import me.ele.lancet.base.annotations.TargetClass;

class OfflineWidgetReceiverHook {
    // Wraps the receiver's handling in a trace section named after the action.
    @Insert("onReceive")
    @TargetClass(value = "android.content.BroadcastReceiver", scope = Scope.LEAF)
    static void hookOnReceive(OfflineWidgetReceiver receiver, Context context, Intent intent) {
        Trace.beginSection("onReceive #" + intent.getAction());
        receiver.handleReceive(context, intent);
        // endSection closes the most recent section opened on the current thread, so it pairs with
        // the beginSection above only because handleReceive runs in between on that same thread.
        Trace.endSection();
    }
}
