/*
 * Pairs an Android UserHandle with whether quiet mode is enabled for it, both stored privately at
 * construction.
 */
package com.miui.home.launcher.common.messages;

import android.os.UserHandle;

public class UserQuietModeChangeMessage {
    private UserHandle mUser;
    private boolean mQuietModeEnabled;

    public UserQuietModeChangeMessage(UserHandle user, boolean quietModeEnabled) {
        mUser = user;
        mQuietModeEnabled = quietModeEnabled;
    }
}
