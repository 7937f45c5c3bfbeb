/*
 * Defines the contract for the animation shown when the user unlocks the device. It also picks the
 * concrete implementation. A subclass receives the launcher and implements the prepare, show, stop
 * and reset steps. The static factories pick a subclass from launcher and device-type checks.
 */
package com.miui.home.launcher.compat;

import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.launcher.BaseLauncher;

public abstract class UserPresentAnimationCompat {
    protected BaseLauncher mLauncher;

    public UserPresentAnimationCompat(BaseLauncher launcher) {
        mLauncher = launcher;
    }

    public abstract boolean shouldShowAnimation();

    public abstract boolean isPreparedAnimation();

    public abstract boolean isShowingAnimation();

    public abstract void showAnimation();

    public abstract void stopAnimation();

    public abstract void prepareAnimation();

    public abstract void resetAnimation();

    public abstract void resetAnimationViewLayerType();

    public abstract void checkMissingIcon();

    /**
     * The alpha-animation check comes first, so it wins over the device type. Only when the
     * launcher declines the alpha animation does the choice fall to the fold or phone variant.
     */
    public static UserPresentAnimationCompat createUserPresentAnimation(BaseLauncher launcher) {
        if (launcher.shouldShowAlphaAnimation()) {
            return new UserPresentAlphaAnimation(launcher);
        }
        if (DeviceTypeUtils.isFoldDevice()) {
            return new UserPresentAnimationCompatFold(launcher);
        } else {
            return new UserPresentAnimationCompatPhone(launcher);
        }
    }

    /**
     * The loading animation has no alpha branch. Fold devices get the fold subclass, and
     * everything else gets the base loading animation.
     */
    public static UserPresentLoadingAnimation createLoadingAnimation(BaseLauncher launcher) {
        if (DeviceTypeUtils.isFoldDevice()) {
            return new UserPresentLoadingAnimationFold(launcher);
        } else {
            return new UserPresentLoadingAnimation(launcher);
        }
    }
}
