/*
 * Launcher state for when the assistant overlay is shown, built with the values 420 and 0 passed
 * to LauncherState. In overlap mode, or while the launcher's PA scroll blur is on, the workspace
 * and hotseat stay in place and the parent's search-bar properties apply. Otherwise the workspace
 * and hotseat shift by one full screen width, negated under RTL. Leaving the state turns off MIUI
 * widget edit mode.
 */
package com.miui.home.launcher.overlay.assistant;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.common.Utilities;

public class AssistantOverlayState extends LauncherState {
    public AssistantOverlayState() {
        super(420, 0);
    }

    public int getVisibleElements(BaseLauncher launcher) {
        return (AssistantDeviceAdapter.inOverlapMode(launcher) || launcher.getPAScrollBlur()) ? 1 : 0;
    }

    public float getWorkspaceTranslationX(BaseLauncher launcher) {
        float workSpaceTransByState = (float) DeviceConfigs.getScreenWidth();
        // For example, a screen width of 1080 gives 1080, or -1080 with an RTL layout; the value
        // is used only when neither overlap mode nor PA scroll blur applies.
        if (Utilities.isRtl(launcher.getResources())) {
            workSpaceTransByState = -workSpaceTransByState;
        }
        if (AssistantDeviceAdapter.inOverlapMode(launcher) || launcher.getPAScrollBlur()) {
            return 0.0f;
        }
        return workSpaceTransByState;
    }

    public float getHotSeatsTranslationX(BaseLauncher launcher) {
        float hotSeatsTransByState = (float) DeviceConfigs.getScreenWidth();
        if (Utilities.isRtl(launcher.getResources())) {
            hotSeatsTransByState = -hotSeatsTransByState;
        }
        if (AssistantDeviceAdapter.inOverlapMode(launcher) || launcher.getPAScrollBlur()) {
            return 0.0f;
        }
        return hotSeatsTransByState;
    }

    public float[] getSearchBarProperty(BaseLauncher launcher) {
        if (AssistantDeviceAdapter.inOverlapMode(launcher) || launcher.getPAScrollBlur()) {
            return super.getSearchBarProperty(launcher);
        }
        // Index 4 reuses the workspace translation, so it gets the same screen width and RTL sign.
        return new float[]{0.0f, 0.0f, 0.0f, 1.0f, getWorkspaceTranslationX(launcher), 1.0f};
    }

    public void onExitState(BaseLauncher launcher) {
        super.onExitState(launcher);
        // Widget edit mode is switched off on every exit from this state, whatever state comes
        // next.
        launcher.changeMIUIWidgetEditMode(false);
    }
}
