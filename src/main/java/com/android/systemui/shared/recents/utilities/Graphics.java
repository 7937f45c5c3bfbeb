/*
 * Scales bitmaps and blurs them in software. fastBlur copies the pixels into an int array, runs
 * three horizontal-then-vertical box-blur passes through a second buffer, and writes the result
 * back.
 */
package com.android.systemui.shared.recents.utilities;

import android.content.Context;
import android.graphics.Bitmap;

/** Bitmap helpers for the recents backgrounds: scaling and a box blur. */
public class Graphics {
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // Sizes below 1 are raised to 1 because createScaledBitmap rejects zero or negative sizes;
        // filtering is on.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /**
     * A blurred copy of the bitmap: three box-blur passes across and down, each over radius
     * pixels to either side, which comes close to a gaussian blur.
     */
    public static Bitmap fastBlur(Context context, Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        // The blur works on a mutable ARGB_8888 copy, so the input bitmap is not changed; a radius
        // below 1 returns that copy unblurred.
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return out;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, radius, true);
            // The vertical pass writes back into pixels, so each pass starts from the previous
            // result.
            boxBlur(temp, pixels, w, h, radius, false);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0;
            long r = 0;
            long g = 0;
            long b = 0;
            int count = 0;
            // Seeds the window for position 0 with clamped indices, so edge pixels repeat: radius
            // 2 counts pixel 0 three times plus pixels 1 and 2. The count is always 2 × radius +
            // 1.
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, Math.min(length - 1, Math.max(0, i)), w, horizontal)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
                count++;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, w, horizontal)] = (int) ((a / count) << 24 | (r / count) << 16
                        | (g / count) << 8 | (b / count));
                // Slides the window one step by dropping the pixel at i - radius and adding the
                // one at i + radius + 1, both clamped to the line, so each output costs the same
                // work whatever the radius.
                int outP = in[index(line, Math.max(0, i - radius), w, horizontal)];
                int inP = in[index(line, Math.min(length - 1, i + radius + 1), w, horizontal)];
                a += (inP >>> 24) - (outP >>> 24);
                r += ((inP >> 16) & 0xff) - ((outP >> 16) & 0xff);
                g += ((inP >> 8) & 0xff) - ((outP >> 8) & 0xff);
                b += (inP & 0xff) - (outP & 0xff);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
