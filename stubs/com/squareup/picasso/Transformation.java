package com.squareup.picasso;

import android.graphics.Bitmap;

/** Stand-in for the image loader's bitmap transformation (served only as an AAR). */
public interface Transformation {
    /** Returns the transformed bitmap; recycles source when it returns a new one. */
    Bitmap transform(Bitmap source);

    String key();
}
