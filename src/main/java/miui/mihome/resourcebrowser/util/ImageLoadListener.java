package miui.mihome.resourcebrowser.util;

import android.graphics.Bitmap;

/**
 * Told when an ImageLoader has an image ready, or could not get it.
 */
public interface ImageLoadListener {
    /** The image of the local path is decoded; index is the one given with the request. */
    void onImageLoaded(String localPath, Bitmap bitmap, int index);

    void onImageLoadFailed(String localPath, int index);
}
