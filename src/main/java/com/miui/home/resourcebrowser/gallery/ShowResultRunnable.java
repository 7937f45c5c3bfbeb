package com.miui.home.resourcebrowser.gallery;

import android.graphics.Bitmap;

/**
 * Once the cropped picture is saved, takes it off the view and frees it.
 */
class ShowResultRunnable implements Runnable {
    final CropImageActivity owner;
    private final Bitmap mBitmap;

    ShowResultRunnable(CropImageActivity activity, Bitmap bitmap) {
        owner = activity;
        mBitmap = bitmap;
    }

    @Override
    public void run() {
        owner.cropImageView.clear();
        mBitmap.recycle();
    }
}
