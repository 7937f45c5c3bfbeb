/*
 * Wraps UserChangeReceiver's onReceive in a systrace section named after the intent action, then
 * hands off to handleReceive.
 */
package com.miui.home.recents;

import android.content.Context;
import android.content.Intent;
import android.os.Trace;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Insert;
import me.ele.lancet.base.annotations.TargetClass;

class UserChangeReceiver$_lancet {
  @Insert("onReceive")
  @TargetClass(scope = Scope.LEAF, value = "android.content.BroadcastReceiver")
  static void com_miui_home_launcher_aop_BroadcastReceiverHooker_onReceive(UserChangeReceiver
      userChangeReceiver, Context context, Intent intent) {
    // The traced section covers only posting to the recents handler, not the user-switch handling
    // that follows.
    Trace.beginSection("onReceive #" + intent.getAction());
    userChangeReceiver.handleReceive(context, intent);
    Trace.endSection();
  }
}
