/*
 * Item hooks for animating to a target and for drag view removal.
 */
package com.miui.home.dragdrop;

public interface IItemDragAnim {
    void onAnimateToTarget();
    void onDragViewRemove();
}
