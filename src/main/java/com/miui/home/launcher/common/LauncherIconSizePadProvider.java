/*
 * Pad icon scale: the no-word default scale when that mode is available and on, else 1; the stored
 * scale is ignored.
 */
package com.miui.home.launcher.common;

import com.miui.home.launcher.util.noword.NoWordSettingHelperKt;

public class LauncherIconSizePadProvider extends LauncherIconSizeProvider{
    @Override
    public float getScale() {
        return NoWordSettingHelperKt.isNoWordAvailable() && Utilities.isNoWordModel() ? NoWordSettingHelperKt.getNoWordIconDefaultScale() : 1f;
    }
}
