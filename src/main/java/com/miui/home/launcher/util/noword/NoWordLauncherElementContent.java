/*
 * Default hooks giving the no-word mode flag from Utilities and the title container view id.
 */
package com.miui.home.launcher.util.noword;

import com.miui.home.R;
import com.miui.home.launcher.common.Utilities;

public interface NoWordLauncherElementContent {
    default boolean isNoWordModel() {
        return Utilities.isNoWordModel();
    }

    default int titleViewContainerId() {
        return R.id.icon_title_container;
    }
}
