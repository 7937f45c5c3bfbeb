/*
 * Bitmaps become lossless PNG data, either in memory or as files in one directory under the app's
 * files dir. Each file is named by a caller-chosen tag plus ".png". Saving, deleting and the path
 * helpers all derive the path from the tag the same way, so one tag always names one file.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns bitmaps into PNG bytes and keeps widget preview bitmaps as files named by a tag.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /** The PNG bytes of the bitmap, or null when it can't be written. */
    public static byte[] flattenBitmap(Bitmap bitmap) {
        // The initial capacity is width × height × 4, the size of the raw 32-bit pixels: 40,000
        // bytes for a 100×100 bitmap. The stream still grows past it if needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight() * 4);
        try {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return out.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "Could not write bitmap", e);
            return null;
        }
    }

    public static String getBitmapSavePath(Context context) {
        return new File(context.getFilesDir(), "widget_bitmaps").getAbsolutePath();
    }

    public static String getSaveBitmapAbsPathByUniqueTag(Context context, String uniqueTag) {
        return new File(getBitmapSavePath(context), uniqueTag + ".png").getAbsolutePath();
    }

    public static boolean saveBitmap(Bitmap bitmap, Context context, String uniqueTag) {
        if (bitmap == null || uniqueTag == null) {
            return false;
        }
        File file = new File(getSaveBitmapAbsPathByUniqueTag(context, uniqueTag));
        File dir = file.getParentFile();
        // The directory is created on the first save. If mkdirs fails, the method returns false
        // before trying to open the stream.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The result is compress's own success flag, and try-with-resources closes the file on
            // every path.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w(TAG, "Could not save bitmap " + uniqueTag, e);
            return false;
        }
    }

    public static boolean deleteSavedBitmapFile(Context context, String uniqueTag) {
        if (uniqueTag == null) {
            return false;
        }
        File file = new File(getSaveBitmapAbsPathByUniqueTag(context, uniqueTag));
        // A file that doesn't exist counts as a failed delete and returns false.
        return file.exists() && file.delete();
    }
}
