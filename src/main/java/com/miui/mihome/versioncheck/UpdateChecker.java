/*
 * Talks to the update server and drives the download. requestUpdateInfo posts device and version
 * parameters and returns the raw response, or an empty string on I/O failure; updateFromResponse
 * and isUpdateAvailable parse responses into UpdateCheckResult objects, and hasNewVersion and
 * isUpdateAvailable compare toVersion with the installed versionCode. startDownload enqueues the
 * offered package and registers an ApkDownloadListener, which later reads and clears downloading,
 * downloadId and downloadTask here. The activity calls updateFromResponse, then hasNewVersion,
 * then startDownload or ignoreUpdate on one instance, so the parsed result is shared.
 */
package com.miui.mihome.versioncheck;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.android.thememanager.util.StoragePaths;
import com.miui.home.R;
import com.miui.home.config.ResourceConfig;
import com.miui.home.config.UpdatePreferences;
import com.miui.home.resourcebrowser.download.AppDownloadChecker;
import com.miui.home.resourcebrowser.download.DownloadObserver;
import com.miui.mihome.Logger;
import com.miui.mihome.common.StringUtils;
import com.miui.mihome.common.network.InstallHelper;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateChecker {

    /**
     * Fixed target file: every download goes to this path, and the listener recognizes its events
     * by comparing against this string.
     */
    final static String DOWNLOAD_PATH = StoragePaths.DOWNLOAD_DIR + File.separator + "milocker.apk";

    /**
     * Filled by updateFromResponse and read by hasNewVersion, startDownload and ignoreUpdate, so
     * those calls must come after a parse.
     */
    private UpdateCheckResult updateInfo = new UpdateCheckResult(this);

    protected DownloadObserver downloadTask;
    protected ResourceConfig resourceManager;

    /**
     * Id returned by the enqueue, matched by ApkDownloadListener against cancel events.
     */
    long downloadId;
    /**
     * True from the enqueue until the first success or failure event; the listener uses it to
     * report a failure only once.
     */
    boolean downloading = false;

    /**
     * Returns -1 when the package info cannot be read, and that value is sent to the server as
     * currentVersion.
     */
    private int getVersionCode(Context context) {
        final PackageInfo pi = getPackageInfo(context);
        return pi != null ? pi.versionCode : -1;
    }

    private PackageInfo getPackageInfo(Context context){
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("NameNotFoundException", e);
        }

        return pi;
    }

    private void onDownloadStarted(Context context) {
    }

    /**
     * Needs updateInfo parsed with hasUpdate true, since it downloads updateInfo.downloadUrl; the
     * listener is registered before the enqueue so it is in place for the completion events.
     */
    public void startDownload(Context context) {
        resourceManager = ResourceConfig.getInstance(context);
        String name = context.getString(R.string.application_name);
        downloadTask = new ApkDownloadListener(this, resourceManager, context);
        downloadTask.register(context);

        downloadId = AppDownloadChecker.enqueue(context, resourceManager, updateInfo.downloadUrl, DOWNLOAD_PATH, name, null);
        downloading = true;
        onDownloadStarted(context);

    }

    public boolean hasNewVersion(Context context) {
        if (updateInfo.hasUpdate) {
            PackageInfo packageInfo = getPackageInfo(context);
            // The comparison is strict, so an installed versionCode equal to toVersion means no
            // update; unlike isUpdateAvailable, the ignored version is not consulted here.
            return packageInfo != null && packageInfo.versionCode < updateInfo.toVersion;
        }
        return false;
    }

    /**
     * 解析更新信息：来自设置页时重新向服务器请求，来自服务时使用传入的响应，其他来源按空响应处理
     */
    public void updateFromResponse(Context context, String fromWhere, String lastResponse) {
        // Any source other than settings or the service parses this empty string, which leaves
        // parsed false and makes the activity show the retry view.
        String response = "";
        if (isFromSettings(fromWhere)) {
            response = requestUpdateInfo(context);
        } else if (isFromService(fromWhere)) {
            response = lastResponse;
        }
        updateInfo.parse(response);
    }

    public boolean isFromSettings(String fromWhere) {
        // A substring match on the caller's identifier, while the service check needs an exact
        // match.
        return fromWhere.contains("LockerSettingPreferenceActivity");
    }

    public boolean isFromService(String fromWhere) {
        return fromWhere.equals(GrayVersionCheckerService.class.getSimpleName());
    }

    public UpdateCheckResult getUpdateInfo() {
        return updateInfo;
    }

    /**
     * 向服务器请求更新信息
     */
    public String requestUpdateInfo(Context context) {
        String responseString = "";
        final String uuid = InstallHelper.getUuid(context);

        // The capacity of 10 matches the ten parameters added below.
        List<NameValuePair> params = new ArrayList<NameValuePair>(10);
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("app", "milocker"));
        params.add(new BasicNameValuePair("platform", "android"));
        params.add(new BasicNameValuePair("system", String.valueOf(Build.VERSION.SDK_INT)));
        params.add(new BasicNameValuePair("channel", InstallHelper.getChannel(context)));
        params.add(new BasicNameValuePair("device", Build.MODEL));
        params.add(new BasicNameValuePair("currentVersion", String.valueOf(getVersionCode(context))));
        params.add(new BasicNameValuePair("language", Locale.getDefault().toString()));
        params.add(new BasicNameValuePair("updateId", "0"));
        // The uuid is sent twice, under uuid and under unique.
        params.add(new BasicNameValuePair("unique", uuid));
        try {
            // Both exception types are logged and the empty string is returned, which every caller
            // treats as no response.
            responseString = InstallHelper.request(Uri.parse("https://api.chat.example/v2/user/0/grayupgarde"), params, context);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Logger.error("error in url... ", e);
        }catch (IOException e) {
            e.printStackTrace();
            Logger.error("error in downloading... ", e);
        }
        return responseString;
    }

    public void ignoreUpdate(Context context) {
        // Stores the currently offered version; isUpdateAvailable later rejects any version that
        // is not above it.
        UpdatePreferences.setIgnoredVersion(context, updateInfo.toVersion);
    }

    // 新版本须高于已安装版本和已忽略的版本才需要提示
    public boolean isUpdateAvailable(Context context, String updateResponse) {
        // Example: installed 12 and ignored 15; an offer of 14 returns false, and an offer of 16
        // returns true.
        if (StringUtils.isEmpty(updateResponse)) {
            return false;
        }
        UpdateCheckResult newCheckResult = new UpdateCheckResult(this);
        newCheckResult.parse(updateResponse);
        if (newCheckResult.hasUpdate) {
            PackageInfo packageInfo = getPackageInfo(context);
            if (packageInfo != null && newCheckResult.toVersion > packageInfo.versionCode
                    && newCheckResult.toVersion > UpdatePreferences.getIgnoredVersion(context)) {
                return true;
            }
        }
        return false;
    }

}
