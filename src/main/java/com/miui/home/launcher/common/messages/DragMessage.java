/*
 * Carries whether dragging is in progress, fixed at construction and read through isDragging.
 */
package com.miui.home.launcher.common.messages;

public class DragMessage {
    private boolean mIsDragging;

    public DragMessage(boolean isDragging) {
        mIsDragging = isDragging;
    }

    public boolean isDragging() {
        return mIsDragging;
    }
}
