/*
 * Decides which search-bar features the launcher enables and assigns the device an A/B bucket from
 * 0 to 999. Two checks read boolean meta-data flags from the browser and quick-search-box
 * packages. getClientIdHash hashes an MD5 of the first IMEI, or the OAID when that is empty, and
 * stores the bucket in preferences. IMEIs come from telephony methods looked up by reflection in
 * the static initializer. The static fields cache the sorted IMEIs and their digests for the life
 * of the process.
 */
package com.miui.home.launcher.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.common.utils.PreferenceUtils;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchBarStyleUtil {
    private static final String TAG = "SearchBarStyleUtil";

    /**
     * Singleton returned by TelephonyManagerEx.getDefault() and the receiver for sGetImeiList; it
     * stays null if the lookup fails.
     */
    private static Object sObjTelephonyManagerEx = null;
    private static Method sGetImeiList;
    /**
     * TelephonyManager.getImei(int), found by reflection. It is null when the lookup failed, which
     * makes the per-slot fallback return an empty list.
     */
    private static Method sGetImeiForSlot;
    /**
     * Smallest and second smallest IMEI after sorting, set by queryImeiList. A later empty query
     * does not clear them.
     */
    private static String sImei1;
    private static String sImei2;
    /**
     * MD5 hex digests of sImei1 and sImei2, computed by getMD5Imei and reused while sMD5Imei1 is
     * non-empty.
     */
    private static String sMD5Imei1;
    private static String sMD5Imei2;

    /**
     * Reads a boolean meta-data flag from the browser package's manifest. Returns false when the
     * package is absent (a stack trace is printed), has no meta-data or lacks the key, since
     * getBoolean defaults to false.
     */
    public static boolean isSupportBrowser(Context context) {
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        try {
            final ApplicationInfo appInfo =
                pm.getApplicationInfo("com.android.browser", PackageManager.GET_META_DATA);
            return appInfo != null
                && appInfo.metaData != null
                && appInfo.metaData.getBoolean("miui_desktop_search_bar_enable2", false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same check as isSupportBrowser, run against the quick-search-box package and its own flag
     * key.
     */
    public static boolean isSupportQuickSearchBoxNew(Context context) {
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        try {
            final ApplicationInfo appInfo =
                pm.getApplicationInfo("com.android.quicksearchbox", PackageManager.GET_META_DATA);
            return appInfo != null
                && appInfo.metaData != null
                && appInfo.metaData.getBoolean("miui_desktop_search_bar_abtest_enable2", false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    static {
        // Runs once at class load. Each lookup has its own try, so a missing MIUI class does not
        // stop the platform getImei lookup; failures only log and leave the fields null.
        try {
            Class cTelephonyManagerEx = Class.forName("miui.telephony.TelephonyManagerEx");
            Method sGetDefault = cTelephonyManagerEx.getMethod("getDefault");
            sObjTelephonyManagerEx = sGetDefault.invoke(null);
            sGetImeiList = cTelephonyManagerEx.getMethod("getImeiList");
        } catch (Exception ex) {
            Log.e(TAG, "TelephonyManagerEx init failed ex: " + ex.getMessage());
        }

        try {
            Class cTelephonyManager = Class.forName("android.telephony.TelephonyManager");
            sGetImeiForSlot = cTelephonyManager.getMethod("getImei", Integer.TYPE);
        } catch (Exception ex) {
            Log.e(TAG, "sGetImeiForSlot init failed ex: " + ex.getMessage());
        }
    }

    @SuppressLint("MissingPermission")
    public static List<String> queryImeiList(Context context) {
        List<String> imeiList = null;
        if (isAllowedDeviceIDForMIUI()) {
            imeiList = getImeiListFromMiui();

            if (imeiList == null || imeiList.isEmpty()) {
                imeiList = getImeiListAboveLollipop(context);
            }
        }
        if (imeiList != null && !imeiList.isEmpty()) {
            // Sorting in place makes sImei1 the lexicographically smallest IMEI, whichever slot
            // reports it. Example: slot 0 gives "B" and slot 1 gives "A", so sImei1 = "A" and
            // sImei2 = "B".
            Collections.sort(imeiList);
            sImei1 = imeiList.get(0);
            if (imeiList.size() >= 2) {
                sImei2 = imeiList.get(1);
            }
        }
        return imeiList;
    }

    private static List<String> getImeiListFromMiui() {
        if (sGetImeiList != null) {
            try {
                List<String> imeiList = (List<String>) sGetImeiList.invoke(sObjTelephonyManagerEx);
                // Rejects the whole list if any entry fails isIMEIFormat; returning null then lets
                // queryImeiList try the per-slot lookup.
                if (imeiList != null && imeiList.size() > 0 && !hasInvalidIMEI(imeiList))
                    return imeiList;
            } catch (Exception ex) {
                Log.d(TAG, "getImeiListFromMiui failed ex: " + ex.getMessage());
            }
        }
        return null;
    }

    private static List<String> getImeiListAboveLollipop(Context context) {
        if (sGetImeiForSlot != null) {
            try {
                List<String> imeiList = new ArrayList<>();
                TelephonyManager telManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Slots 0 and 1 are queried separately, and a slot whose value fails isIMEIFormat
                // is skipped, so the list can hold zero, one or two entries.
                String imei = (String) sGetImeiForSlot.invoke(telManager, 0);
                if (isIMEIFormat(imei)) {
                    imeiList.add(imei);
                }
                imei = (String) sGetImeiForSlot.invoke(telManager, 1);
                if (isIMEIFormat(imei)) {
                    imeiList.add(imei);
                }
                return imeiList;
            } catch (Exception ex) {
                Log.d(TAG, "getImeiListAboveLollipop failed ex: " + ex.getMessage());
            }
        }
        // An exception discards any entries gathered so far and yields an empty list, as a failed
        // method lookup does.
        return new ArrayList<>();
    }

    private static boolean hasInvalidIMEI(List<String> imeiList) {
        for (String imei : imeiList) {
            if (!isIMEIFormat(imei)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isIMEIFormat(String imei) {
        // Accepts any 15-character string that is not all zeros; the characters are not checked to
        // be digits. Fifteen '0' characters are rejected, and null is rejected before the length
        // is read.
        if (imei != null && imei.length() == 15 && !imei.matches("^0*$")) {
            return true;
        }
        return false;
    }

    /**
     * Returns a bucket in 0..999 and persists it. When neither an IMEI digest nor an OAID is
     * available, it returns the bucket stored by an earlier call instead.
     */
    public static int getClientIdHash(Context context) {
        String clientId = getMD5Imei(context);
        if (TextUtils.isEmpty(clientId)) {
            Log.d(TAG, "get oaid");
            clientId = getOAID(context);
        }
        if (!TextUtils.isEmpty(clientId)) {
            // abs maps Integer.MIN_VALUE to 0, so the remainder is never negative. Example:
            // hashCode -123456 gives 123456 % 1000 = 456.
            int testHash = abs(clientId.hashCode()) % 1000;
            if (testHash >= 0 && testHash < 1000) {
                Log.d(TAG, "setSearchBarTestHash");
                PreferenceUtils.getInstance().setSearchBarTestHash(testHash);
                return testHash;
            }
            return 0;
        } else {
            Log.d(TAG, "clientId is empty");
        }
        return PreferenceUtils.getInstance().getSearchBarTestHash();
    }

    /**
     * Returns false unconditionally, so queryImeiList skips both IMEI lookups and leaves its list
     * null.
     */
    public static boolean isAllowedDeviceIDForMIUI() {
        return false;
    }

    private static String getMD5Imei(Context context) {
        // Digests are computed only while sMD5Imei1 is empty, and the IMEI query runs only while
        // sImei1 is empty, so after one success later calls return the cached value. sMD5Imei2 is
        // filled alongside, but only sMD5Imei1 is returned.
        if (TextUtils.isEmpty(sMD5Imei1) ) {
            if (TextUtils.isEmpty(sImei1)) {
                queryImeiList(context);
            }
            if (!TextUtils.isEmpty(sImei1)) {
                sMD5Imei1 = MD5_32(sImei1);
            }
            if (!TextUtils.isEmpty(sImei2)) {
                sMD5Imei2 = MD5_32(sImei2);
            }
        }
        return sMD5Imei1;
    }

    private static int abs(int a) {
        // Math.abs(Integer.MIN_VALUE) stays negative, so that one value is mapped to 0 instead.
        return a == Integer.MIN_VALUE ? 0 : Math.abs(a);
    }

    /**
     * Returns 32 lowercase hex characters, two per byte of the 16-byte digest. Returns null for
     * null input or when MD5 is unavailable.
     */
    public static String MD5_32(String text) {
        if (text == null) {
            return null;
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        // getBytes uses the platform default charset.
        byte[] bytes = text.getBytes();

        md5.update(bytes, 0, text.length());
        byte[] digest = md5.digest();
        for (int i = 0; i < digest.length; i++) {
            sb.append(byte2Hex(digest[i]));
        }
        return sb.toString();
    }

    private static String byte2Hex(byte b) {
        // Turns the signed byte into 0..255 and pads it to two digits. Example: -1 gives 127 + 128
        // = 255, written "ff"; 10 gives "0a".
        int i = b & 0x7f;
        if (b < 0) {
            i += 128;
        }
        return new StringBuilder().append(i < 16 ? "0" : "")
            .append(Integer.toHexString(i).toLowerCase())
            .toString();
    }

    /**
     * Instantiates the identifier provider by reflection on every call and returns its
     * getOAID(Context) result. Any failure or null result yields an empty string, which
     * getClientIdHash treats as no ID.
     */
    private static String getOAID(Context context) {
        try {
            Class<?> clazz = Class.forName("com.android.id.impl.IdProviderImpl");
            Object openId = clazz.newInstance();
            Method getID = clazz.getMethod("getOAID", Context.class);
            Object SDKVersion = getID.invoke(openId, context);
            if (SDKVersion != null) {
                return (String) SDKVersion;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
