/*
 * Origin of a drag, told of drop-backs and completion; by default it is not an all-apps container
 * view.
 */
package com.miui.home.dragdrop;

public interface DragSource {
    void onDropBack(IDragObject dragObject);
    long getContainerId();
    void onDragCompleted(DropTarget cellLayout, IDragObject dragObject);

    default boolean isAllAppsContainerView() {
        return false;
    }
}
