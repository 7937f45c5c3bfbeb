/*
 * Shows a blurred and darkened copy of a bitmap, usually the current wallpaper, as this
 * ImageView's image. The two-argument constructor and setWallpaperAsImage load the wallpaper and
 * pass it to a setBlurImageBitmap or setBlurImageDrawable overload. All four of those overloads
 * end in jFastblur, which scales the bitmap to 64 pixels wide, runs a software stack blur and
 * paints black over it at the given alpha. RADIUS, DIVIDE and ALPHA are static, so a setAlpha call
 * on any instance changes the defaults for every instance. renderScriptBlur is a separate path
 * that blurs with the platform RenderScript intrinsic on a 96-wide copy.
 */
package com.android;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.lang.reflect.Array;

public class BlurBackgroundImageView extends ImageView {
    private static final boolean DEBUG = true;
    private static final String TAG = "BlurBackgroundImageView";
    /**
     * Darkening alpha (0 to 255) used by the overloads that take no alpha. The static block sets
     * it to 0, and drawARGB with alpha 0 leaves the blurred pixels unchanged, so there is no
     * dimming until setAlpha stores another value.
     */
    static int ALPHA = 95;
    /**
     * Blur radius in pixels of the scaled 64-wide bitmap; jFastblur returns null for any value
     * below 1.
     */
    static int RADIUS = 6;
    static float DIVIDE = 1.0f;
    static WallpaperManager wallpaperManager;
    static {
        ALPHA = 0;
        wallpaperManager = null;
    }

    public BlurBackgroundImageView(Context context) {
        super(context);
    }

