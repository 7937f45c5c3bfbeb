/*
 * Plain data about how a task snapshot was taken, with no logic of its own. Its toString leaves
 * out systemUiVisibility, appearance and the invalid flag.
 */
package com.android.systemui.shared.recents.model;

import android.graphics.Rect;

/** How a task snapshot was taken: its size, orientation, insets and window mode. */
public class TaskThumbnailInfo {
    public int taskWidth;
    public int taskHeight;
    public int screenOrientation;
    public Rect insets = new Rect();
    public int systemUiVisibility;
    public int appearance;
    public int mWindowMod;
    /**
     * Defaults to 1.0, meaning no scaling unless a caller sets it.
     */
    public float scale = 1.0f;
    public boolean isSnapshotInvalidate;

    @Override
    public String toString() {
        return "TaskThumbnailInfo{" + taskWidth + "x" + taskHeight + " orientation=" + screenOrientation
                + " insets=" + insets + " scale=" + scale + " windowMode=" + mWindowMod + "}";
    }
}
