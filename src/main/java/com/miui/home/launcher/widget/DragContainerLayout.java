/*
 * Lets drag code limit where this FrameLayout's children draw. setDragDrawClipRect stores a
 * rectangle and invalidates, and each dispatchDraw then intersects the canvas clip with it before
 * the children draw. A null rectangle turns clipping off.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.miui.home.dragdrop.IDragViewContainer;

public class DragContainerLayout extends FrameLayout implements IDragViewContainer {
    private Rect mClipRect = null;

    public DragContainerLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void setDragDrawClipRect(Rect rect) {
        // The caller's Rect is kept by reference, so changes it makes afterwards show up at the
        // next draw.
        this.mClipRect = rect;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Rect rect;
        Log.d("DragContainerLayout", "dispatch draw with clip rect: " + mClipRect);
        if (!(mClipRect == null || (rect = this.mClipRect) == null)) {
            canvas.clipRect(rect, Region.Op.INTERSECT);
        }
        super.dispatchDraw(canvas);
    }
}
