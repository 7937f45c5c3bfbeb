/*
 * Shows a frame over a widget that the user drags to resize, and turns the frame's final size into
 * a new cell span. snapToWidget sizes and places the frame over the widget in drag-layer
 * coordinates. beginResizeIfPointInRegion records the touched edges and the starting bounds.
 * visualizeResizeForDelta then moves those edges relative to the starting bounds. onTouchUp
 * commits the rounded span if the cells are free, then snaps back to the widget. The static
 * helpers turn a span into dp sizes for the widget host and read the extremes of such size lists.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SizeF;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.model.api.ItemInfo;

import java.util.ArrayList;

/**
 * The frame drawn around a widget while it is being resized: dragging an edge resizes the frame,
 * and letting go gives the widget the span of cells the frame covers.
 */
public class AppWidgetResizeFrame extends FrameLayout {
    /**
     * The edges are bit flags, so a press near a corner sets two of them and both edges move
     * together.
     */
    private static final int EDGE_LEFT = 1;
    private static final int EDGE_TOP = 2;
    private static final int EDGE_RIGHT = 4;
    private static final int EDGE_BOTTOM = 8;

    private final LauncherWidgetView mWidgetView;
    private final CellLayout mCellLayout;
    private final DragLayer mDragLayer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchTargetWidth;
    private final Rect mStartBounds = new Rect();
    /**
     * Set by beginResizeIfPointInRegion and cleared on touch up; visualizeResizeForDelta moves
     * only the edges flagged here.
     */
    private int mActiveEdges;

