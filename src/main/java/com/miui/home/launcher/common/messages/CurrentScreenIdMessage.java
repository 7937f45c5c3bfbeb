/*
 * Holds one long screen id, stored privately when the object is constructed.
 */
package com.miui.home.launcher.common.messages;

public class CurrentScreenIdMessage {
    private long mCurrentScreenId;

    public CurrentScreenIdMessage(long screenId) {
        mCurrentScreenId = screenId;
    }
}
