/*
 * Lancet hook code that wraps the elderly-mode change receiver's handleReceive call in an Android
 * system trace section, so its running time shows up in trace captures.
 */
package com.miui.home.launcher.oldman;

import android.content.Context;
import android.content.Intent;
import android.os.Trace;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Insert;
import me.ele.lancet.base.annotations.TargetClass;

class ElderlyManModeChangedReceiverHook {
    // Wraps the receiver's handling in a trace section named after the action.
    @Insert("onReceive")
    @TargetClass(value = "android.content.BroadcastReceiver", scope = Scope.LEAF)
    static void hookOnReceive(ElderlyManModeChangedReceiver receiver, Context context, Intent intent) {
        // The label joins a fixed prefix with the action, so each broadcast action gets its own
        // section name.
        Trace.beginSection("onReceive #" + intent.getAction());
        receiver.handleReceive(context, intent);
        Trace.endSection();
    }
}
