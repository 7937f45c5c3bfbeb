/*
 * A settings slider that edits one of six recents layout factors, chosen by the index passed to
 * init_again, which must run before the first draw because it creates the paint. Scaled factors
 * show as their value times 100 on a 2 to 198 range, and the speed factor shows raw on a 2 to 16
 * range. Drawing and touch handling share mMiddle and mMiddlePoint: the bar snaps to the range
 * midpoint and hides its centre dot when the value lands exactly there.
 */
package com.miui.home.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.miui.home.R;
import com.miui.home.recents.views.TaskStackViewsAlgorithmHorizontal;

import miuix.androidbasewidget.widget.SeekBar;

public class RecentsDataSeekBar extends SeekBar {
    /**
     * Selects the factor: 1 to 6 map to fields in getData; any other value falls back to 4.
     */
    public int mDataIndex;
    private boolean mMiddle = false;
    private int mMiddlePoint = 0;
    private Paint mPointPaint;
    private float mPointsRadius;
    private int mSmallPointColor;

    public RecentsDataSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init() {
        // The max and min are set before setProgress, so the loaded value is clamped to the new
        // range rather than the old one.
        setMax(getMax(this.mDataIndex));
        setMin(2);
        setProgress(getData(this.mDataIndex));
        Resources resources = getResources();
        this.mSmallPointColor = resources.getColor(R.color.seekbar_color, null);
        this.mPointsRadius = resources.getDimension(R.dimen.seekbar_middle_point_radius);
        this.mPointPaint = new Paint();
        this.mPointPaint.setAntiAlias(true);
        this.mPointPaint.setStyle(Paint.Style.FILL);
        this.mPointPaint.setStrokeWidth(0.0f);
    }

    // Snaps the progress to the middle when the value hits the midpoint of the given range.
    private void setMiddlePoint(int progress, int width) {
        this.mMiddlePoint = 0;
        // With max 198 the midpoint is (198+2)/2 = 100; from touch, a 1080-pixel-wide view matches
        // only when the rounded x is 541.
        if (progress == (width + 2) / 2) {
            this.mMiddle = true;
            // The snap target comes from getMax, not width, so a pixel match still yields progress
            // 100, or 9 for max 16.
            this.mMiddlePoint = (getMax() + 2) / 2;
            setProgress(this.mMiddlePoint);
            return;
        }
        this.mMiddle = false;
    }

    public int getCurrentDataValue() {
        return getProgress();
    }

    public int getData(int index) {
        int data = 4;
        if (index == 1) {
            // A factor of 0.5 becomes progress 50.
            data = Math.round(TaskStackViewsAlgorithmHorizontal.Recents_x_factor * 100.0f);
        } else if (index == 2) {
            data = Math.round(TaskStackViewsAlgorithmHorizontal.Recents_y_factor * 100.0f);
        } else if (index == 3) {
            data = TaskStackViewsAlgorithmHorizontal.Recents_speed_factor;
        } else if (index == 4) {
            data = Math.round(TaskStackViewsAlgorithmHorizontal.Recents_scale_factor * 100.0f);
        } else if (index == 5) {
            data = Math.round(TaskStackViewsAlgorithmHorizontal.Recents_basic_scale_factor * 100.0f);
        } else if (index == 6) {
            data = Math.round(TaskStackViewsAlgorithmHorizontal.Recents_scroll_speed_factor * 100.0f);
        }
        return data;
    }

    public int getMax(int index) {
        if (index == 3) {
            return 16;
        }
        return 198;
    }

    public void init_again(int index) {
        this.mDataIndex = index;
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.mPointPaint.setColor(this.mSmallPointColor);
        setMiddlePoint(getProgress(), getMax());
        if (!this.mMiddle) {
            canvas.drawCircle((float) (getWidth() / 2), (float) (getHeight() / 2), this.mPointsRadius, this.mPointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Action 1 is ACTION_UP and 2 is ACTION_MOVE; super runs first so the snap overrides
            // the dragged progress.
            case 1:
            case 2:
                super.onTouchEvent(event);
                setMiddlePoint(Math.round(event.getX()), getWidth());
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
