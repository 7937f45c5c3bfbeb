/*
 * Builds the default highlight from the activity's bitmap and aspect and installs it as the only,
 * focused highlight on the crop view; it does nothing once the activity is finishing or has no
 * bitmap.
 */
package com.miui.home.resourcebrowser.gallery;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Puts the default crop highlight on the picture: four fifths of its smaller side, in the
 * middle, in the requested aspect.
 */
class LoadImageRunnable implements Runnable {
    final CropImageActivity owner;

    LoadImageRunnable(CropImageActivity activity) {
        owner = activity;
    }

    @Override
    public void run() {
        if (owner.isFinishing() || owner.mBitmap == null) {
            return;
        }
        int width = owner.mBitmap.getWidth();
        int height = owner.mBitmap.getHeight();
        Rect imageRect = new Rect(0, 0, width, height);
        int cropWidth = Math.min(width, height) * 4 / 5;
        int cropHeight = cropWidth;
        // The longer aspect side keeps the size and the other shrinks with integer division: a
        // 1000x600 image with aspect 16:9 gives 480x270, placed at (260, 165).
        if (owner.aspectX != 0 && owner.aspectY != 0) {
            if (owner.aspectX > owner.aspectY) {
                cropHeight = cropWidth * owner.aspectY / owner.aspectX;
            } else {
                cropWidth = cropHeight * owner.aspectX / owner.aspectY;
            }
        }
        int x = (width - cropWidth) / 2;
        int y = (height - cropHeight) / 2;
        HighlightView hv = new HighlightView(owner.cropImageView);
        hv.setup(owner.cropImageView.getImageMatrix(), imageRect, new RectF(x, y, x + cropWidth, y + cropHeight),
                owner.circleCrop, owner.aspectX != 0 && owner.aspectY != 0);
        hv.focused = true;
        // Clearing first leaves this as the only highlight.
        owner.cropImageView.highlightViews.clear();
        owner.cropImageView.addHighlightView(hv);
        owner.highlightView = hv;
    }
}
