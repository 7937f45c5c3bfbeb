package miui.mihome.resourcebrowser.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers the outcome of an ImageLoader's downloads on the main thread: the URL is no longer
 * pending, the request time is kept, and the listener is told.
 */
class ImageLoaderHandler extends Handler {
    final ImageLoader owner;

    ImageLoaderHandler(ImageLoader loader) {
        super(Looper.getMainLooper());
        owner = loader;
    }

    @Override
    public void handleMessage(Message msg) {
        ImageDownloadTask task = (ImageDownloadTask) msg.obj;
        owner.pendingUrls.remove(task.onlinePath);
        owner.lastRequestTimes.put(task.nativePath, Long.valueOf(System.currentTimeMillis()));
        if (owner.listener == null) {
            return;
        }
        String path = task.nativePath != null ? task.nativePath : task.onlinePath;
        if (msg.what == 0) {
            owner.listener.onImageLoaded(path, task.bitmap, task.index);
        } else {
            owner.listener.onImageLoadFailed(path, task.index);
        }
    }
}
