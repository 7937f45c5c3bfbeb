/*
 * Reacts to entering or leaving a small window by clearing the recorded top activity and, unless
 * the freeform action is 2 or there is no launcher, the launcher's remote animation provider.
 */
package com.miui.home.launcher;

import com.miui.home.recents.ActivityObserverLauncherImpl;
import com.miui.home.smallwindow.SmallWindowStateHelper;

class SmallWindowStateCallbackForLauncher implements SmallWindowStateHelper.SmallWindowStateCallback  {

    @Override
    public void onEnterOrExitSmallWindow(boolean enter) {
        BaseLauncher launcher = Application.getLauncher();

        ActivityObserverLauncherImpl.getInstance().clearTopActivity();

        if (SmallWindowStateHelper.getInstance().getFreeformAction() != 2 && launcher != null) {
            launcher.clearRemoteAnimationProvider();
        }
    }
}
