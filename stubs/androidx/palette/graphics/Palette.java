package androidx.palette.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the androidx Palette (not served): counts the bitmap's opaque pixels in buckets of
 * 5 bits per channel; the fullest bucket's mean colour is the dominant swatch.
 */
public final class Palette {
    private static final int MAX_PIXELS = 112 * 112;

    private final Swatch mDominantSwatch;

    private Palette(Swatch dominantSwatch) {
        mDominantSwatch = dominantSwatch;
    }

    public static Builder from(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    public Swatch getDominantSwatch() {
        return mDominantSwatch;
    }

    public int getDominantColor(int defaultColor) {
        return mDominantSwatch != null ? mDominantSwatch.getRgb() : defaultColor;
    }

    /** Hears when a palette made in the background is ready. */
    public interface PaletteAsyncListener {
        void onGenerated(Palette palette);
    }

    /** Makes a Palette from a bitmap. */
    public static final class Builder {
        private final Bitmap mBitmap;

        public Builder(Bitmap bitmap) {
            if (bitmap == null || bitmap.isRecycled()) {
                throw new IllegalArgumentException("Bitmap is not valid");
            }
            mBitmap = bitmap;
        }

        /** Computes the palette on the calling thread. */
        public Palette generate() {
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();
            // Samples every step-th pixel in each direction so that at most about MAX_PIXELS are read.
            int step = Math.max(1, (int) Math.ceil(Math.sqrt((double) width * height / MAX_PIXELS)));
            int[] counts = new int[1 << 15];
            long[] sums = new long[(1 << 15) * 3];
            int[] row = new int[width];
            for (int y = 0; y < height; y += step) {
                mBitmap.getPixels(row, 0, width, 0, y, width, 1);
                for (int x = 0; x < width; x += step) {
                    int color = row[x];
                    if (Color.alpha(color) < 128) {
                        continue;
                    }
                    int r = Color.red(color);
                    int g = Color.green(color);
                    int b = Color.blue(color);
                    int bucket = ((r >> 3) << 10) | ((g >> 3) << 5) | (b >> 3);
                    counts[bucket]++;
                    sums[bucket * 3] += r;
                    sums[bucket * 3 + 1] += g;
                    sums[bucket * 3 + 2] += b;
                }
            }
            int best = 0;
            for (int bucket = 1; bucket < counts.length; bucket++) {
                if (counts[bucket] > counts[best]) {
                    best = bucket;
                }
            }
            int n = counts[best];
            if (n == 0) {
                return new Palette(null);
            }
            return new Palette(new Swatch(Color.rgb((int) (sums[best * 3] / n),
                    (int) (sums[best * 3 + 1] / n), (int) (sums[best * 3 + 2] / n)), n));
        }

        /** Computes the palette on a background thread and hands it to listener on the main thread. */
        public void generate(PaletteAsyncListener listener) {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                Palette palette = null;
                try {
                    palette = generate();
                } catch (RuntimeException e) {
                    // The listener hears null, as for a failed generation.
                }
                Palette result = palette;
                main.post(() -> listener.onGenerated(result));
            }, "Palette").start();
        }
    }

    /** A colour of the image and how many sampled pixels fall in it. */
    public static final class Swatch {
        private final int mRgb;
        private final int mPopulation;

        Swatch(int rgb, int population) {
            mRgb = rgb;
            mPopulation = population;
        }

        public int getRgb() {
            return mRgb;
        }

        public int getPopulation() {
            return mPopulation;
        }
    }
}
