/*
 * Wraps the wallpaper receiver's onReceive in a systrace section named after the intent action, so
 * each broadcast appears as its own slice, while onReceive$___twin___ does the real handling
 * between begin and end.
 */
package com.miui.home.launcher.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Trace;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Insert;
import me.ele.lancet.base.annotations.TargetClass;

class DesktopWallpaperManager$WallpaperBroadcastReceiver$_lancet {
	@TargetClass(
    	value = "android.content.BroadcastReceiver",
    	scope = Scope.LEAF
	)
	@Insert("onReceive")
	static void com_miui_home_launcher_aop_BroadcastReceiverHooker_onReceive(DesktopWallpaperManager.WallpaperBroadcastReceiver that, Context context, Intent intent) {
		Trace.beginSection("onReceive #" + intent.getAction());
		that.onReceive$___twin___(context, intent);
		Trace.endSection();
	}
}
