/*
 * Builds and sends usage tracking reports for the launcher. scheduleActiveRecord and
 * recordDownload start AsyncTasks whose background work calls sendActiveRecord or
 * sendDownloadRecord. Those methods gather device, network, theme-manager and other-launcher
 * details into a JSON string, encode it, and pass it to sendSignedRequest, which signs the sorted
 * parameters with buildSignature and posts them. The channel id and GUID are cached in
 * PreferenceStore, with an asset and a file on storage as fallbacks. retryCount is shared with
 * ActiveRecordTask, which updates it after each active report.
 */
package com.miui.mihome.common.network;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.android.launcher2.LauncherUtilities;
import com.android.thememanager.util.ThemePaths;
import com.miui.home.resourcebrowser.util.FileUtils;
import com.miui.home.util.DeviceFeatures;
import com.miui.home.util.LockerPaths;
import com.miui.home.util.PreferenceStore;
import com.miui.mihome.common.CodecUtils;
import com.miui.mihome.common.NetworkClient;
import com.miui.mihome.common.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import miui.mihome.os.DeviceInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NetworkUtils {
    /**
     * This is the second source for the GUID after PreferenceStore. getGuid reads it when the
     * preferences hold no GUID, and writes a new value to it when it is missing or blank.
     */
    public static final String GUID_FILE_PATH = ThemePaths.ROOT_PATH + ".cache/mihome2_guid_uuid";
    /**
     * Counts failed active reports since the last success and is sent as retry_count.
     * ActiveRecordTask resets it on success and increments it on failure, both from onPostExecute
     * on the UI thread.
     */
    public static int retryCount = 0;

    /**
     * A package counts as present only when the package manager returns at least one gid for it. A
     * NameNotFoundException, a null array or an empty array all give false.
     */
    private static boolean hasPackage(PackageManager manager, String packageName) {
        boolean installed = false;
        try {
            int[] packageGids = manager.getPackageGids(packageName);
            if (packageGids != null && packageGids.length > 0) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // package is not installed
        }
        return installed;
    }

    /**
     * Starts an ActiveRecordTask unless the stored last active time falls on today's calendar date
     * in the local time zone. A stored value of zero or less always triggers a report.
     */
    public static void scheduleActiveRecord(Context context) {
        boolean sameDay = true;
        long lastActiveTime = PreferenceStore.getLastActiveTime(context);
        boolean recordedToday = false;
        if (lastActiveTime > 0) {
            Time lastActive = new Time();
            lastActive.set(lastActiveTime);
            Time now = new Time();
            now.setToNow();
            // Only year, month and day are compared, so a record at 23:50 followed by a check at
            // 00:10 counts as a new day and sends again.
            if (lastActive.year != now.year || lastActive.month != now.month || lastActive.monthDay != now.monthDay) {
                sameDay = false;
            }
            recordedToday = sameDay;
        }
        if (!recordedToday) {
            new ActiveRecordTask(context).execute(new Void[0]);
        }
    }

    /**
     * Returns true only when the server answers with a non-empty body. With no network the result
     * is empty, and any exception, including an IOException rethrown by sendSignedRequest, is
     * caught and yields false.
     */
    public static boolean sendActiveRecord(Context context) {
        try {
            int miuiFlag;
            int preferredHome;
            if (isThemeManagerInstalled(context)) {
                miuiFlag = 1;
            } else {
                miuiFlag = 0;
            }
            if (isDefaultHome(context)) {
                preferredHome = 1;
            } else {
                preferredHome = 0;
            }
            int networkType = NetworkClient.getActiveNetworkType(context);
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            List queryActivitiesExcludingLauncher = LauncherUtilities.queryActivitiesExcludingLauncher(context, intent, 0, true);
            StringBuffer stringBuffer = new StringBuffer();
            for (ResolveInfo resolveInfo : (List<ResolveInfo>) queryActivitiesExcludingLauncher) {
                // Entries with an empty package name and one named package are skipped, and the
                // rest are joined with commas. Packages a and b become "a,b", and no matches give
                // an empty string.
                if (!(TextUtils.isEmpty(resolveInfo.activityInfo.packageName) || "com.lbe.security".equals(resolveInfo.activityInfo.packageName))) {
                    if (stringBuffer.length() == 0) {
                        stringBuffer.append(resolveInfo.activityInfo.packageName);
                    } else {
                        stringBuffer.append("," + resolveInfo.activityInfo.packageName);
                    }
                }
            }
            String otherLaunchers = stringBuffer.toString();
            List arrayList = new ArrayList();
            // String.format fills each field into the JSON text. value joins the app id, channel
            // id and device tag with hyphens and adds an x2 suffix, and retry_count reports
            // failures since the last success.
            String format = String.format("{\"log_type\":\"milocker_active\",\"imei\":\"%s\",\"device\":\"%s\",\"platform\":\"%s\",\"isPreferredHome\":\"%s\",\"activeNetworkType\":\"%s\",\"miuiflag\":\"%s\",\"uuid\":\"%s\",\"value\":\"%s\",\"retry_count\":\"%s\",\"otherLauncher\":\"%s\"}", getImei(context), DeviceInfo.MODEL, Build.VERSION.RELEASE, preferredHome, networkType, miuiFlag, getUuid(context), String.format("%s-%s-%s-x2", "YOUR_APP_ID", getChannelId(context), DeviceFeatures.getDeviceTag(context)), String.valueOf(retryCount), otherLaunchers);
            arrayList.add(new BasicNameValuePair("t", "miui_milocker"));
            // The encoded JSON goes in the value parameter next to the fixed t parameter, and
            // sendSignedRequest signs both together.
            arrayList.add(new BasicNameValuePair("value", new String(CodecUtils.encode(getBytes(format)))));
            String result = sendSignedRequest(context, "http://tracking.example/tracks", arrayList);
            Log.i("common.network", "miui active record result is: " + result);
            return !StringUtils.isEmpty(result);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static ComponentName getLauncherComponent(Context context) {
        // Ignores context and always names the same fixed launcher component.
        return new ComponentName("com.miui.mihome2", "com.android.launcher2.Launcher");
    }

    /**
     * Reports whether the fixed launcher component appears among all preferred activities the
     * package manager returns, whatever their intent filters. The null package name requests
     * entries for every package.
     */
    public static boolean isDefaultHome(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ArrayList<ComponentName> preferredActivities = new ArrayList<>();
        packageManager.getPreferredActivities(new ArrayList<>(), preferredActivities, null);
        ComponentName launcherComponent = getLauncherComponent(context);
        for (ComponentName componentName : preferredActivities) {
            if (launcherComponent.equals(componentName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isThemeManagerInstalled(Context context) {
        return hasPackage(context.getPackageManager(), "com.android.thememanager");
    }

    public static String getImei(Context context) {
        String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        // A null or empty device id becomes an empty string, so callers never receive null.
        return StringUtils.isEmpty(deviceId) ? "" : deviceId;
    }

    public static String getUuid(Context context) {
        return getGuid(context);
    }

    /**
     * When storage is writable, writes the channel id from getChannelId to channelId.txt under the
     * theme data path. FileWriter replaces any earlier content, and write errors are only logged.
     */
    public static void writeChannelIdFile(Context context) {
        String channelId = getChannelId(context);
        if (LockerPaths.isStorageWritable()) {
            File file = new File(ThemePaths.DATA_PATH + "channelId.txt");
            FileUtils.mkdirs(file.getParentFile(), 508, -1, -1);
            BufferedWriter bufferedWriter = null;
            try {
                bufferedWriter = new BufferedWriter(new FileWriter(file), 1024);
                bufferedWriter.write(channelId);
            } catch (IOException e) {
                Log.e("common.network", "write to " + file + " exception : " + e);
            } finally {
                if (bufferedWriter != null) {
                    try {
                        // Flushing before close pushes the buffered text to the file. Failures
                        // while closing are logged, not thrown.
                        bufferedWriter.flush();
                        bufferedWriter.close();
                    } catch (IOException e) {
                        Log.e("common.network", "there is someting wrong in closing BufferedWriter :" + e);
                    }
                }
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // A negative network type from NetworkClient means there is no active connection.
        return NetworkClient.getActiveNetworkType(context) >= 0;
    }

    // Joins the name-sorted params with the signing secret, encodes them and hashes the result.
    public static String buildSignature(List list) {
        // Sorts the caller's list in place, so the list that is later posted or put in the query
        // has the same name order as the signed string.
        Collections.sort(list, new ParamComparator());
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for (NameValuePair nameValuePair : (List<NameValuePair>) list) {
            if (!first) {
                stringBuilder.append("&");
            }
            stringBuilder.append(nameValuePair.getName()).append("=").append(nameValuePair.getValue());
            first = false;
        }
        // The secret follows an ampersand even when the list is empty. For params t=x and value=v
        // the text is "t=x&value=v&" plus the secret, which is then encoded and hashed.
        stringBuilder.append("&").append("YOUR-").append("SIGNING-").append("SECRET");
        return md5(new String(CodecUtils.encode(getBytes(stringBuilder.toString()))));
    }

    public static String md5(String text) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(getBytes(text));
            // BigInteger with signum 1 keeps the digest positive, and %032X pads with leading
            // zeros. A digest that starts with a zero byte still yields 32 uppercase hex digits.
            return String.format("%1$032X", new BigInteger(1, instance.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] getBytes(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset. Java platforms are required to support
            // UTF-8, so this branch is not expected to run.
            return text.getBytes();
        }
    }

    /**
     * Returns the cached channel id from PreferenceStore. Otherwise it reads the channelId asset,
     * joins its lines with no separator and caches the result. A missing or unreadable asset
     * caches an empty string, which is still empty on the next call and triggers another read.
     */
    public static String getChannelId(Context context) {
        String channelId = PreferenceStore.getChannelId(context);
        if (StringUtils.isEmpty(channelId)) {
            InputStream open = null;
            AssetManager assets = context.getAssets();
            StringBuffer stringBuffer = new StringBuffer();
            try {
                open = assets.open("channelId");
                if (open != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(open), 1024);
                    for (String readLine = bufferedReader.readLine(); readLine != null; readLine = bufferedReader.readLine()) {
                        stringBuffer.append(readLine);
                    }
                }
            } catch (Exception e) {
                // missing asset leaves the channel id empty
            } finally {
                if (open != null) {
                    try {
                        open.close();
                    } catch (IOException e) {
                        Log.e("common.network", "close inputstream error ", e);
                    }
                }
            }
            channelId = stringBuffer.toString();
            PreferenceStore.setChannelId(context, channelId);
        }
        return channelId;
    }

    /**
     * Resolves the GUID in three steps: PreferenceStore first, then the trimmed content of
     * GUID_FILE_PATH, then a new random UUID. A value found in the file is copied into
     * preferences, and a new value is saved to both.
     */
    private static String getGuid(Context context) {
        String guid = PreferenceStore.getGuid(context);
        if (StringUtils.isEmpty(guid)) {
            File file = new File(GUID_FILE_PATH);
            // A path that exists as a directory skips this read and also skips the later write, so
            // the new GUID is kept only in preferences.
            if (file.exists() && file.isFile()) {
                StringBuffer stringBuffer = new StringBuffer();
                InputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(file);
                    if (fileInputStream != null) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream), 1024);
                        for (String readLine = bufferedReader.readLine(); readLine != null; readLine = bufferedReader.readLine()) {
                            stringBuffer.append(readLine);
                        }
                    }
                } catch (FileNotFoundException e) {
                    Log.e("common.network", "guid file not found ", e);
                } catch (IOException e) {
                    Log.e("common.network", "read guid file error ", e);
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            Log.e("common.network", "close inputstream error ", e);
                        }
                    }
                }
                guid = stringBuffer.toString();
                if (guid != null) {
                    guid = guid.trim();
                }
                // A file that holds only whitespace trims to empty and falls through to a new
                // GUID, which then overwrites the file.
                if (!StringUtils.isEmpty(guid)) {
                    PreferenceStore.setGuid(context, guid);
                    return guid;
                }
            }
            guid = UUID.randomUUID().toString();
            if (guid != null) {
                // Removing the hyphens turns the 36-character UUID text into 32 hex digits.
                guid = guid.replace("-", "");
            }
            // The GUID is saved to preferences before any file work, so a failed create or write
            // still leaves a stable GUID for later calls.
            PreferenceStore.setGuid(context, guid);
            FileUtils.mkdirs(file.getParentFile(), 508, -1, -1);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    Log.e("common.network", "create guid file error ", e);
                    // Returning here skips the write, and the GUID is already in preferences.
                    return guid;
                }
            }
            if (file.isFile()) {
                OutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(guid.getBytes());
                    fileOutputStream.flush();
                } catch (FileNotFoundException e) {
                    Log.e("common.network", "guid file not found ", e);
                } catch (IOException e) {
                    Log.e("common.network", "write guid file error ", e);
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            Log.e("common.network", "close outputstream error ", e);
                        }
                    }
                }
            }
        }
        return guid;
    }

    /**
     * The report is fire-and-forget: DownloadRecordTask discards the outcome, so a failed download
     * report is neither counted nor retried.
     */
    public static void recordDownload(Context context, boolean success) {
        new DownloadRecordTask(context, success).execute(new Void[0]);
    }

    /**
     * Builds the same payload as sendActiveRecord, except that log_type depends on success,
     * isPreferredHome is always 0 and retry_count is always 1. Returns true only on a non-empty
     * response and false on any exception.
     */
    public static boolean sendDownloadRecord(Context context, boolean success) {
        try {
            int miuiFlag;
            if (isThemeManagerInstalled(context)) {
                miuiFlag = 1;
            } else {
                miuiFlag = 0;
            }
            int networkType = NetworkClient.getActiveNetworkType(context);
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            List queryActivitiesExcludingLauncher = LauncherUtilities.queryActivitiesExcludingLauncher(context, intent, 0, true);
            StringBuffer stringBuffer = new StringBuffer();
            for (ResolveInfo resolveInfo : (List<ResolveInfo>) queryActivitiesExcludingLauncher) {
                if (!(TextUtils.isEmpty(resolveInfo.activityInfo.packageName) || "com.lbe.security".equals(resolveInfo.activityInfo.packageName))) {
                    if (stringBuffer.length() == 0) {
                        stringBuffer.append(resolveInfo.activityInfo.packageName);
                    } else {
                        stringBuffer.append("," + resolveInfo.activityInfo.packageName);
                    }
                }
            }
            String otherLaunchers = stringBuffer.toString();
            List arrayList = new ArrayList();
            String format = String.format("{\"log_type\":\"%s\",\"imei\":\"%s\",\"device\":\"%s\",\"platform\":\"%s\",\"isPreferredHome\":\"%s\",\"activeNetworkType\":\"%s\",\"miuiflag\":\"%s\",\"uuid\":\"%s\",\"value\":\"%s\",\"retry_count\":\"%s\",\"otherLauncher\":\"%s\"}", !success ? "milocker_download_mihome" : "milocker_download_mihome_success", getImei(context), DeviceInfo.MODEL, Build.VERSION.RELEASE, 0, networkType, miuiFlag, getUuid(context), String.format("%s-%s-%s-x2", "YOUR_APP_ID", getChannelId(context), DeviceFeatures.getDeviceTag(context)), String.valueOf(1), otherLaunchers);
            arrayList.add(new BasicNameValuePair("t", "miui_milocker"));
            arrayList.add(new BasicNameValuePair("value", new String(CodecUtils.encode(getBytes(format)))));
            String result = sendSignedRequest(context, "http://tracking.example/tracks", arrayList);
            Log.i("common.network", "miui active record result is: " + result);
            return !StringUtils.isEmpty(result);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns an empty string when there is no connection, null for an empty url, and otherwise
     * the server body. The list must be non-null because buildSignature sorts it.
     */
    public static String sendSignedRequest(Context context, String url, List list) {
        String result;
        if (!isNetworkAvailable(context)) {
            Log.e("common.network", "没有网络，不进行http连接");
            result = "";
        } else {
            String signature = buildSignature(list);
            result = null;
            if (!TextUtils.isEmpty(url)) {
                try {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(url);
                    // The signature goes into the query as s, while the params themselves are
                    // passed to NetworkClient.doPost.
                    stringBuilder.append("?s=").append(signature);
                    result = NetworkClient.doPost(context, stringBuilder.toString(), list, null, "mihome_android", null);
                } catch (IOException e) {
                    Log.e("common.network", "error to call url:" + url + " error:" + e.getMessage(), e);
                    // sneakyThrow lets the IOException leave unchecked, so callers see it without
                    // a throws clause. sendActiveRecord and sendDownloadRecord catch it as an
                    // Exception.
                    throw sneakyThrow(e);
                }
            }
        }
        return result;
    }

    /**
     * Returns an empty string when there is no connection and null for an empty uri string. A null
     * or empty list sends a plain GET of the uri with no signature, and an empty non-null list
     * still computes a signature that goes unused.
     */
    public static String sendSignedUri(Uri uri, List list, Context context) {
        String url;
        String result;
        if (!isNetworkAvailable(context)) {
            Log.e("common.network", "没有网络，不进行http连接");
            result = "";
        } else {
            String signature = list == null ? null : buildSignature(list);
            url = uri.toString();
            result = null;
            if (!TextUtils.isEmpty(url)) {
                try {
                    if (list == null || list.size() == 0) {
                        result = NetworkClient.doGet(context, new URL(url));
                    } else {
                        Uri.Builder buildUpon = uri.buildUpon();
                        for (NameValuePair nameValuePair : (List<NameValuePair>) list) {
                            buildUpon.appendQueryParameter(nameValuePair.getName(), nameValuePair.getValue());
                        }
                        buildUpon.appendQueryParameter("s", signature);
                        url = buildUpon.build().toString();
                        result = NetworkClient.doGetWithOptions(context, new URL(url), true, "mihome_android", "UTF-8", null);
                    }
                } catch (IOException e) {
                    Log.e("common.network", "error to call url:" + url + " error:" + e.getMessage(), e);
                    throw sneakyThrow(e);
                }
            }
        }
        return result;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and erasure removes the cast at
        // runtime, so the original checked exception is thrown. The RuntimeException return type
        // lets callers write throw sneakyThrow(e), so the compiler sees that the branch ends.
        throw (T) thrown;
    }
}
