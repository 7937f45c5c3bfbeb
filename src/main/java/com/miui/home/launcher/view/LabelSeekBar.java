/*
 * Draws a percentage label above the thumb only between onStartTrackingTouch and
 * onStopTrackingTouch. The tracking callbacks set mTracking, every callback invalidates, and
 * onDraw reads mTracking, progress and max to place and fill in the label. Because the bar is its
 * own listener, a later setOnSeekBarChangeListener call replaces it and the label stops updating.
 */
package com.miui.home.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * A seek bar that, while the thumb is dragged, shows the value as a percentage of the maximum
 * above the thumb. It listens to itself; subclasses override the listener methods.
 */
public class LabelSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private static final float LABEL_TEXT_SIZE_SP = 12;

    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * True only while the user drags the thumb; onDraw draws no label otherwise.
     */
    private boolean mTracking;

    public LabelSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mLabelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                LABEL_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
        mLabelPaint.setColor(0xFF888888);
        setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mTracking = true;
        invalidate();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTracking = false;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips the label when there is no thumb to anchor it, or when max is zero or below, which
        // the percentage would divide by.
        if (!mTracking || getThumb() == null || getMax() <= 0) {
            return;
        }
        Rect thumb = getThumb().getBounds();
        // Thumb bounds are relative to the track area, so the padding is added and the thumb
        // offset removed to get the thumb's centre in view coordinates.
        float x = getPaddingLeft() - getThumbOffset() + thumb.centerX();
        // Subtracting the descent puts the bottom of the text at the thumb's top.
        float y = getPaddingTop() + thumb.top - mLabelPaint.descent();
        // Integer maths truncates: progress 37 of max 60 gives 3700 / 60 = 61%.
        canvas.drawText(getProgress() * 100 / getMax() + "%", x, y, mLabelPaint);
    }
}
