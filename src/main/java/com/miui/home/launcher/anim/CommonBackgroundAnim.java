package com.miui.home.launcher.anim;

import android.animation.ArgbEvaluator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws a rounded background behind a view in a color blended between a start and an end color,
 * and redraws the view as the blend moves.
 */
public class CommonBackgroundAnim {
    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();

    private final View mTargetView;
    private final RectF mRect = new RectF();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mStartColor;
    private int mEndColor;
    private float mRadius;

    public CommonBackgroundAnim(View targetView, int startColor, int endColor) {
        mTargetView = targetView;
        mStartColor = startColor;
        mEndColor = endColor;
        mPaint.setColor(startColor);
    }

    public void setBgRadius(float radius) {
        mRadius = radius;
    }

    /** Uses the given paint (for example a stroke) instead of the default fill. */
    public void setBgdPaint(Paint paint) {
        paint.setColor(mPaint.getColor());
        mPaint = paint;
    }

    public void updateStartEndColor(int startColor, int endColor) {
        mStartColor = startColor;
        mEndColor = endColor;
    }

    /** Sets the color at the given progress from the start color (0) to the end color (1). */
    public void updateBackgroundColor(float progress) {
        mPaint.setColor((int) EVALUATOR.evaluate(progress, mStartColor, mEndColor));
        mTargetView.invalidate();
    }

    public void drawBackground(Canvas canvas) {
        drawBackground(canvas, 0, 0, 0, 0);
    }

    /**
     * Draws over the view's bounds moved by the given offsets: left and top are added to the
     * origin, right and bottom to the far edges.
     */
    public void drawBackground(Canvas canvas, float left, float top, float right, float bottom) {
        mRect.set(left, top, mTargetView.getWidth() + right, mTargetView.getHeight() + bottom);
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
    }
}
