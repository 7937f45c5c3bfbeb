package com.miui.home.dragdrop;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.miui.home.data.IItemInfo;

/**
 * Registry of drop targets and drag listeners that also starts drags; the int overload places a
 * target at a given index in the registry.
 */
public interface IDragController {
    void addDropTarget(int index, DropTarget target);
    void addDropTarget(DropTarget target);
    void removeDropTarget(DropTarget target);
    void addDragListener(DragListener listener);
    void removeDragListener(DragListener listener);

    boolean isDragging();

    /**
     * Starts a drag.
     *
     * @param v           The view that is being dragged
     * @param dragSource  An object representing where the drag originated
     */
    boolean startDrag(View v, boolean autoDrag, DragSource dragSource, int dragAction);

    /**
     * Starts a drag.
     *
     * @param image The drawable that is being dragged
     * @param dragInfo The data associated with the object that is being dragged
     * @param dragLocationX where the x of the object that is being dragged
     * @param dragLocationY where the y of the object that is being dragged
     * @param dragSource An object representing where the drag originated
     * @param dragAction The drag action
     */
    boolean startDrag(Drawable image, boolean autoDrag, IItemInfo dragInfo, int dragLocationX, int dragLocationY,
                      float initialDragViewScale, DragSource dragSource, int dragAction);

    /**
     * Lets a dragged view report its visible area, so drop positioning follows what the user sees
     * rather than the raw view bounds.
     */
    interface VisualizeCalibration {
        void getVisionRect(Rect outRect);
        void getVisionCenter(int[] centers);
        void getVisionOffset(int[] offsets);
    }

    /**
     * Returns the object for the drag in progress.
     */
    IDragObject getCurrentDragObject();
}
