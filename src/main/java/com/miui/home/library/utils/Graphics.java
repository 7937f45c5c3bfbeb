/*
 * Sorts a bitmap into dark, medium or light. It samples a grid of pixels, turns each into a
 * weighted luminance from 0 to 1 and compares the mean against two fixed cutoffs. The sampling
 * step trades accuracy for speed.
 */
package com.miui.home.library.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Measures how light a bitmap is.
 */
public class Graphics {
    public static final int BITMAP_COLOR_MODE_DARK = 0;
    public static final int BITMAP_COLOR_MODE_MEDIUM = 1;
    public static final int BITMAP_COLOR_MODE_LIGHT = 2;

    /**
     * Dark (0), medium (1) or light (2) by the average luminance of every sampleRatio-th pixel
     * in both directions.
     */
    public static int getBitmapColorMode(Bitmap bitmap, int sampleRatio) {
        // A ratio of zero or less becomes 1, so the loops always advance.
        int step = Math.max(1, sampleRatio);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        double sum = 0;
        int count = 0;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int color = bitmap.getPixel(x, y);
                // These are the standard luma weights. Pure white adds 1.0, and gray 128 on every
                // channel adds about 0.50.
                sum += (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255.0;
                count++;
            }
        }
        // A bitmap with no width or height samples nothing and counts as dark, which avoids
        // dividing by zero.
        if (count == 0) {
            return BITMAP_COLOR_MODE_DARK;
        }
        double luminance = sum / count;
        // A mean of 0.5 is above 0.45 but not above 0.7, so it is medium. Exactly 0.7 is medium
        // and exactly 0.45 is dark.
        if (luminance > 0.7) {
            return BITMAP_COLOR_MODE_LIGHT;
        }
        return luminance > 0.45 ? BITMAP_COLOR_MODE_MEDIUM : BITMAP_COLOR_MODE_DARK;
    }
}
