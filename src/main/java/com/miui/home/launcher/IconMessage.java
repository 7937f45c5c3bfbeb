/*
 * A TextView that paints a filled circle behind its content and can suppress all of its drawing.
 * The circle flag is set by whichever of setText or setBackground ran last: non-empty text turns
 * it on, while a non-null background turns it off. The radius is refreshed on each size change.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class IconMessage extends TextView {
    private Paint mCirclePaint;
    private boolean mDrawOutline;
    /**
     * Stays 0 until the first onSizeChanged, so the circle is invisible before layout.
     */
    private float mBackCircleRadius;
    private boolean isDrawBackCircle;

    public IconMessage(Context context) {
        super(context);
        mDrawOutline = false;
        mBackCircleRadius = 0f;
        // Assigned after super returns, so any value set by setText or setBackground during
        // superclass construction is overwritten with true.
        isDrawBackCircle = true;
        init();
    }

    public IconMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDrawOutline = false;
        mBackCircleRadius = 0f;
        isDrawBackCircle = true;
        init();
    }

    public IconMessage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDrawOutline = false;
        mBackCircleRadius = 0f;
        isDrawBackCircle = true;
        init();
    }

    public IconMessage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mDrawOutline = false;
        mBackCircleRadius = 0f;
        isDrawBackCircle = true;
        init();
    }

    public void setDrawOutline(boolean drawOutline) {
        mDrawOutline = drawOutline;
    }

    private void init() {
        if (mCirclePaint == null) {
            mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mCirclePaint.setStyle(Paint.Style.FILL);
            mCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.round_view_bg_color));
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Non-empty text such as "3" turns the circle on and "" or null turns it off, replacing
        // the value setBackground last set.
        isDrawBackCircle = text != null && text.length() > 0;
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        isDrawBackCircle = background == null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the shorter side, so a 40x30 view gets radius 15 and the circle fits inside the
        // bounds.
        mBackCircleRadius = (float) Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    public void draw(Canvas canvas) {
        // With the outline flag set, nothing is drawn, including the text and background from
        // super.draw.
        if (!mDrawOutline) {
            if (isDrawBackCircle) {
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mBackCircleRadius, mCirclePaint);
            }
            super.draw(canvas);
        }
    }
}
