package com.miui.blur.sdk.backdrop;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the blur SDK's frame layout with a blurred backdrop (not served): the SDK's own
 * sampling blur draws behind it when the device supports it, with the day or night style; no
 * platform blur drawable is used.
 */
public class BackdropBlurFrameLayout extends FrameLayout implements ViewBlurDrawInfo {
    private final BackdropBlurViewBinder mBlurViewBinder = new BackdropBlurViewBinder(this, this);
    private float mCornerRadius;

    public BackdropBlurFrameLayout(Context context) {
        this(context, null);
    }

    public BackdropBlurFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackdropBlurFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        mBlurViewBinder.onDraw(canvas);
        super.draw(canvas);
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        mBlurViewBinder.onVisibilityAggregated(isVisible);
        postInvalidateOnAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mBlurViewBinder.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mBlurViewBinder.onDetachedFromWindow();
    }

    public void setBlurEnabled(boolean blurEnabled) {
        mBlurViewBinder.setBlurEnabled(blurEnabled);
        postInvalidateOnAnimation();
    }

    /** The sampling blur takes its radius from the blur style, so this radius is not used. */
    public void setBlurRadius(int radius) {
    }

    /** Rounds the blurred area's corners. */
    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        postInvalidateOnAnimation();
    }

    @Override
    public void getBlurOutline(Outline outline) {
        outline.setRoundRect(0, 0, getWidth(), getHeight(), mCornerRadius);
    }

    public boolean isBlurEnabledAndSupported() {
        return mBlurViewBinder.isBlurEnabledAndSupported();
    }

    @Override
    public BlurStyle getBlurStyle() {
        boolean night = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        return night ? getBlurStyleNightMode() : getBlurStyleDayMode();
    }

    public BlurStyle getBlurStyleDayMode() {
        return BlurStyle.DEFAULT_LIGHT;
    }

    public BlurStyle getBlurStyleNightMode() {
        return BlurStyle.DEFAULT_DARK;
    }
}
