package com.miui.blur.sdk.backdrop;

import android.graphics.Outline;
import android.view.ViewRootImpl;

/**
 * Describes the host view that a backdrop blur is drawn for.
 */
public interface BlurDrawInfo {
    /** Default requested sampling period time, 20ms. 50Hz. */
    int DEFAULT_SAMPLING_PERIOD_NS = 20_000_000;


    /** Fill the host view's location on screen.*/
    void getLocationOnScreen(int[] location);
    /** Return the host view's width.*/
    int getWidth();
    /** Return the host view's height.*/
    int getHeight();
    /** Return the host view's {@link ViewRootImpl}.*/
    ViewRootImpl getBlurViewRootImpl();
    /** Fill the host view's {@link Outline}.*/
    void getBlurOutline(Outline outline);
    /** Invalidate the host view's appearance to force repaint.*/
    void postInvalidateOnAnimation();

    /** Requested sampling period in nanoseconds.*/
    default int getRequestedSamplingPeriodNs() {
        // 20,000,000 ns is 20 ms, one sample per 50 Hz frame.
        return DEFAULT_SAMPLING_PERIOD_NS;
    }

    /**
     * Implementations that don't override this get the light default style, which is a blur-less
     * placeholder when background blur is off.
     */
    default BlurStyle getBlurStyle() {
        return BlurStyle.DEFAULT_LIGHT;
    }

}
