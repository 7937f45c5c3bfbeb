/*
 * Holds the cropped bitmap and, when run, passes it to the activity's saveBitmap on whichever
 * thread runs it.
 */
package com.miui.home.resourcebrowser.gallery;

import android.graphics.Bitmap;

/**
 * Saves the cropped picture, in the background.
 */
class SaveImageCallback implements Runnable {
    final CropImageActivity owner;
    private final Bitmap mBitmap;

    SaveImageCallback(CropImageActivity activity, Bitmap bitmap) {
        owner = activity;
        mBitmap = bitmap;
    }

    @Override
    public void run() {
        owner.saveBitmap(mBitmap);
    }
}
