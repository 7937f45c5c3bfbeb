/*
 * Builds the handlers that apply each launcher state. The workspace transition animation is
 * wrapped in an adapter, and the launcher's all apps, feed, assistant and search overlay
 * controllers follow it in one array.
 */
package com.miui.home.launcher.touch;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.LauncherStateManager;
import com.miui.home.launcher.WorkspaceStateTransitionAnimation;
import com.miui.home.launcher.anim.AnimatorSetBuilder;

/**
 * Builds the parts of the launcher UI that follow launcher state changes.
 */
public class UiFactory {

    /** The workspace, all apps and overlay transition controllers, in the order they are told. */
    public static LauncherStateManager.StateHandler[] getStateHandler(BaseLauncher launcher) {
        // The cast means the launcher passed in must be a Launcher; any other BaseLauncher fails
        // here with a ClassCastException.
        WorkspaceStateTransitionAnimation workspace =
                new WorkspaceStateTransitionAnimation((Launcher) launcher, launcher.getWorkspace());
        // The workspace animation takes no below state, so this adapter drops belowState in both
        // calls and forwards everything else unchanged.
        LauncherStateManager.StateHandler workspaceHandler = new LauncherStateManager.StateHandler() {
            @Override
            public void setState(LauncherState state, LauncherState belowState) {
                workspace.setState(state);
            }

            @Override
            public void setStateWithAnimation(LauncherState state, LauncherState belowState,
                    AnimatorSetBuilder builder, LauncherStateManager.AnimationConfig config) {
                workspace.setStateWithAnimation(state, builder, config);
            }
        };
        return new LauncherStateManager.StateHandler[] {
                workspaceHandler,
                launcher.getAllAppsController(),
                launcher.getFeedOverlayController(),
                launcher.getAssistantOverlayController(),
                launcher.getSearchOverlayController()
        };
    }
}
