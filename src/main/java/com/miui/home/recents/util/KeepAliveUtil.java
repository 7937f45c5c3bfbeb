package com.miui.home.recents.util;

import android.content.Context;

import com.android.systemui.shared.recents.system.ProcessManagerWrapper;

/** Which apps keep running when their recent task is swiped away: those the user locked. */
public class KeepAliveUtil {
    public static boolean shouldKeeAlive(Context context, String packageName, int userId) {
        return packageName != null && ProcessManagerWrapper.isLockedApplication(packageName, userId);
    }
}
