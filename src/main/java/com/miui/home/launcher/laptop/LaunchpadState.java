/*
 * Launcher state with no behavior of its own beyond passing 300 and 0 to LauncherState.
 */
package com.miui.home.launcher.laptop;

import com.miui.home.launcher.LauncherState;

public class LaunchpadState extends LauncherState {
    public LaunchpadState() {
        super(300, 0);
    }
}
