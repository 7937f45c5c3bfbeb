package com.miui.home.launcher.progress;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.data.IProgressShortcutInfo;
import com.miui.home.data.ProgressUpdateParams;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;
import com.miui.home.temp_business_api.IProgressManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide keeper of download and install progress: records what the stores report (through
 * LauncherDownloadStateProvider or the install helpers) and shows it on the bound progress icons.
 * While the launcher is paused or still loading, reports are only recorded; they are shown on
 * resume and when loading finishes.
 */
public class ProgressManager implements IProgressManager {
    private static final String TAG = "ProgressManager";
    private static volatile ProgressManager sManager;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ConcurrentHashMap<String, IProgressShortcutInfo> mBoundItems = new ConcurrentHashMap<>();
    private volatile boolean mPaused;
    private volatile boolean mLoadingFinished;

    private ProgressManager(Context context) {
        mContext = context.getApplicationContext();
        ProgressInfoList.setReady();
    }

    public static ProgressManager getManager(Context context) {
        if (sManager == null) {
            synchronized (ProgressManager.class) {
                if (sManager == null) {
                    sManager = new ProgressManager(context);
                }
            }
        }
        return sManager;
    }

    @Override
    public ArrayList<String> getAllAppProgressKeys() {
        return ProgressInfoList.keys();
    }

    @Override
    public void recordProgressInfo(String key, int progress, String value) {
        ProgressInfoList.obtain(key, value).mStatus = progress;
    }

    @Override
    public void onAppInProgressInstalled(String packageName) {
        removeProgressingInfo(packageName);
    }

    @Override
    public void removeProgressingInfo(String packageName) {
        ProgressInfoList.remove(packageName);
        mBoundItems.remove(packageName);
    }

    /** Copies the recorded percent and title of the key into the item. */
    @Override
    public void getInfo(String key, IProgressShortcutInfo info) {
        ProgressInfoList.Info progress = ProgressInfoList.get(key);
        if (progress != null) {
            info.setProgressPercent(Math.max(progress.mStatus, 0));
            info.setProgressTitle(progress.mTitle);
        }
    }

    /**
     * Binds the item to its package's reports; with showNow the recorded progress is shown at
     * once. Returns whether progress was recorded for the package.
     */
    @Override
    public boolean bindAppProgressItem(IProgressShortcutInfo params, boolean showNow) {
        String packageName = params.getPackageName();
        mBoundItems.put(packageName, params);
        ProgressInfoList.Info progress = ProgressInfoList.get(packageName);
        if (progress != null && showNow) {
            show(packageName);
        }
        return progress != null;
    }

    /** Records the report; it is shown now unless the launcher is paused or loading (or force). */
    @Override
    public void updateProgress(ProgressUpdateParams params, boolean force) {
        ProgressInfoList.Info progress = ProgressInfoList.obtain(params.getPackageName(), null);
        progress.mStatus = params.getStatus();
        if (params.getTitle() != null) {
            progress.mTitle = params.getTitle();
        }
        if (params.getIconUri() != null) {
            progress.mIconUri = params.getIconUri();
        }
        if (force || (!mPaused && mLoadingFinished)) {
            show(params.getPackageName());
        }
    }

    /**
     * Records the apps that a cloud backup restores as pending, each with its icon, runs the
     * callback on the main thread and returns the server the entries were recorded for.
     */
    @Override
    public String loadingProgressFromCloudAppBackup(Context context, Runnable callback,
            List<String> packageNames, List<Uri> iconUris) {
        String server = context.getPackageName();
        for (int i = 0; i < packageNames.size(); i++) {
            ProgressInfoList.Info progress = ProgressInfoList.obtain(packageNames.get(i), server);
            progress.mStatus = -1;
            if (i < iconUris.size()) {
                progress.mIconUri = iconUris.get(i);
            }
        }
        mMainHandler.post(callback);
        return server;
    }

    /** Drops the bound items of the launcher that goes away; the recorded progress stays. */
    @Override
    public void clear() {
        mBoundItems.clear();
        mLoadingFinished = false;
    }

    public void onLauncherPaused() {
        mPaused = true;
    }

    public void onLauncherResume() {
        mPaused = false;
        showAll();
    }

    public void onLoadingFinished() {
        mLoadingFinished = true;
        showAll();
    }

    /**
     * A store's report: package_name, server, status (the text shown under the icon), with
     * progress (percent or state code) and icon_uri when it sends them.
     */
    public void handleProviderProgressUpdate(ContentValues values) {
        String packageName = values.getAsString("package_name");
        ProgressInfoList.Info progress = ProgressInfoList.obtain(packageName, values.getAsString("server"));
        progress.mServer = values.getAsString("server");
        Integer status = values.getAsInteger("progress");
        String iconUri = values.getAsString("icon_uri");
        updateProgress(new ProgressUpdateParams(packageName, status == null ? progress.mStatus : status,
                values.getAsString("status"), TextUtils.isEmpty(iconUri) ? null : Uri.parse(iconUri),
                null, false), false);
    }

    /** The server that reported the package ends it: its progress icon goes unless installed. */
    public void handleProviderProgressDeletion(String server, String packageName) {
        ProgressInfoList.Info progress = ProgressInfoList.get(packageName);
        if (progress == null || !TextUtils.equals(progress.mServer, server)) {
            return;
        }
        ProgressInfoList.remove(packageName);
        IProgressShortcutInfo item = mBoundItems.remove(packageName);
        mMainHandler.post(() -> {
            Launcher launcher = Application.getLauncher();
            if (launcher != null && item instanceof ProgressShortcutInfo) {
                ((ProgressShortcutInfo) item).onProgressFinished(launcher);
            }
        });
    }

    /** The user removed the progress icon: its package's progress is no longer followed. */
    public void onProgressIconDeleted(ProgressShortcutInfo info) {
        removeProgressingInfo(info.getPackageName());
    }

    /** Opens the app's page in the store that reports its progress. */
    public void onProgressIconClicked(ProgressShortcutInfo info) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + info.getPackageName()));
        intent.setPackage(info.getAppProgressServer());
        try {
            Application.getInstance().startActivity(mContext, intent, null);
        } catch (Exception e) {
            Log.e(TAG, "onProgressIconClicked: " + info.getPackageName(), e);
        }
    }

    private void showAll() {
        for (String packageName : mBoundItems.keySet()) {
            show(packageName);
        }
    }

    /** Shows the recorded progress of the package on its bound progress icon, on the main thread. */
    private void show(String packageName) {
        mMainHandler.post(() -> {
            IProgressShortcutInfo item = mBoundItems.get(packageName);
            ProgressInfoList.Info progress = ProgressInfoList.get(packageName);
            Launcher launcher = Application.getLauncher();
            if (launcher != null && progress != null && item instanceof ProgressShortcutInfo) {
                ((ProgressShortcutInfo) item).updateStatus(launcher, progress.mStatus, progress.mTitle,
                        progress.mIconUri, item.getScreenId());
            }
        });
    }
}
