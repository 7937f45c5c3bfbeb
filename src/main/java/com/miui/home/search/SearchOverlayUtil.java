/*
 * Decides whether the search overlay and search keep-alive are supported by combining meta-data
 * flags from SearchApplicationInfo, DeviceLevelUtils and System settings, read through a static
 * application context. setApplicationContext must be called first; until then every check returns
 * false and the setting write is skipped. The overlay switch is read once and cached in a static
 * Boolean. clearSupportOpenFromHomeDownOverlay drops that cache and republishes the keep-alive
 * result to key_is_search_support_keep_alive.
 */
package com.miui.home.search;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.HashSet;

public class SearchOverlayUtil {
    private static Context mApplicationContext;
    /**
     * Null means the setting has not been read yet; once it is set, isOverlayCloudOpen returns it
     * without touching Settings.
     */
    private static Boolean sSupportOpenFromHomeDownOverlay;

    public static void setApplicationContext(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    public static boolean isSupportKeepSearchAlive() {
        if (mApplicationContext == null) {
            return false;
        }
        boolean isNewEffect = SearchApplicationInfo.isSearchNewHomePage();
        boolean isOldVersionOverlay = SearchOverlayUtil.isOldVersionSupportOverlay();
        boolean isAdvanceDevice = DeviceLevelUtils.isAdvanceDevice();
        // All three must hold: the new home page flag, old-style overlay support and an advanced
        // device. For example, a device at computility level 3 gets false even with both flags
        // set.
        boolean result = isNewEffect && isOldVersionOverlay && isAdvanceDevice;

        Log.d("Launcher.Search", "isSupportKeepSearchAlive:" + result
                + " isNewEffect:" + isNewEffect
                + " isOldVersionOverlay:" + isOldVersionOverlay
                + " isAdvanceDevice:" + isAdvanceDevice);
        return result;
    }

    /**
     * 旧版本是否支持灵动：搜索声明支持且云控开关打开
     */
    public static boolean isOldVersionSupportOverlay() {
        boolean isSupportOverlay = SearchApplicationInfo.isSearchSupportOverlay();
        boolean isOverlayCloudOpen = isOverlayCloudOpen();
        boolean result = isSupportOverlay && isOverlayCloudOpen;
        Log.d("Launcher.Search", "isOldVersionSupportOverlay result:" + result
                + " isSupportOverlay:" + isSupportOverlay
                + " isOverlayCloudOpen:" + isOverlayCloudOpen);
        return result;
    }

    /**
     * 把是否支持搜索保活写到SystemSetting里去
     */
    public static void setIsSupportkeepAliveToSetting(){
        if (mApplicationContext == null){
            return;
        }
        Settings.System.putInt(mApplicationContext.getContentResolver(), "key_is_search_support_keep_alive",
                isSupportKeepSearchAlive() ? 1 : 0);
    }

    /**
     * 总开关，实时性不高，写到静态变量
     */
    public static boolean isOverlayCloudOpen() {
        if (mApplicationContext == null) {
            return false;
        }
        if (sSupportOpenFromHomeDownOverlay == null) {
            boolean newVersionCloudOpen = Settings.System.getInt(mApplicationContext.getContentResolver(),
                    "key_open_from_home_down_overlay", getDefaultSupportOpenFromHomeDownOverlay()) == 1;
            sSupportOpenFromHomeDownOverlay = newVersionCloudOpen;
        }
        return sSupportOpenFromHomeDownOverlay;
    }

    public static void clearSupportOpenFromHomeDownOverlay(ClearSupportOpenFromHomeDownCallback callback) {
        Log.d("Launcher.Search", "clearSupportOpenFromHomeDownOverlay");
        // The cache is cleared before republishing, so setIsSupportkeepAliveToSetting rereads the
        // setting instead of reusing the old value. The callback then runs synchronously on the
        // same thread.
        sSupportOpenFromHomeDownOverlay = null;
        setIsSupportkeepAliveToSetting();
        if (callback != null) {
            callback.onClearSuccess();
        }
    }

    private static int getDefaultSupportOpenFromHomeDownOverlay() {
        // For example, with the new home page flag an advanced device defaults to 1. Without that
        // flag the default is 1 only if Build.MODEL exactly matches an entry in
        // sOverlaySearchPreBuriedUserSet.
        if (SearchApplicationInfo.isSearchNewHomePage()) {
            return DeviceLevelUtils.isAdvanceDevice() ? 1 : 0;
        } else {
            //旧包版本 白名单机型默认打开灵动功能
            return sOverlaySearchPreBuriedUserSet.contains(Build.MODEL) ? 1 : 0;
        }
    }

    public interface ClearSupportOpenFromHomeDownCallback {
        void onClearSuccess();
    }

    /**
     * @return 云控开关是否开启使用窗口打开搜索框，默认开启
     */
    public static boolean isHomeSearchBoxOpenFromWindowCloudOpen() {
        if (mApplicationContext == null) {
            return false;
        }
        // Unlike the overlay switch, this is read fresh on every call and defaults to 1 when
        // unset.
        return Settings.System.getInt(
                mApplicationContext.getContentResolver(),
                "key_home_search_box_open_by_window", 1) == 1;
    }

    /**
     * Compared with Build.MODEL by exact, case-sensitive string match. The double-brace form fills
     * an anonymous HashSet subclass when the class loads.
     */
    public static final HashSet<String> sOverlaySearchPreBuriedUserSet = new HashSet<String>() {{
        add("23127PN0CC");
        add("23078RKD5C");
        add("24031PN0DC");
        add("23116PN5BC");
        add("2407FRK8EC");
        add("2410DPN6CC");
        add("24129PN74C");
        add("23117RK66C");
        add("23113RKC6C");
        add("2311DRK48C");
        add("2412DRT0AC");
        add("2304FPN6DC");
    }};
}
