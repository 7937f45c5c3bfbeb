package com.miui.home.library.rs;

import android.graphics.Bitmap;

/**
 * Blurs one input bitmap: configure, blur, then clean up.
 */
public interface ImageProcessor {
    /** Takes the bitmap to blur; the output is the input size divided by scale. */
    void configureInputAndOutput(Bitmap inputBitmap, int scale);

    /** The input blurred with the radius, or null when it can't be done. */
    Bitmap blur(float radius);

    /** Frees what blurring used. */
    void cleanup();
}
