/*
 * Marks each broadcast receiver's onReceive as a named section in a system trace, labelled with
 * the intent's action.
 */
package com.miui.home.launcher.IronSource;

import android.content.Context;
import android.content.Intent;
import android.os.Trace;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Insert;
import me.ele.lancet.base.annotations.TargetClass;

class IronSourcePreInstallReceiverHooker {
    // Wraps the receiver's work in a trace section named after the broadcast action.
    @TargetClass(value = "android.content.BroadcastReceiver", scope = Scope.LEAF)
    @Insert("onReceive")
    static void traceOnReceive(IronSourcePreInstallReceiver _this, Context context, Intent intent) {
        // Java string concatenation turns a null action into "onReceive #null".
        Trace.beginSection("onReceive #" + intent.getAction());
        _this.handleReceive(context, intent);
        // endSection closes the most recent section this thread opened, so it must pair with the
        // beginSection above.
        Trace.endSection();
    }
}
