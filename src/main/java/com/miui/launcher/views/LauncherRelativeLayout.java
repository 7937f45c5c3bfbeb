/*
 * Relative layout that routes frame assignment through overridable hooks: setFrame passes the
 * bounds through correctFrame, reports them to onSetFrame, then applies them unless
 * overrideSetFrame sends the call to doSetFrame.
 */
package com.miui.launcher.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class LauncherRelativeLayout extends RelativeLayout {
    protected Context mContext;

    public LauncherRelativeLayout(Context context) {
        super(context);
        this.mContext = context;
    }

    public LauncherRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public LauncherRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    /**
     * Applies bounds straight through the base class and skips correctFrame and onSetFrame, so a
     * subclass can reach the real frame without re-entering setFrame.
     */
    public boolean superSetFrame(int left, int top, int right, int bottom){
       return super.setFrame(left, top, right, bottom);
    }

    public boolean doSetFrame(int left, int top, int right, int bottom) {
        return setFrame(left, top, right, bottom);
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // The corrected rectangle, not the raw arguments, is what onSetFrame sees and what the
        // base class receives; by default it equals the input.
        Rect rect = correctFrame(left, top, right, bottom);
        onSetFrame(rect.left, rect.top, rect.right, rect.bottom);
        // Subclasses that enable overrideSetFrame are expected to supply their own doSetFrame.
        if (overrideSetFrame()) {
            return doSetFrame(left, top, right, bottom);
        }
        return super.setFrame(rect.left, rect.top, rect.right, rect.bottom);
    }

    protected Rect correctFrame(int left, int top, int right, int bottom) {
        return new Rect(left, top, right, bottom);
    }

    protected void onSetFrame(int left, int top, int right, int bottom) {
    }

    protected boolean overrideSetFrame() {
        return false;
    }

    @Override
    protected boolean isTransformedTouchPointInView(float x, float y, View child, PointF outLocalPoint) {
        return needTransformedTouchPointInView(x, y, child, outLocalPoint);
    }

    /**
     * Subclasses override this hook to change which child a touch point is treated as landing in;
     * the default keeps the base hit test.
     */
    protected boolean needTransformedTouchPointInView(float x, float y, View child, PointF outLocalPoint) {
        return super.isTransformedTouchPointInView(x, y, child, outLocalPoint);
    }

    /**
     * Returning false tells the view system this layout is not inside a scroller, so pressed state
     * is not delayed as it would be for scrolling parents.
     */
    @Override
    public boolean isInScrollingContainer() {
        return false;
    }
}
