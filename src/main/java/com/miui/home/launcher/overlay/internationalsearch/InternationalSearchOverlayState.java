/*
 * Defines the launcher state used while the international search overlay is open; it is entered
 * without its own animation and, once reached, refreshes the launcher's back-gesture status.
 */
package com.miui.home.launcher.overlay.internationalsearch;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;

public class InternationalSearchOverlayState extends LauncherState {

    public InternationalSearchOverlayState() {
        super(420, 0);
    }

    @Override
    public int getVisibleElements(BaseLauncher launcher) {
        return 1;
    }

    @Override
    public float getWorkspaceAlpha(BaseLauncher launcher) {
        return 1;
    }

    @Override
    public float getHotseatAlpha(BaseLauncher launcher) {
        return 1;
    }

    @Override
    public boolean needAnimation() {
        return false;
    }

    @Override
    public void onStateTransitionEnd(BaseLauncher launcher) {
        super.onStateTransitionEnd(launcher);

        // Runs after the base transition-end handling so the back gesture reflects the state just
        // entered.
        launcher.notifyBackGestureStatus();
    }
}
