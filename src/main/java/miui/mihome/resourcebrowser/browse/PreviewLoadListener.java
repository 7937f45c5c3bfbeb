/*
 * Puts preview images loaded in the background on the detail page's preview pages. The owner's
 * indexOfLocalPath maps a local path to a page, and the first child of that page is the ImageView.
 * That view gets the bitmap, or the placeholder drawable on failure. The index passed to the
 * callbacks is not used; the page comes from the path.
 */
package miui.mihome.resourcebrowser.browse;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.home.R;

import miui.mihome.resourcebrowser.util.ImageLoadListener;

/**
 * Puts a loaded preview image on the page that shows its file; a failed one keeps the
 * placeholder.
 */
class PreviewLoadListener implements ImageLoadListener {
    final ResourceDetailActivity owner;

    PreviewLoadListener(ResourceDetailActivity activity) {
        owner = activity;
    }

    private ImageView imageAt(String localPath) {
        int index = owner.indexOfLocalPath(localPath);
        // A path that is not found (negative index), or an index past the last screen, gives null,
        // so the callback changes nothing.
        if (index < 0 || index >= owner.previewScreen.getScreenCount()) {
            return null;
        }
        return (ImageView) ((ViewGroup) owner.previewScreen.getScreen(index)).getChildAt(0);
    }

    @Override
    public void onImageLoaded(String localPath, Bitmap bitmap, int index) {
        ImageView view = imageAt(localPath);
        if (view != null) {
            view.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onImageLoadFailed(String localPath, int index) {
        ImageView view = imageAt(localPath);
        if (view != null) {
            view.setImageResource(R.drawable.resource_preview_bg);
        }
    }
}
