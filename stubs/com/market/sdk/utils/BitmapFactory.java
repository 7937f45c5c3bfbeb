package com.market.sdk.utils;

import android.graphics.Bitmap;

/** Stand-in for the market SDK's bitmap helpers (not served): a box blur. */
public final class BitmapFactory {
    private BitmapFactory() {
    }

    /** Returns a copy of source blurred with a box of the given radius, run across then down. */
    public static Bitmap fastBlur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius > 0) {
            int[] buffer = new int[pixels.length];
            boxBlur(pixels, buffer, width, height, radius, 1, width);
            boxBlur(buffer, pixels, height, width, radius, width, 1);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Blurs each of the lines of in along one axis into out: a line has length pixels spaced step
     * apart, and lines start lineStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0;
                int r = 0;
                int g = 0;
                int b = 0;
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                for (int j = from; j <= to; j++) {
                    int color = in[start + j * step];
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                }
                int count = to - from + 1;
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
    }
}
