/*
 * Forwards the folder-picker enter and exit blur requests to BlurUtils, using the launcher current
 * at the time of each call; when no launcher exists, it logs a warning and does nothing.
 */
package com.miui.home.launcher.common;

import android.util.Log;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.temp_business_api.IBlurHelper;

public class BlurHelper implements IBlurHelper {

    @Override
    public void fastBlurWhenEnterFolderPicker(float progress, boolean anim, int duration) {
        // The launcher is looked up on every call rather than kept in a field, so each request
        // uses the current instance.
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null) {
            BlurUtils.fastBlurWhenEnterFolderPicker(launcher, progress, anim, duration);
        } else {
            Log.w("BlurHelper", "launcher is null during calling fastBlurWhenEnterFolderPicker");
        }
    }

    @Override
    public void fastBlurWhenExitFolderPicker(float progress, boolean anim, int duration) {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null) {
            BlurUtils.fastBlurWhenExitFolderPicker(launcher, progress, anim, duration);
        } else {
            Log.w("BlurHelper", "launcher is null during calling fastBlurWhenExitFolderPicker");
        }
    }
}
