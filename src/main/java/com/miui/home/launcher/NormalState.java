/*
 * Launcher state that passes 0 and 4 to LauncherState. On entry it logs and asks the launcher to
 * fix its split state, and on exit it only logs.
 */
package com.miui.home.launcher;

import android.util.Log;

public class NormalState extends LauncherState {
    private static String TAG = "NormalState";

    public NormalState() {
        super(0, 4);
    }

    @Override
    public void onStateEnabled(BaseLauncher launcher) {
        super.onStateEnabled(launcher);
        Log.e(TAG, "onStateEnabled");
        launcher.fixSplitState();
    }

    @Override
    public void onExitState(BaseLauncher launcher) {
        super.onExitState(launcher);
        Log.e(TAG, "onExitState");
    }
}
