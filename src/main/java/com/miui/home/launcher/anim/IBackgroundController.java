/*
 * Supplies a BackgroundAnimController to callers through one getter.
 */
package com.miui.home.launcher.anim;

public interface IBackgroundController {
    BackgroundAnimController getBackgroundAnimController();
}
