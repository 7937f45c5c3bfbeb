/*
 * Writes one debug log line under the "Launcher.Lifecycle" tag for each launcher lifecycle, focus
 * or user-present animation event. Every line ends with the same user, hash and focus suffix.
 * Besides the launcher reference, the class keeps no state.
 */
package com.miui.home.launcher;

import android.util.Log;

public class LauncherLifecycleLog {

    private BaseLauncher mLauncher;

    public LauncherLifecycleLog(BaseLauncher launcher) {
        this.mLauncher = launcher;
    }

    public void onCreate() {
        Log.d("Launcher.Lifecycle", "onCreate:" + getLauncherInfo());
    }

    public void onStart() {
        Log.d("Launcher.Lifecycle", "onStart:" + getLauncherInfo());
    }

    public void onResume() {
        Log.d("Launcher.Lifecycle", "onResume:" + getLauncherInfo());
    }

    public void onPause() {
        Log.d("Launcher.Lifecycle", "onPause:" + getLauncherInfo());
    }

    public void onStop() {
        Log.d("Launcher.Lifecycle", "onStop:" + getLauncherInfo());
    }

    public void onDestroy() {
        Log.d("Launcher.Lifecycle", "onDestroy:" + getLauncherInfo());
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d("Launcher.Lifecycle", "onWindowFocusChanged:" + hasFocus + "," + getLauncherInfo());
    }

    public void showUserPresentAnimation() {
        Log.d("Launcher.Lifecycle", "showUserPresentAnimation:" + getLauncherInfo());
    }

    public void prepareUserPresentAnimation() {
        Log.d("Launcher.Lifecycle", "prepareUserPresentAnimation:" + getLauncherInfo());
    }

    /**
     * Produces "user,hash,focus": the calling process's user handle, the launcher's hashCode in
     * hex and its current window focus. This lets log lines from different launcher instances or
     * users be told apart.
     */
    private String getLauncherInfo() {
        return android.os.Process.myUserHandle() + "," + Integer.toHexString(mLauncher.hashCode()) + "," + mLauncher.isWindowFocus();
    }
}
