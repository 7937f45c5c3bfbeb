/*
 * Pairs a ShortcutInfo with a start and an end container value, fixed at construction and read
 * only through getters.
 */
package com.miui.home.launcher.common.messages;

import com.miui.home.launcher.ShortcutInfo;

public class ChangeContainerOnDropMessage {
    private ShortcutInfo info;
    private long startContainer;
    private long endContainer;

    /**
     * Arguments come as start, end, info, which differs from the field order; passing the two
     * longs swapped reverses the reported move.
     */
    public ChangeContainerOnDropMessage(long start, long end, ShortcutInfo info) {
        startContainer = start;
        this.info = info;
        endContainer = end;
    }

    public long getStartContainer() {
        return startContainer;
    }

    public long getEndContainer() {
        return endContainer;
    }

    public ShortcutInfo getShortCutInfo() {
        return info;
    }
}
