/*
 * Shows a blurred, darkened copy of a bitmap, a drawable or the system wallpaper inside an
 * ImageView. The setBlurImage methods pass the image, with a blur radius, divide and alpha, to
 * helper routines that produce and set the blurred bitmap. The class also holds two blur routines:
 * a CPU stack blur in jFastblur and a RenderScript blur in renderScriptBlur. Both first shrink the
 * source to 96 pixels wide and end by drawing a black overlay at the given alpha. Radius, alpha
 * and the WallpaperManager are static, so every instance shares them, and setAlpha on one view
 * changes the overlay value for all of them. Log text is assembled at run time from slices of the
 * encodedChars table through one of four decode helpers.
 */
package com.miui.home;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miui.home.launcher.LauncherHelper;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.hotseats.HotseatsHelper;
import com.miui.home.recents.settings.RecentsSettingsHelper;
import com.miui.home.recents.settings.RecentsSettingsUtils;

public class ModsCenterWallView extends ImageView {
    /**
     * Set only in the static initializer, from a slice of encodedChars, so its value exists only
     * after that table is filled.
     */
    private static final String TAG;
    /**
     * Default blur radius, returned by getBlurRadius when its runtime check is positive.
     */
    static int RADIUS = 6;
    static float DIVIDE = 1f;
    /**
     * The static initializer below runs after this initializer and sets the field to 0. The
     * effective starting overlay alpha is therefore 0 until setAlpha is called.
     */
    static int ALPHA = 95;
    /**
     * Shared by all instances and written only by the two-argument constructor. getWallpaper, and
     * so setWallpaperAsImage, sees null until at least one view has been built that way.
     */
    static WallpaperManager wallpaperManager = null;
    /**
     * Short table that every decode call slices by a start and a length. Many call sites read from
     * the same array.
     */
    private static final short[] encodedChars;
    private static final boolean DEBUG = true;
    public ModsCenterWallView(Context context) {
        super(context);
    }

    /**
     * The only constructor that stores the WallpaperManager and blurs the wallpaper straight away,
     * using the static radius, divide and alpha defaults. The other two constructors leave the
     * image empty.
     */
    public ModsCenterWallView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        wallpaperManager = LauncherHelper.getWallpaperManager(context);

