package io.branch.search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Stand-in for the search SDK's image loader (not served): no image server is reachable, so url
 * loads give no file and views show their fallback; cached files load from disk.
 */
public final class ImageLoader {
    private static final ImageLoader sInstance = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader get() {
        return sInstance;
    }

    /** The downloaded file of the request: none, as the url can't be reached. */
    public Future<File> load(ImageRequest request) {
        return CompletableFuture.completedFuture(null);
    }

    /** Shows the fallback that applies, since the url itself can't be reached. */
    public void load(ImageRequest request, ImageView view, Drawable fallbackDrawable, String fallbackUrl,
            String fallbackPath) {
        if (fallbackDrawable != null) {
            view.setImageDrawable(fallbackDrawable);
        } else if (fallbackPath != null) {
            load(fallbackPath, view);
        } else {
            view.setImageDrawable(null);
        }
    }

    /** Shows the image file at path, or nothing when it can't be decoded. */
    public void load(String path, ImageView view) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        view.setImageBitmap(bitmap);
    }
}
