package miui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/** Stand-in for the OS image helpers: decodes bitmaps from an InputStreamLoader. */
public final class ImageUtils {

    private ImageUtils() {
    }

    /** Reads only the bounds of the image: outWidth and outHeight, -1 when unreadable. */
    public static BitmapFactory.Options getBitmapSize(InputStreamLoader loader) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream in = loader.get();
            if (in != null) {
                BitmapFactory.decodeStream(in, null, options);
            }
        } finally {
            loader.close();
        }
        return options;
    }

    /** Decodes the image, halving its size until it holds at most maxPixels pixels. */
    public static Bitmap getBitmap(InputStreamLoader loader, int maxPixels) {
        BitmapFactory.Options bounds = getBitmapSize(loader);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while ((long) (bounds.outWidth / sample) * (bounds.outHeight / sample) > maxPixels) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try {
            InputStream in = loader.get();
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } finally {
            loader.close();
        }
    }
}
