package com.miui.home.dragdrop;

import android.graphics.Rect;
import android.view.ViewGroup;

public interface IDragLayer {
    // Set the clip rect of drag layer when dragging something
    void setClipForDragging(Rect dragClipRect);

    /**
     * Assumes the implementer is itself a ViewGroup; any other implementer fails here with a
     * ClassCastException.
     */
    default ViewGroup getView() {
        return (ViewGroup) this;
    }
}
