package com.miui.home.downloadmanager2;

import android.content.Context;
import android.content.Intent;

import com.miui.home.downloadmanager2.base.DownloadDelegate;

import java.io.File;

/**
 * The home app's side of the download manager: files go to the app's external download folder
 * (its private files folder without external storage), run by {@link DownloadService}.
 */
public class DownloadDelegateImpl implements DownloadDelegate {
    private final Context mContext;

    public DownloadDelegateImpl(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public File getDownloadDirectory() {
        File dir = mContext.getExternalFilesDir("downloads");
        return dir != null ? dir : new File(mContext.getFilesDir(), "downloads");
    }

    @Override
    public void startDownloadService(Context context) {
        context.startService(new Intent(context, DownloadService.class));
    }
}
