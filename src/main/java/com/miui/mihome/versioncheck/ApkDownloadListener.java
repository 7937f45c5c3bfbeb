/*
 * Watches the download of the update package that UpdateChecker started and finishes it. On
 * success it checks that the downloaded archive has this app's package name and the installed
 * signatures, then opens the system installer; otherwise it deletes the file and shows a failure
 * toast. It reads and writes UpdateChecker's downloading, downloadId and downloadTask fields, and
 * both outcomes of a successful download, as well as the first failure report, unregister the
 * observer. Only events for UpdateChecker.DOWNLOAD_PATH or the stored downloadId are acted on.
 */
package com.miui.mihome.versioncheck;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.widget.Toast;

import com.miui.home.R;
import com.miui.home.config.ResourceConfig;
import com.miui.home.resourcebrowser.download.DownloadObserver;

import java.io.File;
import java.util.Arrays;

class ApkDownloadListener extends DownloadObserver {

    final UpdateChecker checker;
    final Context context;

    ApkDownloadListener(UpdateChecker checker, ResourceConfig resourceConfig, Context context) {
        super(resourceConfig);
        this.checker = checker;
        this.context = context;
    }

    /**
     * Unregisters the observer held by the checker and nulls the reference, so a second call does
     * nothing and a later startDownload begins from a clear state.
     */
    private void cancelDownload(Context context){
        if (checker.downloadTask != null) {
            checker.downloadTask.unregister(context);
            checker.downloadTask = null;
        }
    }

    /**
     * Returns true only when the archive can be parsed, declares this app's package name, and its
     * signature array equals the installed one element by element in order; an installed app
     * reporting no signatures counts as a mismatch.
     */
    private boolean isSignedAsInstalledPackage(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] expected = installed.signatures;
            return expected != null && expected.length > 0 && archive.signatures != null
                    && Arrays.equals(expected, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk(Context context, String path){
        Uri uri = Uri.fromFile(new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context comes from getApplicationContext rather than from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onDownloadFailed(String filePath) {
        // Requiring downloading to be true means repeated failure reports, including one forwarded
        // from onDownloadCanceled, show the toast only once.
        if (UpdateChecker.DOWNLOAD_PATH.equals(filePath) && checker.downloading) {
            checker.downloading = false;
            cancelDownload(context);
            Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDownloadSuccess(String filePath) {
        if (UpdateChecker.DOWNLOAD_PATH.equals(filePath)) {
            // Cleared before verification so a cancel event arriving afterwards for the same id is
            // ignored.
            checker.downloading = false;
            if (isSignedAsInstalledPackage(context, UpdateChecker.DOWNLOAD_PATH)) {
                installApk(context, UpdateChecker.DOWNLOAD_PATH);
            } else {
                new File(UpdateChecker.DOWNLOAD_PATH).delete();
                Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
            }
            // Runs after either the install or the delete, so the observer is released in both
            // branches.
            cancelDownload(context);
        }
    }

    @Override
    public void onDownloadCanceled(long downloadId) {
        // Cancelling the active download is handled as a failure; cancel events for other download
        // ids are ignored.
        if (checker.downloadId == downloadId && checker.downloading) {
            onDownloadFailed(UpdateChecker.DOWNLOAD_PATH);
        }
    }

}
