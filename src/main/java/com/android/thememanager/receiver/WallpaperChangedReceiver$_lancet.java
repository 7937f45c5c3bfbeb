/*
 * Wraps the receiver's onReceive work in a systrace section named "onReceive #" plus the intent
 * action, so that each broadcast shows up as one traced span. WallpaperChangedReceiver.onReceive
 * calls this method, which calls onReceive$___twin___ between beginSection and endSection.
 */
package com.android.thememanager.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Trace;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Insert;
import me.ele.lancet.base.annotations.TargetClass;

class WallpaperChangedReceiver$_lancet {
    @Insert(value = "onReceive")
    @TargetClass(value = "android.content.BroadcastReceiver", scope = Scope.LEAF)
    static void com_miui_home_launcher_aop_BroadcastReceiverHooker_onReceive(WallpaperChangedReceiver _this,Context context,Intent intent) {
        String section = "onReceive #"+intent.getAction();
        Trace.beginSection(section);
        _this.onReceive$___twin___(context,intent);
        Trace.endSection();
    }
}
