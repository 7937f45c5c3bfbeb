/*
 * Picks once per process which regional controller callers receive: the Global one when the
 * international build flag is set, otherwise the CN one. The choice is made when the holder class
 * first initializes.
 */
package com.miui.home.launcher.newInstallIndicator;

import com.miui.home.launcher.newInstallIndicator.CN.CNNewInstallIndicatorController;
import com.miui.home.launcher.newInstallIndicator.Global.GlobalNewInstallIndicatorController;

import miui.os.Build;

public class NewInstallIndicatorControllerInstance {
    public static NewInstallIndicatorController getController() {
        return NewInstallIndicatorControllerInstance.NewInstallIndicatorControllerInternal.INSTANCE;
    }

    private static class NewInstallIndicatorControllerInternal {
        /**
         * Both branches return the subclasses' own single instances, so this and their
         * getController methods return the same object.
         */
        private static final NewInstallIndicatorController INSTANCE =
                Build.IS_INTERNATIONAL_BUILD ?
                        GlobalNewInstallIndicatorController.getController() :
                        CNNewInstallIndicatorController.getController();
    }
}
