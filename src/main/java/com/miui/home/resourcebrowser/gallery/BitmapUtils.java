package com.miui.home.resourcebrowser.gallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap and background-job helpers of the crop screen.
 */
final class BitmapUtils {
    private static final int MAX_SIDE = 2048;

    private BitmapUtils() {
    }

    static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            Log.w("CropImage", "close failed", e);
        }
    }

    /** The image of the URI, subsampled so no side is over 2048 pixels; null when unreadable. */
    static Bitmap decodeUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            closeSilently(in);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException | OutOfMemoryError e) {
            Log.w("CropImage", "cannot decode " + uri, e);
            return null;
        } finally {
            closeSilently(in);
        }
    }

    /**
     * The bitmap scaled to cover the target size and cut to it from the middle. A smaller bitmap
     * is enlarged only when scaleUp is set; the source is recycled when recycle is set and a new
     * bitmap was made.
     */
    static Bitmap resizeBitmap(Matrix matrix, Bitmap source, int targetWidth, int targetHeight, boolean scaleUp,
            boolean recycle) {
        float scale = Math.max((float) targetWidth / source.getWidth(), (float) targetHeight / source.getHeight());
        if (scale > 1f && !scaleUp) {
            scale = 1f;
        }
        Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((targetWidth - source.getWidth() * scale) / 2f,
                (targetHeight - source.getHeight() * scale) / 2f);
        canvas.drawBitmap(source, matrix, null);
        if (recycle && result != source) {
            source.recycle();
        }
        return result;
    }

    /**
     * Runs the job on a worker thread with a progress dialog on the activity; the dialog goes when
     * the job ends or the activity is destroyed.
     */
    static void runWithProgress(MonitoredActivity activity, String title, String message, Runnable job,
            Handler handler) {
        final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        final MonitoredActivity.LifeCycleListener listener = a -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        };
        activity.addLifeCycleListener(listener);
        new Thread(() -> {
            try {
                job.run();
            } finally {
                handler.post(() -> {
                    activity.removeLifeCycleListener(listener);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });
            }
        }, "CropImageJob").start();
    }
}
