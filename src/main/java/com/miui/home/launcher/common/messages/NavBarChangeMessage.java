/*
 * Holds one show flag, stored privately at construction.
 */
package com.miui.home.launcher.common.messages;

public class NavBarChangeMessage {
    private boolean show;

    public NavBarChangeMessage(boolean isShow) {
        show = isShow;
    }
}
