/*
 * Opens a single HandoffConsole against the application context and hands that same console to
 * every caller.
 */
package com.miui.home.recents.relay;

import android.util.Log;

import com.miui.home.launcher.Application;
import com.xiaomi.dist.handoff.system.HandoffConsole;

public class HandoffConsoleHelper {
    private final HandoffConsole mHandoffConsole;

    private HandoffConsoleHelper() {
        Log.d("RelayIconInRecents", "HandoffConsole open");
        this.mHandoffConsole = HandoffConsole.open(Application.getInstance());
    }

    /**
     * The holder class builds INSTANCE on the first getInstance call, and class initialization
     * runs that constructor once, even when several threads make that first call together.
     */
    private static class SingletonHolder {
        private static final HandoffConsoleHelper INSTANCE =  new HandoffConsoleHelper();
    }

    public static HandoffConsoleHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public HandoffConsole getHandoffConsole() {
        return mHandoffConsole;
    }

}
