/*
 * Draws a circle behind the target view, sized from its measured width. The paint for that circle
 * comes from setBgdPaint.
 */
package com.miui.home.common.animate;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class EditingEntryBackgroundLineController {
    private View mTargetView;
    private Paint mBgdPaint;
    private RectF mBgRectF;
    private Rect mRectTemp;

    public EditingEntryBackgroundLineController(View targetView, int paintColor) {
        mTargetView = targetView;
        initParam();
    }


    private void initParam() {
        mRectTemp = new Rect();
        mBgRectF = new RectF();
    }

    /**
     * The radius is half the measured width minus marginSize, and the centre is moved down by
     * heightOffset. mBgRectF stays at zero after initParam, so with width 100, margin 5 and offset
     * 10 the circle is centred at (50, 60) with radius 45.
     */
    public void drawBackground(Canvas canvas, float marginSize, int heightOffset) {
        checkTargetViewIsNull();
        mTargetView.getDrawingRect(mRectTemp);
        canvas.drawCircle((int) (mBgRectF.left + mTargetView.getMeasuredWidth() / 2),
                (int) (mBgRectF.top + mTargetView.getMeasuredWidth() / 2 + heightOffset),
                mTargetView.getMeasuredWidth() / 2f - marginSize, mBgdPaint);
    }

    /**
     * A view passed as null in the constructor fails here with a descriptive message at the first
     * draw.
     */
    private void checkTargetViewIsNull() {
        if(mTargetView == null) {
            throw new NullPointerException("CommonBackgroundAnim must has a target view!");
        }
    }

    public void setBgdPaint(Paint bgdPaint) {
        mBgdPaint = bgdPaint;
    }
}
