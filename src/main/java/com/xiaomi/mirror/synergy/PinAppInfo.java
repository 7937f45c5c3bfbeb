/*
 * Value holder for a pinned projected app: device id, package name, display name and icon URI.
 * getStr joins the four fields with a fixed separator, and pareByString splits such a string back
 * into an instance. The two round-trip as long as no field is empty or contains the separator.
 * equals and hashCode both use all four fields.
 */
package com.xiaomi.mirror.synergy;

import android.text.TextUtils;
import android.util.Log;

import java.util.Objects;

/**
 * 用于保存固定投射App 信息
 */
public class PinAppInfo {
    private static final String TAG = "PinAppInfo";
    /**
     * Field separator for getStr and pareByString; a field that contains it splits into extra
     * parts on parse.
     */
    private static final String SPLIT_TAG = "_&mirror&_";
    /**
     * 设备id
     */
    private String deviceId;
    /**
     * 包名
     */
    private String packageName;
    /**
     * 名称
     */
    private String appName;
    /**
     * 图标
     */
    private String iconUri;

    public PinAppInfo(String deviceId, String packageName, String title, String iconUri) {
        this.deviceId = deviceId;
        this.packageName = packageName;
        this.appName = title;
        this.iconUri = iconUri;
    }

    /**
     * Returns null for empty input, for fewer than four parts, or for an empty value among the
     * first four parts; any parts beyond four are ignored. Example:
     * "d_&mirror&_p_&mirror&_n_&mirror&_i" gives deviceId d, packageName p, appName n and iconUri
     * i.
     */
    public static PinAppInfo pareByString(String str) {
        if (TextUtils.isEmpty(str)) {
            Log.e(TAG, "str is empty ");
            return null;
        }
        String[] params = str.split(SPLIT_TAG);
        if (params.length < 4) {
            Log.e(TAG, "error : " + str);
            return null;
        }
        if (TextUtils.isEmpty(params[0])
                || TextUtils.isEmpty(params[1])
                || TextUtils.isEmpty(params[2])
                || TextUtils.isEmpty(params[3])) {
            Log.e(TAG, "error : " + str);
            return null;
        }
        return new PinAppInfo(params[0], params[1], params[2], params[3]);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PinAppInfo pinAppInfo = (PinAppInfo) o;
        return Objects.equals(deviceId, pinAppInfo.deviceId) && Objects.equals(packageName, pinAppInfo.packageName) && Objects.equals(appName, pinAppInfo.appName) && Objects.equals(iconUri, pinAppInfo.iconUri);
    }

    public String getAppName() {
        return appName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getIconUri() {
        return iconUri;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Null fields are written as the text "null", and pareByString reads them back as that literal
     * string.
     */
    public String getStr() {
        return deviceId + SPLIT_TAG
                + packageName + SPLIT_TAG
                + appName + SPLIT_TAG
                + iconUri;
    }


    @Override
    public int hashCode() {
        return Objects.hash(deviceId, packageName, appName, iconUri);
    }

    /**
     * The setters change fields used by equals and hashCode, so an instance should not be changed
     * while it is stored in a hash-based collection.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "PinAppInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", title='" + appName + '\'' +
                ", iconUri='" + iconUri + '\'' +
                '}';
    }
}
