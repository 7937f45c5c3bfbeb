package com.miui.home.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.miui.home.R;
import com.miui.home.common.device.DeviceConfigs;

/**
 * Stands in for a widget's live background blur where none can be drawn (screen preview,
 * thumbnails): a translucent rounded panel, light or dark with the system's dark mode.
 */
public class WidgetIconBlurBackgroundDrawable extends Drawable {
    private static final int LIGHT_COLOR = 0xB3FFFFFF;
    private static final int DARK_COLOR = 0xB3333333;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mRadius;

    /** With roundCorner the panel gets the widget corner radius, else square corners. */
    public WidgetIconBlurBackgroundDrawable(Context context, boolean roundCorner) {
        mRadius = roundCorner ? context.getResources().getDimension(R.dimen.delivery_widget_radius) : 0;
        mPaint.setColor(DeviceConfigs.isDarkMode() ? DARK_COLOR : LIGHT_COLOR);
    }

    @Override
    public void draw(Canvas canvas) {
        mRect.set(getBounds());
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
