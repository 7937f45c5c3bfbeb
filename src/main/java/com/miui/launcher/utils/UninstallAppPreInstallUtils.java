/*
 * A static, process-wide map from package name to preinstalled APK path is filled once by
 * readRemovableApkInfo and then used by the lookups. It first reads two parallel arrays from
 * FeatureParser. If that step throws, it parses an XML file under /product instead. In both
 * routes, names and paths are paired by index. Until the map has entries, isPreInstallApp treats
 * every package as preinstalled. getMiuiPreinstallAppPath falls back to MiuiInit when the map
 * holds no path.
 */
package com.miui.launcher.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import miui.os.MiuiInit;
import miui.util.FeatureParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UninstallAppPreInstallUtils {

    private static final String TAG = "UninstallAppPreInstallUtils";

    private static final String REMOVABLE_APK_LIST = "removable_apk_list";
    private static final String REMOVABLE_APK_PATH_LIST = "removable_apk_path_list";
    private static final String REMOVABLE_APK_INFO_FILE_PATH_IN_PRODUCT = "/product/etc/removable_apk_info.xml";

    private static final String TAG_ITEM = "item";
    private static final String TAG_STRING_ARRAY = "string-array";
    /**
     * Empty means either not loaded yet or nothing found, and both cases are treated alike.
     */
    private static Map<String, String> removableApkInfo = new HashMap<>();

    /**
     * Determines the path to a preinstalled app.
     */
    public static String getMiuiPreinstallAppPath(String packageName) {
        String path = removableApkInfo.get(packageName);
        Log.i(TAG, "getMiuiPreinstallAppPath = " + path);

        // isEmpty covers both a package missing from the map (null) and an empty stored path.
        if (TextUtils.isEmpty(path)) {
            path = MiuiInit.getMiuiPreinstallAppPath(packageName);
            Log.i(TAG, "MiuiInit.getMiuiPreinstallAppPath = " + path);
        }
        return path;
    }

    public static boolean isPreInstallApp(String packageName) {
        if (removableApkInfo.isEmpty()) {
            // no removable apk info loaded, treat every app as preinstalled
            return true;
        } else {
            return removableApkInfo.containsKey(packageName);
        }
    }

    public static void readRemovableApkInfo() {
        // A non-empty map counts as loaded. An empty result is retried on every call.
        if (!removableApkInfo.isEmpty()) {
            return;
        }
        try {
            // A null field value is turned into an exception so that control moves to the file
            // fallback in the catch block.
            if (ReflectUtils.getStaticFieldValue(FeatureParser.class, "APPEND_ARRAY_KEY_NAMES", Set.class) == null) {
                throw new Exception("new solutions are not supported");
            }
            String[] removableApkPkgNameList = FeatureParser.getStringArray(REMOVABLE_APK_LIST);
            String[] removableApkPathList = FeatureParser.getStringArray(REMOVABLE_APK_PATH_LIST);

            // If either array is missing or their lengths differ, nothing is added and the file
            // fallback is not tried, so the map stays empty.
            if (removableApkPkgNameList != null && removableApkPathList != null
                    && removableApkPkgNameList.length == removableApkPathList.length) {
                for (int i = 0; i < removableApkPkgNameList.length; i++) {
                    removableApkInfo.put(removableApkPkgNameList[i], removableApkPathList[i]);
                    Log.d(TAG, "removable apk info pkgName=" + removableApkPkgNameList[i] + ",path=" + removableApkPathList[i]);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "readRemovableApkInfo e = " + e.getMessage());
            // Clearing discards any entries added before the exception.
            removableApkInfo.clear();
            Map<String, ArrayList<String>> info = readApkInfoForFile();
            List<String> removableApkPkgNameList = info.get(REMOVABLE_APK_LIST);
            List<String> removableApkPathList = info.get(REMOVABLE_APK_PATH_LIST);
            // Missing, empty or unequal lists leave the map empty, so the next call reads again.
            if (removableApkPkgNameList == null || removableApkPkgNameList.isEmpty() ||
                    removableApkPathList == null || removableApkPathList.isEmpty()) {
                return;
            }
            if (removableApkPkgNameList.size() != removableApkPathList.size()) {
                return;
            }
            for (int i = 0; i < removableApkPkgNameList.size(); i++) {
                removableApkInfo.put(removableApkPkgNameList.get(i), removableApkPathList.get(i));
            }
        }
    }

    /**
     * Parses the file into a map from key to item texts. Each string-array start tag begins a new
     * list, and each nested item appends its text. At the string-array end tag, the list is stored
     * under preInstallKey. If the file is missing, the map is empty. On a parse or IO error, it
     * holds only the arrays finished before the error.
     */
    private static Map<String, ArrayList<String>> readApkInfoForFile() {
        FileInputStream inputStream = null;
        Map<String, ArrayList<String>> apkInfo = new HashMap<>();
        try {
            File infoFile = new File(REMOVABLE_APK_INFO_FILE_PATH_IN_PRODUCT);
            if (!infoFile.exists()) {
                Log.i(TAG, "the apk info file is not exist");
                return apkInfo;
            }
            inputStream = new FileInputStream(infoFile);
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, "UTF-8");

            int event = parser.getEventType();
            String preInstallKey = null;
            ArrayList<String> pkgNameList = null;
            while (event != parser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String element = parser.getName();
                        if (parser.getAttributeCount() > 0) {
                            // The first attribute of any start tag, items included, overwrites the
                            // key. Example: <string-array
                            // name="removable_apk_list"><item>a</item></string-array> stores ["a"]
                            // under "removable_apk_list".
                            preInstallKey = parser.getAttributeValue(0);
                        }
                        if (TAG_STRING_ARRAY.equals(element)) {
                            pkgNameList = new ArrayList<>();
                        } else if (TAG_ITEM.equals(element)) {
                            // Items outside a string-array are ignored.
                            if (pkgNameList != null) {
                                // nextText leaves the parser on the item's end tag, so the next()
                                // below moves past it.
                                pkgNameList.add(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (TAG_STRING_ARRAY.equals(parser.getName())) {
                            apkInfo.put(preInstallKey, pkgNameList);
                            pkgNameList = null;
                        }
                        break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (IOException e) {
            Log.i(TAG, "IOException " + e);
        } catch (XmlPullParserException e) {
            Log.i(TAG, "XmlPullParserException " + e);
        } finally {
            // Runs on every exit path, including the early return for a missing file.
            close(inputStream);
        }
        return apkInfo;
    }

    private static void close(Closeable closeable) {
        try {
            if (null != closeable) {
                closeable.close();
            }
        } catch (IOException e) {
            Log.i(TAG, "close " + e);
        }
    }
}
