/*
 * Callback pair told when a drag starts, with its sources, and when it ends.
 */
package com.miui.home.dragdrop;

public interface DragListener {
    void onDragStart(DragSource[] dragSources, IDragObject dragObject);
    void onDragEnd(IDragObject dragObject);
}
