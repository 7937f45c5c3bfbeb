/*
 * Copies a bitmap's pixels into a byte array, four bytes per pixel in R, G, B, A order, returning
 * null if the arrays cannot be allocated.
 */
package com.miui.home.library.utils;

import android.graphics.Bitmap;
import android.util.Log;

public class BitmapUtil {
    public static byte[] getBuffer(Bitmap bitmap) {
        int baseWidth = bitmap.getWidth();
        int baseHeight = bitmap.getHeight();
        int byteCount = bitmap.getByteCount();
        int pixCount = byteCount / 4;
        byte[] buffer = null;
        try {
            int[] pix = new int[pixCount];
            int stride = bitmap.getRowBytes() / 4;
            bitmap.getPixels(pix, 0, stride, 0, 0, baseWidth, baseHeight);

            buffer = new byte[byteCount];
            // Each pixel int is ARGB; e.g. 0x80FF0000 becomes bytes FF, 00, 00, 80 at offsets 4i
            // to 4i+3.
            for (int i = 0; i < pixCount; i++) {
                buffer[4 * i] = (byte) (((pix[i]) >> 16) & 0xFF);
                buffer[4 * i + 1] = (byte) (((pix[i]) >> 8) & 0xFF);
                buffer[4 * i + 2] = (byte) ((pix[i]) & 0xFF);
                buffer[4 * i + 3] = (byte) (((pix[i]) >> 24) & 0xFF);
            }
        } catch (OutOfMemoryError e) {
            Log.e("BitmapUtil", "failed to get buffer, baseWidth = " + baseWidth + ", baseHeight = " + baseHeight, e);
        }
        return buffer;
    }
}
