/*
 * Runs off the calling thread to start an APK download: it removes any existing file at the fixed
 * name under the theme app directory, then passes the URL, target path and a localized title to
 * the download checker, taking context and resource loader from the listener that created it.
 */
package com.miui.home.lockscreen;

import com.android.thememanager.util.ThemeHelper;
import com.miui.home.R;
import com.miui.home.resourcebrowser.download.ApkDownloadChecker;

import java.io.File;

class DownloadTask implements Runnable {
    final DownloadClickListener mListener;

    DownloadTask(DownloadClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void run() {
        File file = new File(ThemeHelper.appDir + File.separator + "MiHome2_10611_1_android.apk");
        // Deleting first means the download starts with no older copy at that path.
        if(file.exists()) {
            file.delete();
        }

        ApkDownloadChecker.download(this.mListener.context, this.mListener.resourceLoader, "http://downloads.example/home/latest/MiHome2_10611_1_android.apk", file.getAbsolutePath(), this.mListener.activity.getString(R.string.locker_download_mihome_title), null);
    }
}
