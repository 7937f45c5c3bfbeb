/*
 * Draws a horizontal track with a round knob and turns every touch into a knob position from 0 to
 * 1. The knob's radius is half the view height, so the track is inset by one radius at each end.
 * Each touch updates the position, redraws the view and notifies the listener.
 */
package com.android.thememanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal track with a knob that the user drags; its position (0 to 1) goes to the slider
 * listener.
 */
public class HorzontalSliderView extends View {
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mKnobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SliderListener mListener;
    private float mPosition = 0.5f;

    public HorzontalSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(0x80ffffff);
        mKnobPaint.setColor(Color.WHITE);
    }

    public void setSliderListener(SliderListener listener) {
        mListener = listener;
    }

    public float getPosition() {
        return mPosition;
    }

    private float radius() {
        return getHeight() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        float y = getHeight() / 2f;
        canvas.drawRect(r, y - r / 4, getWidth() - r, y + r / 4, mTrackPaint);
        // The knob's centre runs from r to width - r as the position goes from 0 to 1.
        canvas.drawCircle(r + mPosition * (getWidth() - 2 * r), y, r, mKnobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = radius();
        float span = getWidth() - 2 * r;
        // A view no wider than it is tall has no track to slide along, so its touches are not
        // consumed.
        if (span <= 0) {
            return false;
        }
        // Example: width 200 and height 40 give r 20 and span 160. A touch at x 100 yields
        // (100-20)/160 = 0.5, and one at x 10 is clamped to 0.
        mPosition = Math.max(0f, Math.min(1f, (event.getX() - r) / span));
        invalidate();
        if (mListener != null) {
            mListener.onSliderMoved(mPosition);
        }
        return true;
    }
}
