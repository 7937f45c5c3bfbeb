/*
 * Describes one drag in progress, which may carry several items. getDragInfo and getDragView come
 * in plain and indexed forms, and nextDragView, isFirstObject, isLastObject, getDraggingSize and
 * getRemainedDraggingSize let a caller step through the items and see where it stands. It also
 * exposes the pointer position, offsets and center coordinates, the drag and drop actions and
 * whether the drop succeeded. Accessibility announcements, no-space toasts and drop-animation
 * listeners hang off the same object, so every party in the drag talks through it.
 */
package com.miui.home.dragdrop;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.miui.home.data.IItemInfo;

public interface IDragObject {
    DragSource getDragSource();

    int getDragAction();

    void setDropAction(int dropAction);

    int getDropAction();

    boolean isDroped();

    void setRemoveDragViewsAtLast(boolean removeDragViewsAtLast);

    void invalidateDragView();

    boolean isDragingOneObjectWhichOccupiedCellMoreThan1X1();

    boolean nextDragView(boolean canSkipIconManager);

    boolean isFirstObject();

    boolean isLastObject();

    IItemInfo getDragInfo();

    IItemInfo getDragInfo(int index);

    IDragView getDragView();

    IDragView getDragView(int index);

    void getVisionRect(Rect rect);

    int[] getVisionCenterPosition();

    boolean isAllDropedSuccess();

    boolean isMultiDrag();

    int getDraggingSize();

    int getRemainedDraggingSize();

    boolean canShowShortcutMenu();

    int getDragVisualizeOffsetY();

    boolean isAutoDraged();

    void setX(int x);

    void setY(int y);

    int getX();

    int getY();

    int getXOffset();

    int getYOffset();

    int[] getCenterPosition();

    int getXFromCenter(int x);

    int getYFromCenter(int y);

    void showNoSpaceToast(boolean isFolderFull);

    void setOnDropAnnounce(String dropDescription);

    void announce(CharSequence characterSequence);

    void announce(int resId);

    void cancelAnnounce();

    void setIgnoreSearchLayoutTranY();

    boolean isIgnoreSearchLayoutTranY();

    void addDragAnimationListener(DropAnimationListener dropAnimationListener);

    void removeDragAnimationListener(DropAnimationListener dragAnimationListener);

    Bitmap getOutline();
}
