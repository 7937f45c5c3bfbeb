/*
 * Holds one shared Bitmap in a static field, so every caller reads and replaces the same instance;
 * clear recycles it before dropping the reference.
 */
package com.miui.home.launcher;

import android.graphics.Bitmap;

public class BitmapCache {
    private static Bitmap mBitmap;

    public static void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public static Bitmap getBitmap() {
        return mBitmap;
    }

    public static void clear() {
        if ((mBitmap != null) && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
