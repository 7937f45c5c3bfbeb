/*
 * Carries one flag telling whether a dropped item should start split mode.
 */
package com.miui.home.launcher.common.messages;

public class DropItemToStartSplitMessage {
    private final boolean mIsDropToStartSplit;

    public DropItemToStartSplitMessage(boolean isDropToStartSplit) {
        mIsDropToStartSplit = isDropToStartSplit;
    }
}
