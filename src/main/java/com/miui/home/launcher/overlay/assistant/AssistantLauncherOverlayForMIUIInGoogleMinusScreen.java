/*
 * Assistant overlay variant that hands the overlay to the launcher through
 * setAssistantOverlayInstallOverlay and, unlike its parent, sends no scroll-blur request.
 */
package com.miui.home.launcher.overlay.assistant;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.overlay.LauncherOverlay;

public class AssistantLauncherOverlayForMIUIInGoogleMinusScreen extends AssistantLauncherOverlay {
    public AssistantLauncherOverlayForMIUIInGoogleMinusScreen(BaseLauncher baseLauncher) {
        super(baseLauncher);
    }

    public void setLauncherOverlay(LauncherOverlay launcherOverlay) {
        mLauncher.setAssistantOverlayInstallOverlay(launcherOverlay);
    }
}
