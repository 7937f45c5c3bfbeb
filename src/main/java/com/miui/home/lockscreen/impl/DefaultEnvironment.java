package com.miui.home.lockscreen.impl;

import com.miui.home.util.LockerPaths;

/**
 * The lock screen's environment on the device: the applied lock style's folder on storage.
 */
public class DefaultEnvironment {

    public String getRootPath() {
        return LockerPaths.getLockStyleTargetDir();
    }
}