    public AppWidgetResizeFrame(Context context, LauncherWidgetView widgetView, CellLayout cellLayout, DragLayer dragLayer) {
        super(context);
        mWidgetView = widgetView;
        mCellLayout = cellLayout;
        mDragLayer = dragLayer;
        // The touch band along each edge is 24dp wide, converted to pixels with the display
        // density.
        mTouchTargetWidth = (int) (24 * context.getResources().getDisplayMetrics().density);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFFFFFFFF);
        // Without this FrameLayout skips onDraw, and the outline would never be drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
    }

    /** Places the frame over the widget. */
    public void snapToWidget(boolean animate) {
        int[] widgetLoc = new int[2];
        int[] layerLoc = new int[2];
        mWidgetView.getLocationInWindow(widgetLoc);
        mDragLayer.getLocationInWindow(layerLoc);
        // Both locations are window coordinates, so their difference places the frame relative to
        // the drag layer it is positioned in.
        int left = widgetLoc[0] - layerLoc[0];
        int top = widgetLoc[1] - layerLoc[1];
        ViewGroup.LayoutParams lp = getLayoutParams();
        // The first snap creates layout params; visualizeResizeForDelta relies on them already
        // being set.
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(mWidgetView.getWidth(), mWidgetView.getHeight());
        }
        lp.width = mWidgetView.getWidth();
        lp.height = mWidgetView.getHeight();
        setLayoutParams(lp);
        if (animate) {
            animate().x(left).y(top).setDuration(150).start();
        } else {
            setX(left);
            setY(top);
        }
    }

    /** Starts a resize when the point (in this frame) is on an edge; true when it is. */
    public boolean beginResizeIfPointInRegion(int x, int y) {
        mActiveEdges = 0;
        if (x < mTouchTargetWidth) {
            mActiveEdges |= EDGE_LEFT;
        }
        // On a frame narrower than two touch bands, one point can set both LEFT and RIGHT; for
        // example width 40 and band 24 at x = 20.
        if (x > getWidth() - mTouchTargetWidth) {
            mActiveEdges |= EDGE_RIGHT;
        }
        if (y < mTouchTargetWidth) {
            mActiveEdges |= EDGE_TOP;
        }
        if (y > getHeight() - mTouchTargetWidth) {
            mActiveEdges |= EDGE_BOTTOM;
        }
        // Later deltas are applied to this snapshot, so each delta is the total pointer travel
        // since the press.
        mStartBounds.set((int) getX(), (int) getY(), (int) getX() + getWidth(), (int) getY() + getHeight());
        return mActiveEdges != 0;
    }

    /** Moves the dragged edges by the pointer's travel, keeping at least one cell. */
    public void visualizeResizeForDelta(int deltaX, int deltaY) {
        Rect bounds = new Rect(mStartBounds);
        int minWidth = Math.max(1, mCellLayout.getCellWidth());
        int minHeight = Math.max(1, mCellLayout.getCellHeight());
        if ((mActiveEdges & EDGE_LEFT) != 0) {
            // The left edge stops one cell short of the right. For example, with bounds 0..300,
            // cell width 100 and deltaX 250, left = min(250, 200) = 200.
            bounds.left = Math.min(bounds.left + deltaX, bounds.right - minWidth);
        }
        if ((mActiveEdges & EDGE_RIGHT) != 0) {
            bounds.right = Math.max(bounds.right + deltaX, bounds.left + minWidth);
        }
        if ((mActiveEdges & EDGE_TOP) != 0) {
            bounds.top = Math.min(bounds.top + deltaY, bounds.bottom - minHeight);
        }
        if ((mActiveEdges & EDGE_BOTTOM) != 0) {
            bounds.bottom = Math.max(bounds.bottom + deltaY, bounds.top + minHeight);
        }
        setX(bounds.left);
        setY(bounds.top);
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = bounds.width();
        lp.height = bounds.height();
        setLayoutParams(lp);
    }

    public void onTouchUp() {
        commitResize();
        mActiveEdges = 0;
        // Posted rather than run now, so the snap reads the widget's size on a later turn of the
        // message queue, after commitResize's requestLayout.
        post(() -> snapToWidget(true));
    }

    /** Gives the widget the span of cells the frame now covers, if that area is free, and stores it. */
    public void commitResize() {
        if (!(mWidgetView.getLayoutParams() instanceof CellLayout.LayoutParams)) {
            return;
        }
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) mWidgetView.getLayoutParams();
        int cellWidth = Math.max(1, mCellLayout.getCellWidth());
        int cellHeight = Math.max(1, mCellLayout.getCellHeight());
        // The span rounds to the nearest cell count: 250px over 100px cells gives 3, and 240px
        // gives 2, never below 1.
        int spanX = Math.max(1, Math.round(getWidth() / (float) cellWidth));
        int spanY = Math.max(1, Math.round(getHeight() / (float) cellHeight));
        // An unchanged span skips both the occupancy check and the database write.
        if (spanX == lp.cellHSpan && spanY == lp.cellVSpan) {
            return;
        }
        // The flag is raised only around the occupancy query and lowered right after it.
        lp.isBackground = true;
        boolean free = !mCellLayout.isCellOccupied(lp.cellX, lp.cellY, spanX, spanY);
        lp.isBackground = false;
        if (!free) {
            return;
        }
        // cellX and cellY stay as they are, so the new span always extends from the widget's
        // original top-left cell, whichever edge was dragged.
        lp.cellHSpan = spanX;
        lp.cellVSpan = spanY;
        if (mWidgetView.getTag() instanceof ItemInfo) {
            Launcher.getLauncher(this).getModel().resizeItemInDatabase(getContext(), (ItemInfo) mWidgetView.getTag(),
                    lp.cellX, lp.cellY, spanX, spanY);
        }
        mCellLayout.requestLayout();
    }

    /** Tells the widget, through its options, the sizes it takes at the span. */
    public static void updateWidgetSizeRanges(LauncherWidgetView widgetView, Context context, int spanX, int spanY) {
        // A null widget, or one without a host view, is left as it is.
        android.appwidget.AppWidgetHostView hostView = widgetView == null ? null : widgetView.getHostView();
        if (hostView != null) {
            hostView.updateAppWidgetSize(new android.os.Bundle(), getWidgetSizes(context, spanX, spanY, false));
        }
    }

    /** The sizes, in dp, a widget of the span takes in portrait and in landscape. */
    public static ArrayList<SizeF> getWidgetSizes(Context context, int spanX, int spanY, boolean isMiuiWidget) {
        float density = context.getResources().getDisplayMetrics().density;
        // Pixel cell sizes become dp. For example, span 2 with 200px cells at density 2.5 gives
        // 160dp.
        float width = spanX * DeviceConfigs.getCellWidth() / density;
        float height = spanY * DeviceConfigs.getCellHeight() / density;
        ArrayList<SizeF> sizes = new ArrayList<>();
        sizes.add(new SizeF(width, height));
        // The swapped pair gives the size in the other orientation.
        sizes.add(new SizeF(height, width));
        return sizes;
    }

    /** The smallest and largest of the sizes, as (min width, min height, max width, max height). */
    public static Rect getMinMaxSizes(ArrayList<SizeF> sizes, Rect outRect) {
        Rect result = outRect == null ? new Rect() : outRect;
        if (sizes.isEmpty()) {
            // An empty list yields an all-zero rect.
            result.set(0, 0, 0, 0);
            return result;
        }
        float minWidth = Float.MAX_VALUE;
        float minHeight = Float.MAX_VALUE;
        // Maxima start at 0, which assumes sizes are never negative.
        float maxWidth = 0;
        float maxHeight = 0;
        for (SizeF size : sizes) {
            minWidth = Math.min(minWidth, size.getWidth());
            minHeight = Math.min(minHeight, size.getHeight());
            maxWidth = Math.max(maxWidth, size.getWidth());
            maxHeight = Math.max(maxHeight, size.getHeight());
        }
        // The float sizes are truncated, so 160.8dp becomes 160.
        result.set((int) minWidth, (int) minHeight, (int) maxWidth, (int) maxHeight);
        return result;
    }
}