    public BlurBackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // wallpaperManager is static and is set only here; setWallpaperAsImage falls back to
        // its own context while it is still null.
        wallpaperManager = WallpaperManager.getInstance(context);
        Bitmap curWallpaper;
        // The wallpaper is blurred during inflation with the static defaults current at that
        // moment. A later setAlpha only affects the next setBlur call.
        curWallpaper = wallpaperManager.getBitmap();
        setBlurImageBitmap(curWallpaper, RADIUS, DIVIDE, ALPHA);
    }

    public BlurBackgroundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    // Stack blur: a horizontal pass into r/g/b, then a vertical pass back into pix.
    public Bitmap jFastblur(Context ctx, Bitmap sentBitmap, int radius, float divide, int alpha) {
        Bitmap bitmap;
        long startMs = System.currentTimeMillis();
        // Output is 64 wide, and its height keeps the source aspect ratio in integer math.
        // For 1080x2400: 2400*64/1080 = 142, giving 64x142.
        bitmap = Bitmap.createScaledBitmap(sentBitmap, 64, sentBitmap.getHeight() * 64 / sentBitmap.getWidth(), true);
        // A radius below 1 yields null, which setBlurImageBitmap passes on to setImageBitmap.
        if (radius < 1) {
            bitmap = null;
        } else {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // pix holds ARGB ints in row-major order, so pixel (x, y) is at y * w + x; r, g and b
            // use the same indexing.
            int[] pix = new int[(w * h)];
            Log.e("pix", w + " " + h + " " + pix.length);
            bitmap.getPixels(pix, 0, w, 0, 0, w, h);
            int wm = w - 1;
            int hm = h - 1;
            int wh = w * h;
            // div is the window length 2 * radius + 1; with RADIUS 6 it is 13.
            int div = radius + radius + 1;
            int[] r = new int[wh];
            int[] g = new int[wh];
            int[] b = new int[wh];
            // divsum becomes (radius + 1) squared, the sum of the triangular weights
            // 1..radius+1..1; for radius 6 it is 49. dv turns a weighted sum (at most divsum *
            // 255) into its average by table lookup instead of by division.
            int divsum = div + 1 >> 1;
            divsum *= divsum;
            int[] dv = new int[divsum * 256];
            for (int i = 0; i < divsum * 256; i++) {
                dv[i] = i / divsum;
            }
            // vmin caches, per column in the first pass and per row in the second, where the pixel
            // entering the window comes from. It is filled only on the first row or column and
            // reused after that, so it needs max(w, h) entries.
            int[] vmin = new int[Math.max(w, h)];
            int in = 0;
            int yw = in;
            // Ring buffer of div [r, g, b] entries holding the pixels currently inside the sliding
            // window.
            int[][] stack = (int[][]) Array.newInstance(int.class, new int[]{div, 3});
            int yi = yw;
            // rbs is the centre weight; the pixel at offset i carries weight rbs - |i|.
            int rbs = radius + 1;
            for (int y = 0; y < h; y++) {
                int routsum = 0;

                int goutsum = routsum;
                int boutsum = goutsum;
                int rinsum = boutsum;
                int ginsum = rinsum;
                int binsum = ginsum;
                int rsum = binsum;
                int gsum = rsum;
                int bsum = gsum;
                // Primes the window for the row's first pixel. Offsets below 0 clamp to column 0,
                // so the left edge counts radius + 1 times. The out sums take the left half
                // including the centre, and the in sums take the right half.
                for (int i = -radius; i <= radius; i++) {
                    int p = pix[Math.min(wm, Math.max(i, 0)) + yi];
                    int[] sir = stack[i + radius];
                    sir[0] = (16711680 & p) >> 16;
                    sir[1] = (65280 & p) >> 8;
                    sir[2] = p & 255;
                    int weight = rbs - Math.abs(i);
                    rsum += sir[0] * weight;
                    gsum += sir[1] * weight;
                    bsum += sir[2] * weight;
                    if (i > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }
                }
                int stackpointer = radius;
                for (int x = 0; x < w; x++) {
                    // Each step writes the average and then slides the window by one pixel. rsum
                    // loses the whole out sum, because every left weight drops by one. The oldest
                    // stack entry is replaced by the incoming pixel and added to the in sum. The
                    // entry that becomes the new centre moves from the in sum to the out sum.
                    r[yi] = dv[rsum];
                    g[yi] = dv[gsum];
                    b[yi] = dv[bsum];
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;
                    int[] sir = stack[((stackpointer - radius) + div) % div];
                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];
                    if (y == 0) {
                        // The incoming pixel lies radius + 1 to the right, clamped to the last
                        // column; with w = 64 and radius 6, x = 60 gives min(67, 63) = 63.
                        vmin[x] = Math.min(x + radius + 1, wm);
                    }
                    // yw is the start of the current row, so vmin[x] can be shared by every row.
                    int p = pix[vmin[x] + yw];
                    sir[0] = (16711680 & p) >> 16;
                    sir[1] = (65280 & p) >> 8;
                    sir[2] = p & 255;
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;
                    stackpointer = (stackpointer + 1) % div;
                    sir = stack[stackpointer % div];
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];
                    yi++;
                }
                yw += w;
            }
            // The vertical pass reads the horizontally blurred channels column by column and
            // writes the final colours back into pix.
            for (int x = 0; x < w; x++) {
                int routsum = 0;

                int goutsum = routsum;
                int boutsum = goutsum;
                int rsum = boutsum;
                int gsum = rsum;
                int bsum = gsum;
                int rinsum = bsum;
                int ginsum = rinsum;
                int binsum = ginsum;
                // yp starts radius rows above the top, and Math.max(0, yp) maps those rows to row
                // 0, so the top edge repeats.
                int yp = (-radius) * w;
                for (int i = -radius; i <= radius; i++) {
                    yi = Math.max(0, yp) + x;
                    int[] sir = stack[i + radius];
                    sir[0] = r[yi];
                    sir[1] = g[yi];
                    sir[2] = b[yi];
                    int weight = rbs - Math.abs(i);
                    rsum += r[yi] * weight;
                    gsum += g[yi] * weight;
                    bsum += b[yi] * weight;
                    if (i > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }
                    // yp stops advancing once i reaches hm, so an image shorter than the window
                    // keeps reading its last row.
                    if (i < hm) {
                        yp += w;
                    }
                }
                yi = x;
                int stackpointer = radius;
                for (int y = 0; y < h; y++) {
                    // The mask keeps the source pixel's top byte (alpha); the three averaged
                    // channels are packed below it.
                    pix[yi] = (-16777216 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;
                    int[] sir = stack[((stackpointer - radius) + div) % div];
                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];
                    if (x == 0) {
                        // Stores the offset of the row radius + 1 below, clamped to the last row
                        // and already multiplied by w.
                        vmin[y] = Math.min(y + rbs, hm) * w;
                    }
                    int p = x + vmin[y];
                    sir[0] = r[p];
                    sir[1] = g[p];
                    sir[2] = b[p];
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;
                    stackpointer = (stackpointer + 1) % div;
                    sir = stack[stackpointer];
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];
                    yi += w;
                }
            }
            Log.d("pix", w + " " + h + " " + pix.length);
            bitmap.setPixels(pix, 0, w, 0, 0, w, h);
            Canvas tempCanvas = new Canvas(bitmap);
            // Covers the whole bitmap with black at the given alpha; 255 makes it solid black.
            tempCanvas.drawARGB(alpha, 0, 0, 0);
            if (DEBUG) {
                Log.d(TAG, "jFastblur take " + String.valueOf(System.currentTimeMillis() - startMs) + " millis sec.");
            }
        }
        return bitmap;
    }

    public Bitmap renderScriptBlur(Bitmap srcBitmap, int radius, float divide, int alpha) {

        long startMs = System.currentTimeMillis();
        // Working on a copy leaves srcBitmap unchanged.
        Bitmap bitmap = srcBitmap.copy(srcBitmap.getConfig(), true);
        // Same size rule as jFastblur, but 96 wide: 1080x2400 becomes 96x213.
        final Bitmap wallPaper = Bitmap.createScaledBitmap(bitmap, 96, bitmap.getHeight() * 96 / bitmap.getWidth(), true);
        // The overlay is larger than the scaled image by radius pixels on every side and is first
        // filled with opaque white before the image is drawn in.
        final Bitmap overlay = Bitmap.createBitmap(wallPaper.getWidth() + (radius * 2), wallPaper.getHeight() + (radius * 2), wallPaper.getConfig());

        Rect rectSrc = new Rect();
        Rect rectDes = new Rect();

        rectSrc.top = 0;
        rectSrc.left = 0;
        rectSrc.right = wallPaper.getWidth();
        rectSrc.bottom = wallPaper.getHeight();
        rectDes.top = radius;
        rectDes.left = radius;
        rectDes.right = wallPaper.getWidth();
        rectDes.bottom = wallPaper.getHeight();

        Canvas canvas = new Canvas(overlay);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        canvas.drawARGB(255, 255, 255, 255);
        canvas.drawBitmap(wallPaper, rectSrc, rectDes, paint);

        // A RenderScript context is created on each call. It is destroyed only after copyTo has
        // moved the result into overlay, because the allocations belong to it.
        RenderScript rs = RenderScript.create(getContext());

        Allocation overlayAlloc = Allocation.createFromBitmap(rs, overlay);
        Allocation outputAlloc = Allocation.createFromBitmap(rs, overlay);

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        blur.setInput(overlayAlloc);
        blur.setRadius(radius);
        blur.forEach(outputAlloc);

        outputAlloc.copyTo(overlay);

        rs.destroy();
        // The canvas switches to the scaled bitmap, which is the returned result. The blurred
        // overlay region is drawn back onto it and then dimmed.
        canvas.setBitmap(wallPaper);
        canvas.drawBitmap(overlay, rectDes, rectSrc, paint);
        canvas.drawARGB(alpha, 0, 0, 0);

        if (DEBUG) {
            Log.d(TAG, "setBlurImageBitmap take " + String.valueOf(System.currentTimeMillis() - startMs) + " millis sec.");
        }
        return wallPaper;
    }

    @Override
    public void setAlpha(int alpha) {
        ALPHA = alpha;
    }

    public void setBlurImageBitmap(Bitmap bitmap) {
        setBlurImageBitmap(bitmap, RADIUS, DIVIDE, ALPHA);
    }

    public void setBlurImageBitmap(Bitmap bitmap, int radius, float divide, int alpha) {
        setImageBitmap(jFastblur(mContext, bitmap, radius, divide, alpha));
    }

    public void setBlurImageDrawable(Drawable drawable) {
		// The cast requires a BitmapDrawable; any other Drawable type throws ClassCastException.
		setBlurImageBitmap(((BitmapDrawable) drawable).getBitmap(), RADIUS, DIVIDE, ALPHA);
    }

    public void setBlurImageDrawable(Drawable drawable, int radius, float divide, int alpha) {
        if (DEBUG) {
            Log.d(TAG, "setBlurImageDrawable");
        }
        BitmapDrawable bd = (BitmapDrawable) drawable;
        setBlurImageBitmap(bd.getBitmap(), radius, divide, alpha);
    }

    public void setWallpaperAsImage() {
        if (DEBUG) {
            Log.d(TAG, "setWallpaperAsImage");
        }
        Drawable curWallpaper;
        // Uses wallpaperManager when set, otherwise the manager for this view's context.
        curWallpaper = (wallpaperManager != null ? wallpaperManager : WallpaperManager.getInstance(getContext())).getDrawable();
        setBlurImageDrawable(curWallpaper, RADIUS, DIVIDE, ALPHA);
    }


}
