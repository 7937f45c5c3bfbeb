/*
 * Decides whether shares go through the security center's share manager, and supports that flow.
 * Switches come from Secure settings, where only the value 1 means on. checkStartShareActivity
 * checks the action, a file-explorer referrer and isNeedSecurityShare before launching the manager
 * in place of the target. uriToFile and isImage map file-explorer URIs to images. cleanImageInfo
 * asks a security center provider for replacement URIs.
 */
package com.miui.securityshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import miui.securityspace.CrossUserUtilsCompat;

public class SecurityShareHelper {
    private static final String ZMAN_SHARE_ENABLE = "zman_share_enable";
    private static final String ZMAN_SHARE_LOCATION_ENABLE = "zman_share_hide_location";
    private static final String ZMAN_SHARE_CAMERA_ENABLE = "zman_share_hide_camera";
    private static final String ZMAN_CLOUD_DISABLE = "zman_cloud_disable";
    private static final String INTENT_PACKAGENAME_FILE_EXPLORER_GLOBAL = "com.mi.android.globalFileexplorer";
    private static final String INTENT_PACKAGENAME_FILE_EXPLORER = "com.android.fileexplorer";
    private static final int ZMAN_SECURITY_SHARE_DEFAULT = 1;
    private static final String PARAM_IMAGE_PATH = "image_path";
    private static final String PARAM_MULTI_IMAGE = "multi_image";
    private static final String TAG = "zman_share";
    private static final String INTENT_ACTION_SECURITY_SHARE = "miui.intent.action.XMAN_SHARE_MANAGER";
    private static final String INTENT_PACKAGENAME_MIUI_12_SECURITY_SHARE = "com.miui.securitycenter";
    private static final String URI_FILE_EXPLORER_PREFIX = "/external_files";
    private static final String INTENT_ACTION_SECURITY_SHARE_PRIVACY_PROTECT_SETTING = "miui.intent.action.ZMAN_PRIVACY_PROTECT_SETTING";


    private SecurityShareHelper() {
    }

    /**
     * An unset value reads as 0, so the feature is cloud-disabled only when the setting is
     * explicitly 1.
     */
    public static boolean isSecurityShareCloudDisable(Context context) {
        int security_share_cloud_disable = Settings.Secure.getInt(context.getContentResolver(),
                    ZMAN_CLOUD_DISABLE, 0);
        return security_share_cloud_disable == ZMAN_SECURITY_SHARE_DEFAULT;
    }

    public static boolean isZmanShareEnable(Context context) {
        return getSettingValue(context, ZMAN_SHARE_ENABLE);
    }

    private static boolean getSettingValue(Context context, String key) {
        int value = Settings.Secure.getInt(context.getContentResolver(),
                key, 0);
        return value == ZMAN_SECURITY_SHARE_DEFAULT;
    }

    /**
     * Unlike the share switch, an unset key reads as 1, so location hiding is on by default;
     * camera hiding works the same way.
     */
    public static boolean isHideLocationInfoEnable(Context context) {
        int enable = Settings.Secure.getInt(context.getContentResolver(),
                ZMAN_SHARE_LOCATION_ENABLE, 1);
        return enable == ZMAN_SECURITY_SHARE_DEFAULT;
    }

    public static boolean isHideCameraInfoEnable(Context context) {
        int enable = Settings.Secure.getInt(context.getContentResolver(),
                ZMAN_SHARE_CAMERA_ENABLE, 1);
        return enable == ZMAN_SECURITY_SHARE_DEFAULT;
    }

    /**
     * With every key unset this returns true: cloud-disable reads 0 and camera hiding defaults to
     * 1. An explicit cloud-disable of 1 makes it false regardless of the other switches.
     */
    public static boolean isNeedSecurityShare(Context context) {
        return !isSecurityShareCloudDisable(context) && (
                (isHideCameraInfoEnable(context) || isHideLocationInfoEnable(context))
                        || isZmanShareEnable(context));
    }

    /**
     * True only when the feature is not cloud-disabled and at least one URI resolves to an
     * existing, decodable image.
     */
    public static boolean isShowSecurityShareView(Context context, List<Uri> files) {
        return !isSecurityShareCloudDisable(context) && isFileExplorerImage(files);
    }

    /**
     * One URI is resolved to a file so its path can be passed on; two or more send only the
     * multi-image flag. The list must hold at least one URI.
     */
    public static void startPrivacyProtectSettingsActivity(Context context, List<Uri> mFiles) {
        if (mFiles == null) {
            return;
        }
        File file = null;
        boolean isMultiImage = mFiles.size() > 1;
        if (!isMultiImage) {
            file = uriToFile(mFiles.get(0));
        }
        startPrivacyProtectSettingsActivity(context, isMultiImage, file);
    }

