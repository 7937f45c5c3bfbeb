package com.android.internal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for the OS mask layout: a frame layout that draws a colour over its children. */
public class MaskLayout extends FrameLayout {
    private int mMaskColor;

    public MaskLayout(Context context) {
        super(context);
    }

    public MaskLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaskColor(int color) {
        if (mMaskColor != color) {
            mMaskColor = color;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mMaskColor != 0) {
            canvas.drawColor(mMaskColor);
        }
    }
}
