/*
 * Wraps one full-size CellLayout and turns drag events into feedback and drops on it. onDragEnter
 * shows the grid's cell background, onDragOver moves it to the cell under the pointer, and
 * onDragExit or onDropStart hides it again. onDrop adds the view at that cell unless the area is
 * occupied. Drag points are moved from the drag layer's frame into the grid's frame before the
 * grid resolves a cell. The edit-mode hooks place the scale pivot at mid-width and at a device-set
 * fraction of the height, and reset the scale to 1 when editing ends.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.dragdrop.IDragObject;

/**
 * One page of the workspace: holds the screen's CellLayout and scales about its edit-mode pivot
 * when the workspace enters or leaves editing.
 */
public class CellScreen extends FrameLayout {
    /**
     * Created in the constructor and final, so the reference from getCellLayout stays valid for
     * this screen's whole life.
     */
    private final CellLayout mCellLayout;

    public CellScreen(Context context) {
        this(context, null);
    }

    public CellScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCellLayout = new CellLayout(context);
        // MATCH_PARENT on both axes makes the grid fill this screen, so the screen's size is the
        // grid's size.
        addView(mCellLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public CellLayout getCellLayout() {
        return mCellLayout;
    }

    /** The fraction of the screen height about which a screen scales in edit mode. */
    public static float getEditimgAnimPivotyRatio() {
        return DeviceConfigs.getEditingAnimPivotyRatio();
    }

    public float getEditModePivotX() {
        // Example: a 1080 px wide screen scales about x = 540.
        return getWidth() / 2.0f;
    }

    public float getEditModePivotY() {
        // Example: a 2400 px tall screen with a ratio of 0.4 scales about y = 960.
        return getHeight() * getEditimgAnimPivotyRatio();
    }

    /** On a fold device's two-screen page the pivot sits on the shared inner edge. */
    public float getFoldEditModePivotX() {
        ViewGroup parent = (ViewGroup) getParent();
        // A screen not yet attached falls back to the centered pivot.
        if (parent == null) {
            return getEditModePivotX();
        }
        // Pages pair up by index in the parent: an even index puts the pivot on this screen's
        // right edge (getWidth()), an odd index on its left edge (0).
        int index = parent.indexOfChild(this);
        return index % 2 == 0 ? getWidth() : 0;
    }

    public void onNormalEditAnimationStart() {
        setPivotX(getEditModePivotX());
        setPivotY(getEditModePivotY());
    }

    public void onNormalEditAnimationEnterEnd() {
        // The pivot is set again when entering ends, so a size change during the animation still
        // leaves it at the current center.
        setPivotX(getEditModePivotX());
        setPivotY(getEditModePivotY());
    }

    public void onNormalEditAnimationExitEnd() {
        // Only the scale is reset; the pivot stays where edit mode put it.
        setScaleX(1.0f);
        setScaleY(1.0f);
    }

    public void onDragEnter(IDragObject dragObject) {
        mCellLayout.getCellBackground().setVisibility(View.VISIBLE);
    }

    /** The cell under the drag, whose position is in the launcher's drag layer. */
    private int[] getCellUnder(IDragObject dragObject) {
        int[] layer = new int[2];
        int[] grid = new int[2];
        // Both origins are taken in window coordinates, so adding the layer origin and subtracting
        // the grid origin turns a drag-layer point into a grid point. Example: layer at (0, 0),
        // grid at (40, 200) and drag at (300, 500) give (260, 300).
        BaseLauncher.getLauncher(this).getDragLayer().getLocationInWindow(layer);
        mCellLayout.getLocationInWindow(grid);
        int[] cell = new int[2];
        mCellLayout.pointToCell(dragObject.getX() + layer[0] - grid[0], dragObject.getY() + layer[1] - grid[1], cell);
        return cell;
    }

    public void onDragOver(IDragObject dragObject) {
        int[] cell = getCellUnder(dragObject);
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) mCellLayout.getCellBackground().getLayoutParams();
        // A layout is requested only when the cell changed or the background was last hidden, so
        // moving inside one cell doesn't relayout on every event.
        if (lp.cellX != cell[0] || lp.cellY != cell[1] || lp.isBackground) {
            // isBackground is cleared here and set again by hideCellBackground, so it records
            // whether the background was last hidden.
            lp.isBackground = false;
            lp.cellX = cell[0];
            lp.cellY = cell[1];
            mCellLayout.requestLayout();
        }
    }

    public void onDragExit(IDragObject dragObject) {
        hideCellBackground();
    }

    public void onDropStart(IDragObject dragObject) {
        hideCellBackground();
    }

    /** Places the dropped view at the cell under the drop when that area is free. */
    public boolean onDrop(IDragObject dragObject, View view) {
        int[] cell = getCellUnder(dragObject);
        // Items that are not ItemInfo take a single cell.
        int spanX = 1;
        int spanY = 1;
        if (dragObject.getDragInfo() instanceof com.miui.home.model.api.ItemInfo) {
            com.miui.home.model.api.ItemInfo info = (com.miui.home.model.api.ItemInfo) dragObject.getDragInfo();
            spanX = info.spanX;
            spanY = info.spanY;
        }
        // An occupied target refuses the drop and leaves the view in its old parent.
        if (mCellLayout.isCellOccupied(cell[0], cell[1], spanX, spanY)) {
            return false;
        }
        // addView throws for a child that still has a parent, so the view must leave its old
        // parent first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mCellLayout.addView(view, new CellLayout.LayoutParams(cell[0], cell[1], spanX, spanY));
        return true;
    }

    private void hideCellBackground() {
        View background = mCellLayout.getCellBackground();
        background.setVisibility(View.GONE);
        ((CellLayout.LayoutParams) background.getLayoutParams()).isBackground = true;
    }

    public void onScreenOrientationChanged() {
        updateLayout();
    }

    public void updateLayout() {
        mCellLayout.requestLayout();
    }
}
