package com.miui.internal.transition;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** Stand-in for the OS app-transition spec: the bitmap the launcher shows for the app and its bounds. */
public class MiuiAppTransitionAnimationSpec {
    public final Bitmap mBitmap;
    public final Rect mRect;

    public MiuiAppTransitionAnimationSpec(Bitmap bitmap, Rect rect) {
        mBitmap = bitmap;
        mRect = rect;
    }
}
