/*
 * Background task that starts the app package download into the theme download folder, under a
 * fixed file name.
 */
package com.miui.home.lockscreen;

import com.android.thememanager.ThemeConstants;
import com.miui.home.R;
import com.miui.home.resourcebrowser.download.AppDownloadChecker;

import java.io.File;

class DownloadRunnable implements Runnable {
    final DownloadClickListener owner;

    DownloadRunnable(DownloadClickListener listener) {
        this.owner = listener;
    }

    public void run() {
        File apkFile = new File(ThemeConstants.DOWNLOAD_PATH + File.separator + "MiHome2_10611_1_android.apk");
        // A file left from an earlier attempt is deleted, so the new download writes to the same
        // path from scratch.
        if (apkFile.exists()) {
            apkFile.delete();
        }
        // The title comes from a string resource read through the activity; the last argument is
        // passed as null.
        AppDownloadChecker.startDownload(owner.context, owner.resourceLoader, "https://apk.example/mihome/mihome2_latest/MiHome2_10611_1_android.apk", apkFile.getAbsolutePath(), owner.activity.getString(R.string.locker_download_mihome_title), null);
    }
}
