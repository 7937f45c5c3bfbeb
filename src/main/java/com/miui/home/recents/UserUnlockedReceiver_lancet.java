/*
 * Wraps a receiver's broadcast handling in a systrace section labelled with the intent action, so
 * each delivery shows up as its own timed span.
 */
package com.miui.home.recents;

import android.content.Context;
import android.content.Intent;
import android.os.Trace;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Insert;
import me.ele.lancet.base.annotations.TargetClass;

class UserUnlockedReceiver_lancet {
    UserUnlockedReceiver_lancet() {
    }

    @TargetClass(scope = Scope.LEAF, value = "android.content.BroadcastReceiver")
    @Insert("onReceive")
    static void com_miui_home_launcher_aop_BroadcastReceiverHooker_onReceive(UserUnlockedReceiver userUnlockedReceiver, Context context, Intent intent) {
        // String concatenation turns a null action into the label "onReceive #null" instead of
        // throwing.
        Trace.beginSection("onReceive #" + intent.getAction());
        userUnlockedReceiver.onReceive$___twin___(context, intent);
        Trace.endSection();
    }
}
