package com.miui.home.launcher.common;

import android.os.UserHandle;

/**
 * Constants shared by the launcher and the recents code.
 */
public class StaticCommon {
    /** The user id that stands for whichever user is in the foreground. */
    public static final int sUserHandleCurrentUserId = UserHandle.USER_CURRENT;
}
