package miui.mihome.resourcebrowser.util;

import android.graphics.Bitmap;
import android.os.Message;

import java.io.File;

import miui.mihome.resourcebrowser.controller.online.FileDownloader;

/**
 * Gets one image for an ImageLoader: downloads it to the local path when it is not there, then
 * decodes it, and reports the outcome to the loader's handler (message 0 loaded, 1 failed).
 */
class ImageDownloadTask implements Runnable {
    final ImageLoader loader;
    final String onlinePath;
    final String nativePath;
    final int index;
    Bitmap bitmap;

    ImageDownloadTask(ImageLoader loader, String onlinePath, String nativePath, int index) {
        this.loader = loader;
        this.onlinePath = onlinePath;
        this.nativePath = nativePath;
        this.index = index;
    }

    void submit() {
        loader.downloadExecutor.execute(this);
    }

    @Override
    public void run() {
        String path = nativePath != null ? nativePath : onlinePath;
        boolean present = path != null && new File(path).exists();
        if (!present && nativePath != null) {
            present = new FileDownloader(onlinePath).download(nativePath);
        }
        if (present) {
            bitmap = loader.loadBitmap(path, index, true);
        }
        Message.obtain(loader.mHandler, bitmap != null ? 0 : 1, this).sendToTarget();
    }
}
