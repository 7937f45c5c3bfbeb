/*
 * A seek bar whose 0..1000 progress encodes the icon scale, which getCurrentSetIconSizeValue reads
 * back. Positions near the centre snap to exactly 500. A small dot at the view's centre marks the
 * midpoint, except while snapped.
 */
package com.miui.home.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.miui.home.R;
import com.miui.home.common.device.DeviceConfigs;

import miuix.androidbasewidget.widget.SeekBar;

/**
 * Progress 0..1000 maps linearly onto the grid's icon scale range (DeviceConfigs' minimum to
 * maximum, e.g. 0.52..0.69 for four columns), with a snap to the centre value.
 */
public class IconSizeSeekBar extends SeekBar {
    /**
     * True while progress is snapped to the centre; onDraw then skips the dot.
     */
    private boolean mMiddle = false;
    private int mMiddlePoint;
    private Paint mPointPaint;
    private float mPointsRadius;
    private int mSmallPointColor;

    public IconSizeSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public void init() {
        setMax(1000);
        // The inverse of getCurrentSetIconSizeValue, plus 0.5 to round: the middle of the range
        // gives progress 500.
        float min = DeviceConfigs.getMinIconScale();
        // With min 0.52, max 0.69 and a current scale of 0.56: 0.04 / 0.17 * 1000 = 235.3, plus
        // 0.5 gives 235.8, truncated to 235.
        setProgress((int) ((DeviceConfigs.getIconScale() - min) / (DeviceConfigs.getMaxIconScale() - min) * getMax() + 0.5f));
        mSmallPointColor = getResources().getColor(R.color.icon_scale_small_point_color, null);
        mPointsRadius = getResources().getDimension(R.dimen.icon_scale_points_radius);
        mPointPaint = new Paint();
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setStrokeWidth(0);
    }

    public float getCurrentSetIconSizeValue() {
        // For example, progress 0 gives the grid's smallest scale and 1000 its largest.
        float min = DeviceConfigs.getMinIconScale();
        // Progress 235 with min 0.52 and max 0.69 gives 0.52 + 0.17 * 235 / 1000 = 0.55995, so a
        // round trip loses under a thousandth of the range.
        return min + (DeviceConfigs.getMaxIconScale() - min) * getProgress() / getMax();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPointPaint.setColor(mSmallPointColor);
        // Snapping runs on every draw, so any progress within 30 of 500, such as 480, is forced to
        // 500 and the dot is hidden.
        setMiddlePoint(getProgress(), getMax());
        if (!mMiddle) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, mPointsRadius, mPointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                super.onTouchEvent(event);
                // After the base class applies the move, the finger's x position is compared with
                // half the view width. A touch within 30 pixels of the centre snaps progress to
                // 500.
                setMiddlePoint(event.getX(), getWidth());
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void setMiddlePoint(float progress, int max) {
        mMiddlePoint = 0;
        if (Math.abs(progress - max / 2) < 30.0f) {
            mMiddle = true;
            mMiddlePoint = getMax() / 2;
            setProgress(mMiddlePoint);
        } else {
            mMiddle = false;
        }
    }

}