    /**
     * The path extra is added only for a single existing file, and it is stored as a File object,
     * not a String.
     */
    public static void startPrivacyProtectSettingsActivity(Context context, boolean multiImage, File imageFile) {
        Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_SECURITY_SHARE_PRIVACY_PROTECT_SETTING);
        intent.setPackage(INTENT_PACKAGENAME_MIUI_12_SECURITY_SHARE);
        intent.putExtra(PARAM_MULTI_IMAGE, multiImage);
        if (!multiImage && imageFile != null && imageFile.exists()) {
            intent.putExtra(PARAM_IMAGE_PATH, imageFile.getAbsoluteFile());
        }
        context.startActivity(intent);
    }

    /**
     * Returns true only after launching the share manager in place of targetIntent; false tells
     * the caller to start the target itself.
     */
    public static boolean checkStartShareActivity(final Activity activity, final Bundle options, int userId, final Intent targetIntent) {
        String action = targetIntent.getAction();
        if (!TextUtils.equals(action, Intent.ACTION_SEND)
                && !TextUtils.equals(action, Intent.ACTION_SEND_MULTIPLE)) {
            return false;
        }
        String packageName = reflectGetReferrer(activity);
        // Only shares started from the file explorer go through the security share manager
        if (!(TextUtils.equals(packageName, INTENT_PACKAGENAME_FILE_EXPLORER)
                || TextUtils.equals(packageName, INTENT_PACKAGENAME_FILE_EXPLORER_GLOBAL)
        ) || !isNeedSecurityShare(activity)) {
            Log.d(TAG, "not support security share");
            return false;
        }

        // The flag is set on the caller's intent before resolution, so it stays set even if this
        // method then returns false.
        targetIntent.addFlags(Integer.MIN_VALUE);
        final Intent securityIntent = new Intent(INTENT_ACTION_SECURITY_SHARE);
        securityIntent.setPackage(INTENT_PACKAGENAME_MIUI_12_SECURITY_SHARE);
        // The original intent travels inside the wrapper. Resolution is done for userId, so a
        // share manager missing for that user yields false.
        securityIntent.putExtra(Intent.EXTRA_INTENT, targetIntent);
        ResolveInfo intentResolverInfo = activity.getPackageManager().resolveActivityAsUser(securityIntent, 0, userId);
        if (intentResolverInfo == null) {
            Log.d(TAG, "not support security share");
            return false;
        }
        CrossUserUtilsCompat.startActivityAsCaller(activity, securityIntent, options, false, userId);
        return true;
    }

    /**
     * Stops at the first image; a null or empty list gives false.
     */
    private static boolean isFileExplorerImage(List<Uri> fileUrlList) {
        if (fileUrlList == null) {
            return false;
        }
        File file;
        for (Uri uri : fileUrlList) {
            file = uriToFile(uri);
            if (isImage(file)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isImage(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Bounds-only decoding reads just the header. BitmapFactory leaves outWidth and outHeight
        // at -1 when the file cannot be decoded.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            return options.outWidth != -1 && options.outHeight != -1;
        } catch (Exception e) {
            // not decodable, treated as not an image
        }
        return false;
    }

    private static File uriToFile(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.toString()) || TextUtils.isEmpty(uri.getScheme())) {
            Log.e(TAG, "uriToFile uri is null");
            return null;
        }
        try {
            String[] split = uri.toString().split(URI_FILE_EXPLORER_PREFIX);
            String filePath = Environment.getExternalStorageDirectory() + split[split.length - 1];
            File file = new File(filePath);
            return file.exists() ? file : null;
        } catch (Exception e) {
            Log.e(TAG, "uriToFile error : " + uri.toString(), e);
        }
        return null;
    }

    /**
     * Reads Activity's private mReferrer field. Any failure is logged and yields "", which matches
     * neither file-explorer package.
     */
    private static String reflectGetReferrer(Activity activity) {
        String referrer = "";
        try {
            Class<?> objClass = Class.forName("android.app.Activity");
            Field field = objClass.getDeclaredField("mReferrer");
            field.setAccessible(true);
            referrer = (String) field.get(activity);
        } catch (Exception e) {
            Log.e(TAG, "reflectGetReferrer Exception", e);
        }
        return referrer;
    }

    private static final String SECURITY_CENETR_ZMAN_PROVIDER = "content://com.miui.securitycenter.zman.provider/clean";
    private static final String URI_COLUMNS = "uris";

    /**
     * Returns the input untouched when the feature is cloud-disabled or both hiding switches are
     * off; the share switch plays no part here.
     */
    public static List<Uri> cleanImageInfo(Context context, List<Uri> uris) {
        if (isSecurityShareCloudDisable(context) || !(isHideLocationInfoEnable(context) || isHideCameraInfoEnable(context))) {
            return uris;
        }
        Uri uri = Uri.parse(SECURITY_CENETR_ZMAN_PROVIDER);
        // The URI strings are passed as the query projection, the only input the provider
        // receives.
        String[] param = new String[uris.size()];
        for (int i = 0; i < uris.size(); i++) {
            param[i] = uris.get(i).toString();
        }
        Cursor mCursor = context.getContentResolver().query(uri, param, null, null, null);
        if (mCursor != null) {
            // The caller's list is refilled in place with one URI per row, so it must be mutable.
            // A null cursor leaves the list unchanged.
            uris.clear();
            while (mCursor.moveToNext()) {
                String mUri = mCursor.getString(mCursor.getColumnIndex(URI_COLUMNS));
                uris.add(Uri.parse(mUri));
            }
            mCursor.close();
        }
        return uris;
    }

}
