/*
 * Gives implementers a default no-word-mode check that asks the shared IStateCenter instance.
 */
package com.miui.home.noword;

import com.miui.home.state.api.IStateCenter;

public interface NoWordLauncherElementContent {
    default boolean isNoWordModel() {
        return IStateCenter.Companion.getInstance().isNoWordModel();
    }
}
