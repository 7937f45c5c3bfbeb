/*
 * Fold variant that replaces both the prepare and show steps with a current-screen call followed
 * by a next-screen call, in that order.
 */
package com.miui.home.launcher.compat;

import com.miui.home.launcher.BaseLauncher;

public class UserPresentLoadingAnimationFold extends UserPresentLoadingAnimation {

    public UserPresentLoadingAnimationFold(BaseLauncher launcher) {
        super(launcher);
    }

    @Override
    public void prepareAnimation() {
        prepareCurrentScreen();
        prepareNextScreen();
    }

    @Override
    public void showAnimation() {
        showCurrentScreen();
        showNextScreen();
    }
}
