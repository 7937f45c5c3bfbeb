/*
 * True only when this process's user id is not the system user's and matches the second-space id.
 */
package com.miui.home.isolate.xspace;

import com.miui.launcher.utils.LauncherUtils;

import miui.os.UserHandle;

/**
 * 分身空间工具类
 */
public class XSpaceUtils {

    public static boolean isInSecondSpace() {
        return miui.os.UserHandle.myUserId() != LauncherUtils.getUserSystemId() &&
            miui.os.UserHandle.myUserId() == LauncherUtils.getSecondSpaceId();
    }
}
