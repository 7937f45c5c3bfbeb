/*
 * Draws a LinearLayout whose children are clipped to a rounded-corner outline, framed by a stroked
 * border and separated by horizontal split lines. Sizes and colors come from resources once, in
 * the constructor. Each layout pass rebuilds the shared path, and dispatchDraw reuses it both to
 * clip and to stroke, so drawing depends on a layout having run first.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ForceTouchMenu extends LinearLayout {
    /**
     * Corner radius in pixels; each corner arc is drawn inside a square box twice this size.
     */
    private float angleRadius;
    private float borderWidth;
    private int borderColor;
    private int splitLineColor;
    private Path path = new Path();
    private Paint mPaint = new Paint();

    public ForceTouchMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        angleRadius = context.getResources().getDimension(com.miui.home.R.dimen.force_touch_menu_angle_radius);
        borderWidth = context.getResources().getDimension(com.miui.home.R.dimen.force_touch_menu_bolder_width);
        borderColor = context.getResources().getColor(com.miui.home.R.color.force_touch_menu_border_color);
        splitLineColor = context.getResources().getColor(com.miui.home.R.color.force_touch_menu_split_line_color);
    }

    public ForceTouchMenu(Context context) {
        this(context, null);
    }

    public ForceTouchMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updatePath();
    }

    // Rebuilds the rounded-rectangle outline matching the current view size.
    private void updatePath() {
        float w = (float) getWidth();
        float h = (float) getHeight();
        // For w=200, h=100, r=10 the top edge runs from (10,0) to (190,0), then the top-right arc
        // uses the box 180..200 by 0..20, sweeping from 270 to 360 degrees.
        float angleDiameter = 2.0f * angleRadius;
        RectF rect = new RectF();
        path.reset();
        path.moveTo(angleRadius, 0.0f);
        path.lineTo(w - angleRadius, 0.0f);
        rect.left = w - angleDiameter;
        rect.right = w;
        rect.top = 0.0f;
        rect.bottom = angleDiameter;
        path.arcTo(rect, 270.0f, 90.0f);
        path.lineTo(w, h - angleRadius);
        rect.top = h - angleDiameter;
        rect.bottom = h;
        path.arcTo(rect, 0.0f, 90.0f);
        path.lineTo(angleRadius, h);
        rect.left = 0.0f;
        rect.right = angleDiameter;
        path.arcTo(rect, 90.0f, 90.0f);
        path.lineTo(0.0f, angleRadius);
        rect.top = 0.0f;
        rect.bottom = angleDiameter;
        path.arcTo(rect, 180.0f, 90.0f);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clipping comes before the children draw so they are trimmed at the corners; the border
        // is stroked afterwards so it sits on top, and the still-active clip hides the outer half
        // of its width.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        mPaint.setColor(borderColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(borderWidth);
        canvas.drawPath(path, mPaint);
        // Only the color changes, so split lines keep the stroke style and border width set above.
        mPaint.setColor(splitLineColor);
        int i = 0;
        // Stopping one short of the last child leaves no line below it; with three children, lines
        // follow children 0 and 1.
        while (i < getChildCount() - 1) {
            View child = getChildAt(i);
            // Dividers for hidden or gone children are skipped.
            if (child.getVisibility() == View.VISIBLE) {
                // The child's bottom edge in this view's coordinates.
                float y = (float) (child.getTop() + child.getHeight());
                canvas.drawLine(0.0f, y, (float) getWidth(), y, mPaint);
            }
            i++;
        }
    }
}
