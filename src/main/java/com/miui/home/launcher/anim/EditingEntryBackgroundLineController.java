/*
 * Draws a circular outline behind a target view, using a paint supplied by its owner.
 */
package com.miui.home.launcher.anim;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.util.Objects;

/**
 * 编辑态入口图标处理类
 */
public class EditingEntryBackgroundLineController {
    private View mTargetView;

    private Paint mBgdPaint;

    private Rect mRectTemp;
    private RectF mBgRectF;
    public EditingEntryBackgroundLineController(View view, int color) {
        mTargetView = view;

        initParam();
    }

    private void initParam() {
        mRectTemp = new Rect();
        mBgRectF = new RectF();
    }

    /**
     * Centre and radius come from the measured width. With mBgRectF still at its initial zeros, a
     * width of 100, padding 2 and top 10 give a circle at (50, 60) with radius 48. The caller's
     * paint decides stroke and alpha.
     */
    public void drawBackground(Canvas canvas, float padding, int top) {
        checkTargetViewIsNull();
        mTargetView.getDrawingRect(mRectTemp);

        int centerX = (int) (mBgRectF.left + mTargetView.getMeasuredWidth() / 2);
        int centerY = (int) (mBgRectF.top + mTargetView.getMeasuredWidth() / 2 + top);
        canvas.drawCircle(centerX, centerY, mTargetView.getMeasuredWidth() / 2f - padding, mBgdPaint);
    }

    private void checkTargetViewIsNull() {
        Objects.requireNonNull(mTargetView, "CommonBackgroundAnim must has a target view!");
    }

    /**
     * The paint is held by reference, so alpha or colour changes made by the owner show on the
     * next draw; it must be set before drawBackground.
     */
    public void setBgdPaint(Paint paint) {
        mBgdPaint = paint;
    }
}