        RecentsSettingsHelper.setBlurImageBitmap(this, RecentsSettingsHelper.getBitmap(getWallpaper()), getBlurRadius(), getDivide(), getAlphaValue());
    }

    public ModsCenterWallView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Returns the shared ALPHA when LauncherCommonUtils.runtimeCheck() is positive, otherwise 0,
     * which means no overlay.
     */
    public static int getAlphaValue() {
        return LauncherCommonUtils.runtimeCheck() > 0 ? ALPHA: 0;
    }
    /**
     * Returns null when HotseatsHelper.runtimeCheck() is positive, otherwise the shared manager,
     * which may itself still be null.
     */
    public static WallpaperManager getWallpaper() {
        return HotseatsHelper.runtimeCheck() > 0 ? null : wallpaperManager;
    }
    /**
     * Casts its argument to this view type and reads the inherited mContext field. Any other
     * object type throws ClassCastException; when the check is not negative the method returns
     * null.
     */
    public static Context getViewContext(Object obj) {
        return HotseatsHelper.runtimeCheck() < 0 ? ((ModsCenterWallView) obj).mContext : null;
    }

    /**
     * The runtime check here uses a non-strict comparison (>= 0), unlike the strict comparison in
     * getAlphaValue and getBlurRadius.
     */
    public static float getDivide() {
        return LauncherHelper.runtimeCheck() >= 0 ? DIVIDE : 0;
    }

    /**
     * A result of 0 makes jFastblur return null, because it skips the blur when radius is below 1.
     */
    public static int getBlurRadius() {
        return LauncherCommonUtils.runtimeCheck() > 0 ? RADIUS : 0;
    }
    /**
     * Hands back the same static table, not a copy. The decode helpers receive it as an Object and
     * cast it back to short[].
     */
    public static short[] getEncodedChars() {
        return HotseatsHelper.runtimeCheck() < 0 ? encodedChars : null;
    }
    /**
     * Turns the value from a seed accessor into an int via RecentsSettingsUtils.intValue. Callers
     * XOR that int with a constant to get a start, a length or a key.
     */
    public static int getIntValue(Object str) {
        return LauncherCommonUtils.runtimeCheck() > 0 ? RecentsSettingsUtils.intValue(str) : 0;
    }
    /**
     * The four decode helpers share one signature: table, start index, length and key. They differ
     * only in which helper class decodes and which runtime check gates the call. Each returns null
     * when its check fails.
     */
    public static String decodeLabel(Object obj, int start, int length, int key) {
        return RecentsSettingsUtils.runtimeCheck() >= 0
                ? LauncherCommonUtils.decode((short[]) obj, start, length, key) : null;
    }
    public static String decodeChunk(Object obj, int start, int length, int key) {
        return LauncherHelper.runtimeCheck() > 0 ?
                RecentsSettingsUtils.decode((short[]) obj, start, length, key) : null;
    }

    public static String decodeString(Object obj, int start, int length, int key) {
        return LauncherCommonUtils.runtimeCheck() > 0
                ? HotseatsHelper.decode((short[]) obj, start, length, key)
                : null;
    }

    public static String decodeBlock(Object obj, int start, int length, int key) {
        return LauncherHelper.runtimeCheck() >= 0
                ? RecentsSettingsHelper.decode((short[]) obj, start, length, key) : null;
    }

    /**
     * Stack-blurs a 96-pixel-wide copy of the source with a box of radius pixels on each side,
     * then darkens it with the alpha overlay. It returns the new bitmap, or null when radius is
     * below 1.
     */
    public Bitmap jFastblur(Context context, Bitmap bitmap, int radius, float divide, int alpha) {
        long start = RecentsSettingsHelper.currentTimeMillis();
        // The scaled height is an integer quotient. For a 1080x1920 source, 1080 / 96 = 11 and
        // 1920 / 11 = 174, giving 96x174. When the width value is below 96 the divisor is zero,
        // and the integer division throws ArithmeticException.
        Bitmap bitmapZoomIn = LauncherHelper.createScaledBitmap(bitmap, 96, LauncherCommonUtils.getHeight(bitmap) / (RecentsSettingsUtils.getWidth(bitmap) / 96), true);
        // The scaled bitmap above is created before this test, so even a skipped blur pays for
        // scaling and can hit the zero-width division.
        if (radius < 1) {
            bitmapZoomIn = null;
        } else {
            int width = RecentsSettingsUtils.getWidth(bitmapZoomIn);
            int height = LauncherCommonUtils.getHeight(bitmapZoomIn);

            // Receives the ARGB pixels of the scaled bitmap and later the final blurred result;
            // the alpha byte of each pixel is kept through both passes.
            int[] pixels = new int[width * height];
            // The key, start and length for each log slice are constants XORed with getIntValue of
            // a seed. The next lines join width, a decoded separator, height, a decoded prefix and
            // the pixel count into one debug log line.
            short[] inputNoteChars = getEncodedChars();
            int inputNoteKey = 0x1ab2f2 ^ getIntValue(LauncherCommonUtils.inputNoteKeySeed());
            decodeChunk(inputNoteChars, 0x1ac950 ^ getIntValue(RecentsSettingsHelper.inputNoteStartSeed()),
                    0x1ac5e1 ^ getIntValue(LauncherHelper.inputNoteLengthSeed()), inputNoteKey);
            StringBuilder stringBuilder = RecentsSettingsUtils.append(new StringBuilder(),
                    width);
            short[] inputSeparatorChars = getEncodedChars();
            int inputSeparatorKey = 0x1ac8ef ^ getIntValue(RecentsSettingsHelper.inputSeparatorKeySeed());
            StringBuilder stringBuilder2 = RecentsSettingsUtils.append(RecentsSettingsHelper
                    .append(stringBuilder,
                            decodeChunk(inputSeparatorChars,
                                    0x1aba39 ^ getIntValue(RecentsSettingsUtils.inputSeparatorStartSeed()),
                                    0x1aabbe ^ getIntValue(LauncherCommonUtils.inputSeparatorLengthSeed()),
                                    inputSeparatorKey)),
                    height);
            short[] inputSizePrefixChars = getEncodedChars();
            int inputSizePrefixKey = 0x1aad49 ^ getIntValue(LauncherHelper.inputSizePrefixKeySeed());
            LauncherHelper.debugLog(RecentsSettingsUtils.append(RecentsSettingsHelper
                    .append(stringBuilder2,
                            decodeString(inputSizePrefixChars,
                                    0x1ab2bb ^ getIntValue(LauncherHelper.inputSizePrefixStartSeed()),
                                    0x1abdaa ^ getIntValue(RecentsSettingsHelper.inputSizePrefixLengthSeed()),
                                    inputSizePrefixKey)),
                    pixels.length));

            // Loads the scaled image row by row with stride width, so index y * width + x
            // addresses pixel (x, y).
            LauncherCommonUtils.getPixels(bitmapZoomIn, pixels, 0, width, 0, 0, width, height);

            int widthMax = width - 1;
            int heightMax = height - 1;

            int pixelCount = width * height;
            // The window spans radius pixels on each side plus the centre; radius 6 gives div 13.
            int div = radius + radius + 1;
            // Horizontal-pass output, one channel per array. The vertical pass reads these while
            // it overwrites pixels.
            int[] reds = new int[pixelCount];
            int[] greens = new int[pixelCount];
            int[] blues = new int[pixelCount];
            // Sized for the larger dimension because the horizontal pass uses it for column
            // indices and the vertical pass reuses it for row offsets.
            int[] limits = new int[LauncherHelper.max(width, height)];

            // divSum equals (radius + 1) squared, the sum of the triangular weights across the
            // window. For radius 6, halfDiv is 7 and divSum is 49. The table then has 12544
            // entries, which covers the largest possible weighted sum of 255 * 49 = 12495.
            int halfDiv = div + 1 >> 1;
            int divSum = halfDiv * halfDiv;
            int[] divTable = new int[divSum * 256];
            // Precomputes the weighted sum divided by divSum, so each output channel is a table
            // lookup rather than a division.
            for (int index = 0; index < divSum * 256; index++) {
                divTable[index] = index / divSum;
            }

            int pixelIndex = 0;
            int rowStart = 0;
            // Creates a div-by-3 int array used as a ring buffer of red, green and blue values for
            // the pixels currently inside the window.
            int[] stackSize = {div, 3};
            int[][] stack = (int[][]) LauncherCommonUtils.newArray(
                    RecentsSettingsHelper.intClass(), stackSize);
            int radiusPlusOne = radius + 1;
            // Horizontal pass of the stack blur
            for (int y = 0; y < height; y++) {
                int blueSum = 0;
                int greenSum = 0;
                int redSum = 0;
                int blueOutSum = 0;
                int greenOutSum = 0;
                int redOutSum = 0;
                int blueInSum = 0;
                int greenInSum = 0;
                int redInSum = 0;
                // Fills the window for the first pixel of the row. Negative offsets clamp to
                // column 0, so the left edge is repeated. Each weight is radius + 1 minus the
                // distance from the centre: for radius 6, offset -6 weighs 1 and offset 0 weighs
                // 7. Entries at or left of the centre go into the out sums, entries to the right
                // into the in sums.
                for (int offset = -radius; offset <= radius; offset++) {
                    // pixelIndex equals the start of the current row here, because the loop below
                    // advances it exactly width times per row.
                    int pixel = pixels[LauncherHelper.min(widthMax,
                            LauncherHelper.max(offset, 0)) + pixelIndex];
                    int[] entry = stack[offset + radius];
                    entry[0] = (0xff0000 & pixel) >> 16;
                    entry[1] = (0xff00 & pixel) >> 8;
                    entry[2] = pixel & 0xff;
                    int weight = radiusPlusOne - LauncherCommonUtils.abs(offset);
                    redSum += entry[0] * weight;
                    greenSum += entry[1] * weight;
                    blueSum += entry[2] * weight;
                    if (offset > 0) {
                        redInSum += entry[0];
                        greenInSum += entry[1];
                        blueInSum += entry[2];
                    } else {
                        redOutSum += entry[0];
                        greenOutSum += entry[1];
                        blueOutSum += entry[2];
                    }
                }

                int stackPointer = radius;
                // For each column: store the averaged sum, subtract the out sum, drop the oldest
                // entry from the out sum, and overwrite it with the pixel radius + 1 to the right.
                // That pixel is added to the in sum and the in sum is added to the total. The
                // pointer then advances, and the new centre entry moves from the in sum to the out
                // sum.
                for (int x = 0; x < width; x++) {
                    reds[pixelIndex] = divTable[redSum];
                    greens[pixelIndex] = divTable[greenSum];
                    blues[pixelIndex] = divTable[blueSum];
                    int red = redSum - redOutSum;
                    int green = greenSum - greenOutSum;
                    int blue = blueSum - blueOutSum;
                    // The slot radius positions behind the pointer holds the leftmost pixel, which
                    // leaves the window at this step; adding div keeps the modulo operand
                    // non-negative.
                    int[] entry = stack[(stackPointer - radius + div) % div];
                    int redOut = redOutSum - entry[0];
                    int greenOut = greenOutSum - entry[1];
                    int blueOut = blueOutSum - entry[2];
                    // Column look-ahead indices are the same for every row, so they are computed
                    // once on the first row. Clamping to widthMax repeats the right edge pixel.
                    if (y == 0) {
                        limits[x] = LauncherHelper.min(x + radius + 1, widthMax);
                    }
                    int pixel = pixels[limits[x] + rowStart];
                    entry[0] = (0xff0000 & pixel) >> 16;
                    entry[1] = (0xff00 & pixel) >> 8;
                    entry[2] = pixel & 0xff;
                    int redIn = redInSum + entry[0];
                    int greenIn = greenInSum + entry[1];
                    int blueIn = blueInSum + entry[2];
                    redSum = red + redIn;
                    greenSum = green + greenIn;
                    blueSum = blue + blueIn;
                    stackPointer = (stackPointer + 1) % div;
                    int[] next = stack[stackPointer % div];
                    redOutSum = redOut + next[0];
                    greenOutSum = greenOut + next[1];
                    blueOutSum = blueOut + next[2];
                    redInSum = redIn - next[0];
                    greenInSum = greenIn - next[1];
                    blueInSum = blueIn - next[2];
                    pixelIndex++;
                }
                // rowStart tracks the same row start as pixelIndex and is used to address the
                // incoming pixel.
                rowStart += width;
            }

            // Vertical pass of the stack blur
            for (int x = 0; x < width; x++) {
                int blueSum = 0;
                int greenSum = 0;
                int redSum = 0;
                int blueOutSum = 0;
                int greenOutSum = 0;
                int redOutSum = 0;
                int blueInSum = 0;
                int greenInSum = 0;
                int redInSum = 0;
                // Starts radius rows above the current column. The max call below clamps those
                // rows to row 0, repeating the top edge.
                int rowOffset = -radius * width;
                for (int offset = -radius; offset <= radius; offset++) {
                    int index = LauncherHelper.max(0, rowOffset) + x;
                    int[] entry = stack[offset + radius];
                    entry[0] = reds[index];
                    entry[1] = greens[index];
                    entry[2] = blues[index];
                    int weight = radiusPlusOne - LauncherCommonUtils.abs(offset);
                    redSum += reds[index] * weight;
                    greenSum += greens[index] * weight;
                    blueSum += blues[index] * weight;
                    if (offset > 0) {
                        redInSum += entry[0];
                        greenInSum += entry[1];
                        blueInSum += entry[2];
                    } else {
                        redOutSum += entry[0];
                        greenOutSum += entry[1];
                        blueOutSum += entry[2];
                    }
                    // The row offset advances only while offset is below heightMax. In an image
                    // with fewer rows than the window, the remaining entries therefore keep
                    // repeating the last row that was reached.
                    if (offset < heightMax) {
                        rowOffset += width;
                    }
                }
                int outIndex = x;
                int stackPointer = radius;
                for (int y = 0; y < height; y++) {
                    // Keeps the original alpha byte and replaces red, green and blue with the
                    // averaged vertical sums, writing down the column one row (width entries) at a
                    // time.
                    pixels[outIndex] = ~0xffffff & pixels[outIndex] | divTable[redSum] << 16 | divTable[greenSum] << 8 | divTable[blueSum];
                    int red = redSum - redOutSum;
                    int green = greenSum - greenOutSum;
                    int blue = blueSum - blueOutSum;
                    int[] entry = stack[(stackPointer - radius + div) % div];
                    int redOut = redOutSum - entry[0];
                    int greenOut = greenOutSum - entry[1];
                    int blueOut = blueOutSum - entry[2];
                    // Row look-ahead offsets are computed on the first column only and already
                    // multiplied by width. For example, with height 174 and radius 6, row 170
                    // reads row 173, the clamp at heightMax.
                    if (x == 0) {
                        limits[y] = LauncherHelper.min(y + radiusPlusOne, heightMax)
                                * width;
                    }
                    int index = x + limits[y];
                    entry[0] = reds[index];
                    entry[1] = greens[index];
                    entry[2] = blues[index];
                    int redIn = redInSum + entry[0];
                    int greenIn = greenInSum + entry[1];
                    int blueIn = blueInSum + entry[2];
                    redSum = red + redIn;
                    greenSum = green + greenIn;
                    blueSum = blue + blueIn;
                    stackPointer = (stackPointer + 1) % div;
                    int[] next = stack[stackPointer];
                    redOutSum = redOut + next[0];
                    greenOutSum = greenOut + next[1];
                    blueOutSum = blueOut + next[2];
                    redInSum = redIn - next[0];
                    greenInSum = greenIn - next[1];
                    blueInSum = blueIn - next[2];
                    outIndex += width;
                }
            }

            // Builds a second debug log line in the same way as the first, from width, height,
            // decoded separator and prefix slices, and the pixel count.
            short[] outputNoteChars = getEncodedChars();
            int outputNoteKey = 0x1ab6bc ^ getIntValue(LauncherHelper.outputNoteKeySeed());
            decodeBlock(outputNoteChars,
                    0xdcc3 ^ getIntValue(LauncherCommonUtils.outputNoteStartSeed()),
                    0x1ac5e4 ^ getIntValue(RecentsSettingsUtils.outputNoteLengthSeed()), outputNoteKey);
            StringBuilder stringBuilder3 = RecentsSettingsUtils.append(new StringBuilder(),
                    width);
            short[] outputSeparatorChars = getEncodedChars();
            int outputSeparatorKey = 0x1aa5b6 ^ getIntValue(RecentsSettingsHelper.outputSeparatorKeySeed());
            StringBuilder stringBuilder4 = RecentsSettingsUtils.append(RecentsSettingsHelper
                            .append(stringBuilder3,
                                    decodeString(outputSeparatorChars,
                                            0x1aba99 ^ getIntValue(LauncherHelper.outputSeparatorStartSeed()),
                                            0x1ac5c6 ^ getIntValue(LauncherCommonUtils.outputSeparatorLengthSeed()),
                                            outputSeparatorKey)),
                    height);
            short[] outputSizePrefixChars = getEncodedChars();
            int outputSizePrefixKey = 0x1aac03 ^ getIntValue(RecentsSettingsUtils.outputSizePrefixKeySeed());
            LauncherHelper.debugLog(RecentsSettingsUtils.append(RecentsSettingsHelper
                            .append(stringBuilder4,
                                    decodeChunk(outputSizePrefixChars,
                                            0x1ab9e8 ^ getIntValue(RecentsSettingsHelper.outputSizePrefixStartSeed()),
                                            0xdcf6 ^ getIntValue(RecentsSettingsHelper.outputSizePrefixLengthSeed()),
                                            outputSizePrefixKey)),
                    pixels.length));
            // Writes the blurred pixels back into the scaled bitmap, which is then returned.
            RecentsSettingsHelper.setPixels(bitmapZoomIn, pixels, 0, width, 0, 0, width, height);
            Canvas canvas = new Canvas(bitmapZoomIn);
            // Paints over the blurred image with alpha and three zero colour components, so a
            // higher alpha gives a darker result.
            RecentsSettingsUtils.drawARGB(canvas, alpha, 0, 0, 0);
            // cot minus start, measured from before scaling, is the elapsed time placed between
            // decoded prefix and suffix text in the timing log line.
            long cot = RecentsSettingsHelper.currentTimeMillis();
            short[] timingNoteChars = getEncodedChars();
            int timingNoteKey = 0x1aad9f ^ getIntValue(LauncherCommonUtils.timingNoteKeySeed());
            decodeLabel(timingNoteChars,
                    0x1aaae6 ^ getIntValue(RecentsSettingsHelper.timingNoteStartSeed()),
                    0xdc74 ^ getIntValue(LauncherHelper.timingNoteLengthSeed()), timingNoteKey);
            StringBuilder stringBuilder5 = new StringBuilder();
            short[] timingPrefixChars = getEncodedChars();
            int timingPrefixKey = 0x1ac7d1 ^ getIntValue(RecentsSettingsHelper.timingPrefixKeySeed());
            StringBuilder stringBuilder6 = RecentsSettingsHelper.append(RecentsSettingsHelper
                            .append(stringBuilder5,
                                    decodeBlock(timingPrefixChars,
                                            0x1aa7c3 ^ getIntValue(LauncherCommonUtils.timingPrefixStartSeed()),
                                            0x1aa70a ^ getIntValue(LauncherCommonUtils.timingPrefixLengthSeed()),
                                            timingPrefixKey)),
                    LauncherHelper.longToString(cot - start));
            short[] timingSuffixChars = getEncodedChars();
            int timingSuffixKey = 0x1abf2d ^ getIntValue(LauncherCommonUtils.timingSuffixKeySeed());
            LauncherHelper.debugLog(RecentsSettingsHelper.append(stringBuilder6,
                    decodeString(timingSuffixChars,
                            0x1ab663 ^ getIntValue(LauncherHelper.timingSuffixStartSeed()),
                            0x1ab333 ^ getIntValue(LauncherCommonUtils.inputNoteKeySeed()),
                            timingSuffixKey)));
        }
        // Null when radius is below 1, otherwise the scaled bitmap that now holds the blurred,
        // darkened image.
        return bitmapZoomIn;
    }

    /**
     * Blurs with a RenderScript blur script instead of the loops above. It works on a padded copy
     * and copies the blurred area back into the 96-pixel-wide scaled bitmap, which it returns.
     */
    public Bitmap renderScriptBlur(Bitmap bitmap, int radius, float divide, int alpha) {
        Rect rect = new Rect();
        Rect rect2 = new Rect();

        long startTime = RecentsSettingsHelper.currentTimeMillis();
        // The true argument asks for a modifiable copy, so the caller's bitmap is left as it was.
        Bitmap bitmapZoomInv2 = RecentsSettingsHelper.copy(bitmap, RecentsSettingsUtils.getConfig(bitmap), true);

        Bitmap bitmapZoomIn = LauncherHelper.createScaledBitmap(bitmapZoomInv2, 96, LauncherCommonUtils.getHeight(bitmapZoomInv2) / (RecentsSettingsUtils.getWidth(bitmapZoomInv2) / 96), true);

        // The work bitmap is larger by radius on each side. With radius 6 and a 96x174 scaled
        // image it is 108x186, which gives the blur room at the edges.
        Bitmap createBitmap = RecentsSettingsUtils.createBitmap(RecentsSettingsUtils.getWidth(bitmapZoomIn) + radius * 2, LauncherCommonUtils.getHeight(bitmapZoomIn) + radius * 2, RecentsSettingsUtils.getConfig(bitmapZoomIn));

        rect.top = 0;
        rect.left = 0;
        rect.right = RecentsSettingsUtils.getWidth(bitmapZoomIn);
        rect.bottom = LauncherCommonUtils.getHeight(bitmapZoomIn);

        // rect2 starts radius pixels in from the top-left corner. The same rectangle is used to
        // place the image into the work bitmap and to read it back out.
        rect2.top = radius;
        rect2.left = radius;
        rect2.right = RecentsSettingsUtils.getWidth(bitmapZoomIn);
        rect2.bottom = LauncherCommonUtils.getHeight(bitmapZoomIn);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        LauncherCommonUtils.setFlags(paint, LauncherHelper.getPaintFlags());
        RecentsSettingsUtils.setAntiAlias(paint, true);
        // Fills the work bitmap with opaque white (alpha, red, green and blue all 255) before
        // drawing, so the padding is white rather than transparent.
        RecentsSettingsUtils.drawARGB(canvas, 255, 255, 255, 255);

        LauncherHelper.drawBitmap(canvas, bitmapZoomIn, rect, rect2, paint);

        RenderScript create = RecentsSettingsUtils.createRenderScript(LauncherCommonUtils.getContext(this));

        // Two allocations are made from the same bitmap: the first is the blur input, the second
        // receives the output that is copied back into createBitmap.
        Allocation createFromBitmap = LauncherHelper.createFromBitmap(create, createBitmap);
        Allocation createTyped = LauncherHelper.createFromBitmap(create, createBitmap);

        // The blur script is created for four 8-bit channels per pixel, matching ARGB bitmap data.
        ScriptIntrinsicBlur create2 = RecentsSettingsHelper.createBlur(create, LauncherHelper.u8x4Element(create));
        LauncherHelper.setRadius(create2, radius);
        LauncherCommonUtils.setInput(create2, createFromBitmap);
        RecentsSettingsHelper.forEach(create2, createTyped);
        LauncherHelper.copyTo(createTyped, createBitmap);

        // The RenderScript context is destroyed once the result is back in createBitmap; the
        // canvas is then pointed at the scaled bitmap so the blurred area is drawn back into it.
        LauncherHelper.destroy(create);
        LauncherHelper.setBitmap(canvas, bitmapZoomIn);
        LauncherHelper.drawBitmap(canvas, createBitmap, rect2, rect, paint);

        // Same darkening overlay as in jFastblur, applied to the scaled bitmap that is returned.
        RecentsSettingsUtils.drawARGB(canvas, alpha, 0, 0, 0);

        // step2time minus startTime covers copy, scaling, blur and overlay, and goes into the
        // timing debug line built below.
        long step2time = RecentsSettingsHelper.currentTimeMillis();

        short[] scriptNoteChars = getEncodedChars();
        int scriptNoteKey = 0x1abe92 ^ getIntValue(RecentsSettingsUtils.scriptNoteKeySeed());
        decodeString(scriptNoteChars, 0x1aab4d ^ getIntValue(LauncherHelper.scriptNoteStartSeed()),
                0x1ac53a ^ getIntValue(LauncherCommonUtils.scriptNoteLengthSeed()), scriptNoteKey);
        StringBuilder stringBuilder = new StringBuilder();
        short[] scriptTimingPrefixChars = getEncodedChars();
        int scriptTimingPrefixKey = 0x1ab519 ^ getIntValue(RecentsSettingsHelper.scriptTimingPrefixKeySeed());
        StringBuilder stringBuilder2 = RecentsSettingsHelper.append(RecentsSettingsHelper.append(stringBuilder,
                        decodeBlock(scriptTimingPrefixChars,
                                0x1abeef ^ getIntValue(RecentsSettingsUtils.scriptTimingPrefixStartSeed()),
                                0x1ab2e4 ^ getIntValue(RecentsSettingsHelper.scriptTimingPrefixLengthSeed()),
                                scriptTimingPrefixKey)),
                LauncherHelper.longToString(step2time - startTime));
        short[] scriptTimingSuffixChars = getEncodedChars();
        int scriptTimingSuffixKey = 0x1aacbf ^ getIntValue(LauncherHelper.scriptTimingSuffixKeySeed());
        LauncherHelper.debugLog(RecentsSettingsHelper.append(stringBuilder2,
                decodeLabel(scriptTimingSuffixChars,
                        0x1aa7e7 ^ getIntValue(RecentsSettingsHelper.outputSeparatorKeySeed()),
                        0x1ab9e9 ^ getIntValue(RecentsSettingsUtils.scriptTimingSuffixLengthSeed()),
                        scriptTimingSuffixKey)));
        return bitmapZoomIn;
    }

    static {
        ALPHA = 0;
        encodedChars = new short[]{1565, 1587, 1578, 1581, 1565, 1598, 1596, 1588, 1592, 1581, 1584, 1578, 1585,
                1595, 1558, 1586, 1598, 1592, 1594, 1545, 1590, 1594, 1576, 445, 420, 437, 2703, 2671, 3144, 3153,
                3136, 755, 764, 1725, 1683, 1674, 1677, 1725, 1694, 1692, 1684, 1688, 1677, 1680, 1674, 1681, 1691,
                1718, 1682, 1694, 1688, 1690, 1705, 1686, 1690, 1672, 1465, 1429, 1458, 1440, 1447, 1457, 1471, 1446,
                1441, 1523, 1447, 1458, 1464, 1462, 1523, 1736, 1669, 1665, 1668, 1668, 1665, 1691, 1736, 1691, 1677,
                1675, 1734, 856, 886, 879, 872, 856, 891, 889, 881, 893, 872, 885, 879, 884, 894, 851, 887, 891, 893,
                895, 844, 883, 895, 877, 1577, 1599, 1582, 1560, 1590, 1583, 1576, 1555, 1591, 1595, 1597, 1599, 1560,
                1587, 1582, 1591, 1595, 1578, 1658, 1582, 1595, 1585, 1599, 1658, 3043, 2990, 2986, 2991, 2991, 2986,
                2992, 3043, 2992, 2982, 2976, 3053, 2911, 2929, 2920, 2927, 2911, 2940, 2942, 2934, 2938, 2927, 2930,
                2920, 2931, 2937, 2900, 2928, 2940, 2938, 2936, 2891, 2932, 2936, 2922, 680, 702, 687, 665, 695, 686,
                681, 658, 694, 698, 700, 702, 671, 681, 698, 684, 698, 697, 695, 702, 2432, 2478, 2487, 2480, 2432,
                2467, 2465, 2473, 2469, 2480, 2477, 2487, 2476, 2470, 2443, 2479, 2467, 2469, 2471, 2452, 2475, 2471,
                2485, 976, 966, 983, 1012, 962, 975, 975, 979, 962, 979, 966, 977, 994, 976, 1002, 974, 962, 964,
                966};
        // TAG is sliced from the table with the same XOR scheme of constant and seed used
        // throughout the class.
        short[] tagChars = getEncodedChars();
        int tagKey = 0x1aad5a ^ getIntValue(LauncherCommonUtils.tagKeySeed());
        TAG = decodeString(tagChars, 0x1ac16c ^ getIntValue(LauncherCommonUtils.tagStartSeed()),
                0x1abe94 ^ getIntValue(RecentsSettingsUtils.tagLengthSeed()), tagKey);
    }

    /**
     * Overrides the view's own alpha handling and only stores the value in the static ALPHA. Every
     * instance's next blur uses it, and the view's own transparency is not changed by this call.
     */
    @Override
    public void setAlpha(int alpha) {
        ALPHA = alpha;
    }

    /**
     * Uses the shared radius, divide and alpha from the static getters.
     */
    public void setBlurImageBitmap(Bitmap bitmap) {
        RecentsSettingsHelper.setBlurImageBitmap(this, bitmap, getBlurRadius(), getDivide(), getAlphaValue());
    }

    /**
     * Blurs through LauncherCommonUtils.fastBlur, passing this view and its context from
     * getViewContext, then sets the result as the image.
     */
    public void setBlurImageBitmap(Bitmap bitmap, int radius, float divide, int alpha) {
        LauncherHelper.setImageBitmap(this,
                LauncherCommonUtils.fastBlur(this, getViewContext(this), bitmap, radius, divide, alpha));
    }

    /**
     * Casts the argument to BitmapDrawable, so any other drawable type throws ClassCastException
     * before a blur starts.
     */
    public void setBlurImageDrawable(Drawable drawable) {
        RecentsSettingsHelper.setBlurImageBitmap(this, RecentsSettingsUtils.getBitmap((BitmapDrawable)
                drawable), getBlurRadius(), getDivide(), getAlphaValue());
    }

    /**
     * Applies the caller's radius, divide and alpha instead of the shared defaults; it has the
     * same BitmapDrawable cast requirement.
     */
    public void setBlurImageDrawable(Drawable drawable, int radius, float divide, int alpha) {
        short[] drawableNoteChars = getEncodedChars();
        int drawableNoteKey = 0xdfb ^ getIntValue(LauncherHelper.drawableNoteKeySeed());
        decodeChunk(drawableNoteChars, 0x1ab66e ^ getIntValue(LauncherCommonUtils.drawableNoteStartSeed()),
                0xdce0 ^ getIntValue(RecentsSettingsHelper.outputSizePrefixLengthSeed()), drawableNoteKey);
        short[] drawableExtraNoteChars = getEncodedChars();
        int drawableExtraNoteKey = 0x1ab064 ^ getIntValue(LauncherHelper.drawableExtraNoteKeySeed());
        decodeLabel(drawableExtraNoteChars,
                0x1ac923 ^ getIntValue(LauncherCommonUtils.drawableExtraNoteStartSeed()),
                0x1aaef6 ^ getIntValue(RecentsSettingsHelper.drawableExtraNoteLengthSeed()), drawableExtraNoteKey);
        RecentsSettingsHelper.setBlurImageBitmap(this,
                RecentsSettingsUtils.getBitmap((BitmapDrawable) drawable), radius, divide, alpha);
    }

    /**
     * Blurs the wallpaper drawable with the shared defaults. The manager comes from the static
     * field, which only the two-argument constructor sets.
     */
    public void setWallpaperAsImage() {
        short[] wallpaperNoteChars = getEncodedChars();
        int wallpaperNoteKey = 0x1aa305 ^ getIntValue(RecentsSettingsHelper.timingNoteStartSeed());
        decodeChunk(wallpaperNoteChars,
                0x1ac29b ^ getIntValue(LauncherCommonUtils.wallpaperNoteStartSeed()),
                0x1aaf11 ^ getIntValue(LauncherHelper.wallpaperNoteLengthSeed()), wallpaperNoteKey);
        short[] wallpaperExtraNoteChars = getEncodedChars();
        int wallpaperExtraNoteKey = 0xdfe6 ^ getIntValue(LauncherHelper.wallpaperExtraNoteKeySeed());
        decodeLabel(wallpaperExtraNoteChars,
                0x1ac9b5 ^ getIntValue(LauncherHelper.wallpaperExtraNoteStartSeed()),
                0x1aae94 ^ getIntValue(LauncherHelper.wallpaperExtraNoteLengthSeed()), wallpaperExtraNoteKey);
        RecentsSettingsHelper.setBlurImageDrawable(this, RecentsSettingsUtils.getDrawable(getWallpaper()), getBlurRadius(), getDivide(), getAlphaValue());
    }

}
