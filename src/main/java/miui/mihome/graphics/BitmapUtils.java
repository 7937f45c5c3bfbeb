package miui.mihome.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding and scaling of the resource browser.
 */
public class BitmapUtils {
    private BitmapUtils() {
    }

    /** Reads only the size of the image file, into the options' outWidth and outHeight. */
    public static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /** Decodes the source subsampled by 2^sampleShift; null when it cannot be read. */
    public static Bitmap decodeBitmap(BitmapSource source, int sampleShift) {
        if (source.getPath() == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1 << Math.max(0, sampleShift);
        try {
            return BitmapFactory.decodeFile(source.getPath(), options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * The bitmap scaled to the size, or the bitmap itself when it has that size already. The
     * source is recycled when recycleSource is set and a new bitmap was made.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean recycleSource) {
        if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (recycleSource && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
