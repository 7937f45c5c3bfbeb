/*
 * Picks which app entries fill a fixed number of slots. getResult first places ad items: by key
 * for the medium layout, or in sequence from slot 2 for the small layout. It then fills the
 * remaining empty slots from the regular app list, and after that from a fixed list of built-in
 * packages that are installed. Ad and regular candidates pass isValid, which rejects privacy apps,
 * duplicates, the voice assistant, apps on the dock or current screen, and unresolvable links. The
 * regular list is consumed as it is read, so a second getResult call on the same instance sees
 * only the items left over.
 */
package com.miui.miuiwidget.servicedelivery.appitem;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.miui.miuiwidget.servicedelivery.model.AppItem;
import com.miui.miuiwidget.servicedelivery.model.AppItemDataSet;
import com.miui.miuiwidget.servicedelivery.utils.IntentUtils;
import com.miui.miuiwidget.servicedelivery.utils.LauncherContentProviderHelper;
import com.miui.miuiwidget.servicedelivery.utils.PackageUtils;
import com.miui.miuiwidget.servicedelivery.utils.SecurityHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AppFilter {
    private static final String TAG = "AppFilter";

    /**
     * The order here sets the order in which built-in apps fill leftover slots.
     */
    private static final List<String> BUILT_IN_PACKAGES = new ArrayList<>();
    /**
     * Built once from BUILT_IN_PACKAGES as native items in the defaultSystem category; getResult
     * puts these shared instances into results directly, so changing a returned built-in item
     * affects later results.
     */
    public static final List<AppItem> BUILT_IN_APP_ITEMS;
    private static final String VOICE_ASSIST_PKG_NAME = "com.miui.voiceassist";

    static {
        BUILT_IN_PACKAGES.add("com.android.browser");
        BUILT_IN_PACKAGES.add("com.android.camera");
        BUILT_IN_PACKAGES.add("com.android.mms");
        BUILT_IN_PACKAGES.add("com.android.settings");
        BUILT_IN_PACKAGES.add("com.xiaomi.market");
        BUILT_IN_PACKAGES.add("com.android.fileexplorer");
        BUILT_IN_PACKAGES.add("com.android.contacts");
        BUILT_IN_PACKAGES.add("com.miui.miservice");
        BUILT_IN_PACKAGES.add("com.miui.weather2");
        BUILT_IN_PACKAGES.add("com.android.calendar");
        BUILT_IN_PACKAGES.add("com.miui.calculator");
        BUILT_IN_PACKAGES.add("com.miui.notes");
        BUILT_IN_PACKAGES.add("com.android.deskclock");
        BUILT_IN_PACKAGES.add("com.miui.video");
        BUILT_IN_PACKAGES.add("com.miui.player");
        BUILT_IN_PACKAGES.add("com.duokan.reader");
        BUILT_IN_PACKAGES.add("com.xiaomi.shop");
        BUILT_IN_APP_ITEMS = new ArrayList<>();
        for (String pkgName : BUILT_IN_PACKAGES) {
            AppItem appItem = new AppItem();
            appItem.packageName = pkgName;
            appItem.actionType = "native";
            appItem.category = "defaultSystem";
            BUILT_IN_APP_ITEMS.add(appItem);
        }
    }

    /**
     * Private copy of the data set's list that getResult removes from, so the data set's own list
     * is left unchanged.
     */
    private final List<AppItem> appList = new ArrayList<>();
    /**
     * Maps an ad key to candidate items in preference order, and only the first valid item of each
     * entry is used; the key is read as a 1-based slot number only in the medium layout.
     */
    private final Map<Integer, List<AppItem>> adMap;
    private final int count;

    /**
     * A negative count makes the ArrayList constructor in getResult throw.
     */
    public AppFilter(AppItemDataSet dataSet, int count) {
        this.appList.addAll(dataSet.appList);
        this.adMap = dataSet.adMap;
        this.count = count;
    }

    /**
     * A screenIndex below 0 skips the screen lookup, so apps placed on screens are not excluded.
     * The result always has exactly count entries and may still hold null where no candidate fits.
     */
    public List<AppItem> getResult(Context context, int screenIndex, boolean hasDefault, boolean isSmallAd) {
        // Prefilled with null so set works for any index below count, and null marks an empty
        // slot.
        List<AppItem> result = new ArrayList<>(count);
        while (result.size() < count) {
            result.add(null);
        }

        // Each lookup runs once per call and is shared by every isValid check below.
        List<String> privacyApps = SecurityHelper.getPrivacyApps(context);
        List<String> appsInDocker = LauncherContentProviderHelper.getAppsInDocker(context);
        Log.d(TAG, "getResult, screenIndex: " + screenIndex);
        List<String> appsAtScreen = screenIndex >= 0 ? LauncherContentProviderHelper.getAppsAtScreen(context, screenIndex, hasDefault) : Collections.emptyList();

        // Ads are placed first so their slots are skipped below, and isValid's duplicate check
        // keeps a regular app from repeating an ad item.
        if (isSmallAd) {
            setSmallAdItems(context, result, privacyApps, appsInDocker, appsAtScreen);
        } else {
            setMediumAdItems(context, result, privacyApps, appsInDocker, appsAtScreen);
        }
        //广告位之外的其他坑位上填入常规应用
        for (int i = 0; i < count && !appList.isEmpty(); i++) {
            //广告位跳过
            if (result.get(i) != null) {
                continue;
            }

            AppItem item;
            do {
                //没找到合适的跳出
                if (appList.isEmpty()) {
                    item = null;
                    break;
                }
                // Removing from the front consumes the item even when it is rejected, so a
                // rejected app is not retried for the next slot.
                item = appList.remove(0);
            } while (!isValid(context, item, result, privacyApps, appsInDocker, appsAtScreen));

            //找到合适的，填入
            if (item != null) {
                // The item stays null only when appList ran out, and the outer loop then stops
                // because appList is empty.
                result.set(i, item);
            }

        }
        //最后如果还有空位，就填入默认内置的应用
        for (int i = 0, builtInIndex = 0; i < count; i++) {
            if (result.get(i) != null) {
                continue;
            }
            // builtInIndex carries over between slots, so each built-in item is tried at most
            // once; e.g. with two empty slots and the browser not installed, the first slot gets
            // the camera and the second starts checking at the mms entry.
            while (builtInIndex < BUILT_IN_APP_ITEMS.size()) {
                AppItem item = BUILT_IN_APP_ITEMS.get(builtInIndex);
                // Built-in items are checked only for being absent from the result and installed,
                // not against the privacy, dock or screen rules in isValid.
                if (!result.contains(item) && PackageUtils.checkInstall(context, item.packageName)) {
                    result.set(i, BUILT_IN_APP_ITEMS.get(builtInIndex++));
                    break;
                }
                builtInIndex++;
            }
        }
        return result;
    }

    /**
     * Returns false at the first failed rule, logging why for most of them; item must be non-null.
     */
    private boolean isValid(Context context, AppItem item, List<AppItem> result, List<String> privacyApps, List<String> appsInDocker, List<String> appsAtScreen) {
        String actionUrl = item.actionUrl;
        String actionType = item.actionType;
        String packageName = item.packageName;

        // An item needs both a package and an action type to be considered at all.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(actionType)) {
            return false;
        }

        if (privacyApps.contains(packageName)) {
            Log.i(TAG, "app is privacy app: " + packageName);
            return false;
        }
        //去重
        if (result.contains(item)) {
            Log.i(TAG, "item is selected " + item);
            return false;
        }

        //过滤语音助手
        if (isVoiceAssist(item)) {
            Log.i(TAG, "filter voiceassist item");
            return false;
        }

        //对于本机应用和 deeplink，除了要求安装并有启动入口，还不能在 dock 或当前屏幕上
        if (Objects.equals(actionType, "native") || Objects.equals(actionType, "deeplink")) {
            // Only native and deeplink items must be installed and launchable; other action types
            // are judged only by whether their URL resolves.
            if (!PackageUtils.checkInstall(context, packageName)) {
                Log.i(TAG, "app not install " + packageName);
                return false;
            }
            if (!PackageUtils.hasLaunchIntent(context, packageName)) {
                Log.i(TAG, "app doesn't have launch intent " + packageName);
                return false;
            }
            if (appsInDocker.contains(packageName)) {
                Log.i(TAG, "app in docker " + packageName);
                return false;
            }
            if (appsAtScreen.contains(item.packageName)) {
                Log.i(TAG, "app at screen " + packageName);
                return false;
            }
        }
        //对于不是本地App的，需要验证下uri是否有效
        if (!Objects.equals(item.actionType, "native")) {
            // Every non-native type, deeplink included, must parse as an intent URI and resolve on
            // the device once pinned to its package; any exception while parsing counts as
            // invalid.
            try {
                Intent i = Intent.parseUri(actionUrl, 0);
                if (!TextUtils.isEmpty(packageName)) {
                    i.setPackage(packageName);
                }
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!IntentUtils.canBeResolved(context, i)) {
                    Log.i(TAG, "invalid actionUrl: " + actionUrl);
                    return false;
                }
            } catch (Exception e) {
                Log.e(TAG, "parse uri error uri " + actionUrl, e);
                return false;
            }
        }
        Log.i(TAG, "isValid pkgName: " + packageName);
        return true;
    }

    private boolean isVoiceAssist(AppItem appItem) {
        if (appItem == null || TextUtils.isEmpty(appItem.packageName)) {
            return false;
        }

        return VOICE_ASSIST_PKG_NAME.equals(appItem.packageName);
    }

    private void setSmallAdItems(Context context, List<AppItem> result, List<String> privacyApps, List<String> appsInDocker, List<String> appsAtScreen) {
        // The small layout ignores map keys and fills consecutive slots from index 2. With count 4
        // and three entries, the first two entries that yield a valid item take slots 2 and 3, and
        // the loop stops before the third. With count 2 or less, no ads are placed.
        int adIndex = 2;
        for (Map.Entry<Integer, List<AppItem>> entry : adMap.entrySet()) {
            if (adIndex >= count) {
                break;
            }
            for (AppItem item : entry.getValue()) {
                if (isValid(context, item, result, privacyApps, appsInDocker, appsAtScreen)) {
                    result.set(adIndex++, item);
                    break;
                }
            }
        }
    }

    private void setMediumAdItems(Context context, List<AppItem> result, List<String> privacyApps, List<String> appsInDocker, List<String> appsAtScreen) {
        for (Map.Entry<Integer, List<AppItem>> entry : adMap.entrySet()) {
            // Keys are 1-based slot numbers: with count 4, key 1 fills index 0 and key 4 fills
            // index 3, while keys 0 or 5 are logged and skipped.
            int adIndex = entry.getKey();
            if (adIndex > count || adIndex <= 0) {
                Log.i(TAG, "index out of bound: " + adIndex);
                continue;
            }

            adIndex--;
            for (AppItem item : entry.getValue()) {
                if (isValid(context, item, result, privacyApps, appsInDocker, appsAtScreen)) {
                    // If no candidate in the entry is valid, the slot stays null and is filled
                    // later from the regular or built-in lists.
                    result.set(adIndex, item);
                    break;
                }
            }
        }
    }
}
