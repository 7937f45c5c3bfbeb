package com.miui.launcher.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;

/** Draws content into a canvas; the static helpers turn that into a bitmap. */
public interface BitmapRenderer {
    void draw(Canvas out);

    /** Records the drawing and replays it into a hardware bitmap of that size. */
    static Bitmap createHardwareBitmapWithAcceleratedCanvas(int width, int height, Rect clip,
            BitmapRenderer renderer) {
        return createHardwareBitmapWithAcceleratedCanvas(width, height, clip, renderer, true);
    }

    /**
     * Records the drawing, limited to the clip when one is given, and replays it into a hardware
     * bitmap, or into a software bitmap when {@code hardware} is false.
     */
    static Bitmap createHardwareBitmapWithAcceleratedCanvas(int width, int height, Rect clip,
            BitmapRenderer renderer, boolean hardware) {
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(width, height);
        if (clip != null) {
            canvas.clipRect(clip);
        }
        renderer.draw(canvas);
        picture.endRecording();
        if (hardware) {
            return Bitmap.createBitmap(picture);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPicture(picture);
        return bitmap;
    }
}
