package com.miui.home.library.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Makes {@link RoundedBitmapDrawable}s.
 */
public class RoundedBitmapDrawableFactory {
    /** A drawable of the bitmap sized for the resources' density; the bitmap may be null. */
    public static RoundedBitmapDrawable create(Resources res, Bitmap bitmap) {
        return new RoundedBitmapDrawable(res, bitmap);
    }
}
