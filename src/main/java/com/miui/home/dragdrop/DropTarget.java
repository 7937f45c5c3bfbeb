package com.miui.home.dragdrop;

import android.view.View;

/**
 * A place that dragged items can be dropped on: told when a drag enters, moves over and leaves
 * it, asked whether it takes the item, and handed the drop.
 */
public interface DropTarget {
    /**
     * Says what a drop on this target does, for accessibility announcements.
     */
    interface OnDropAnnounce {
        String getDropAnnounceForAccessibility(IDragObject dragObject);
    }

    boolean isDropEnabled();

    boolean acceptDrop(IDragObject dragObject);

    /** Handles the drop; false when nothing was done with the item. */
    boolean onDrop(IDragObject dragObject);

    void onDropStart(IDragObject dragObject);

    void onDropCompleted();

    void onDragEnter(IDragObject dragObject);

    void onDragOver(IDragObject dragObject);

    void onDragExit(IDragObject dragObject);

    /** Another target that takes the drop in place of this one, or null. */
    DropTarget getDropTargetDelegate(IDragObject dragObject);

    /** The view whose bounds decide whether the drag is over this target. */
    View getHitView();

    OnDropAnnounce getOnDropAnnounce();
}
