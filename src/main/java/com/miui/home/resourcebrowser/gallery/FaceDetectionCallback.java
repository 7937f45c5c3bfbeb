/*
 * Runs on a worker thread to find at most one face in the activity's bitmap, then posts to the
 * activity's handler to build the crop highlight on the main thread. With no face it runs the
 * activity's cropRunnable instead; with a face it sizes a box around it, shapes the box to the
 * requested aspect, and installs it as the only, focused highlight.
 */
package com.miui.home.resourcebrowser.gallery;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;

/**
 * Looks for a face in the picture, in the background; the crop highlight then frames the first
 * face found, or falls back to the default highlight.
 */
class FaceDetectionCallback implements Runnable {
    final CropImageActivity owner;

    FaceDetectionCallback(CropImageActivity activity) {
        owner = activity;
    }

    @Override
    public void run() {
        Bitmap source = owner.mBitmap;
        FaceDetector.Face face = null;
        float scale = 1f;
        if (source != null && !source.isRecycled()) {
            // Detection works on a copy at most 256 pixels wide: a 1024x768 bitmap gets scale 0.25
            // and a 256x192 RGB_565 copy, the format FaceDetector takes; & ~1 keeps the width
            // even.
            scale = source.getWidth() > 256 ? 256f / source.getWidth() : 1f;
            int width = Math.max(2, Math.round(source.getWidth() * scale) & ~1);
            int height = Math.max(1, Math.round(source.getHeight() * scale));
            Bitmap small = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.RGB_565, false);
            FaceDetector.Face[] faces = new FaceDetector.Face[1];
            if (new FaceDetector(width, height, 1).findFaces(small, faces) > 0) {
                face = faces[0];
            }
            small.recycle();
        }
        final FaceDetector.Face found = face;
        final float factor = scale;
        owner.mHandler.post(() -> {
            if (found == null) {
                owner.cropRunnable.run();
                return;
            }
            PointF mid = new PointF();
            found.getMidPoint(mid);
            // Dividing by factor maps results back to the full bitmap: with eyes 20 pixels apart
            // in the copy, r is 2*20/0.25 = 160, the half-size of the box.
            float r = found.eyesDistance() * 2f / factor;
            float cx = mid.x / factor;
            float cy = mid.y / factor;
            Rect imageRect = new Rect(0, 0, owner.mBitmap.getWidth(), owner.mBitmap.getHeight());
            float rw = r;
            float rh = r;
            if (owner.aspectX != 0 && owner.aspectY != 0) {
                if (owner.aspectX > owner.aspectY) {
                    rh = r * (float) owner.aspectY / owner.aspectX;
                } else {
                    rw = r * (float) owner.aspectX / owner.aspectY;
                }
            }
            // fit shrinks a box larger than the image, then the center is clamped so the box stays
            // inside; a 160x90 half-size box in a 1024x768 image gets fit 1.
            float fit = Math.min(1f, Math.min(imageRect.width() / (2f * rw), imageRect.height() / (2f * rh)));
            rw *= fit;
            rh *= fit;
            cx = Math.max(rw, Math.min(imageRect.right - rw, cx));
            cy = Math.max(rh, Math.min(imageRect.bottom - rh, cy));
            RectF crop = new RectF(cx - rw, cy - rh, cx + rw, cy + rh);
            HighlightView hv = new HighlightView(owner.cropImageView);
            hv.setup(owner.cropImageView.getImageMatrix(), imageRect, crop, owner.circleCrop,
                    owner.aspectX != 0 && owner.aspectY != 0);
            hv.focused = true;
            owner.cropImageView.highlightViews.clear();
            owner.cropImageView.addHighlightView(hv);
            owner.highlightView = hv;
        });
    }
}
