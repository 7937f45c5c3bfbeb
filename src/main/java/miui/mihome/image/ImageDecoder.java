package miui.mihome.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file at the smallest power-of-two subsampling that still covers the wanted
 * size.
 */
public class ImageDecoder {
    private ImageDecoder() {
    }

    /** Null when the file cannot be decoded; a size of 0 or less decodes at full size. */
    public static Bitmap decode(ImageSource source, int width, int height, byte[] tempStorage) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTempStorage = tempStorage;
        int sample = 1;
        if (width > 0 && height > 0) {
            while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(source.getPath(), options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
