/*
 * Static helpers that report folder, all-apps and recommendation events through
 * OneTrackInterfaceUtils.trackEvent. Each call builds a fresh HashMap of parameters under fixed
 * keys, and no state is kept between calls. The methods keyed on a folder title send nothing when
 * the title is null or empty, so events without a folder name are dropped.
 */
package com.miui.home.folder;

import android.text.TextUtils;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.OneTrackInterfaceUtils;

import java.util.HashMap;
import java.util.Map;

public class FolderAnalyticalDataCollector {
    public static void trackFolderRename(String title) {
        // TextUtils.isEmpty is true for both null and zero-length strings, so either one skips the
        // event.
        if (!TextUtils.isEmpty(title)) {
            Map<String, Object> params = new HashMap<>();
            params.put("folder_title", title);
            OneTrackInterfaceUtils.trackEvent("folder_rename", params);
        }
    }

    public static void trackFolderOpenWithRecommend(boolean open) {
        Map<String, Object> params = new HashMap<>();
        // The boolean is autoboxed into the Object-valued map.
        params.put("is_recommend_screen_visible", open);
        OneTrackInterfaceUtils.trackEvent("folder_open", params);
    }

    public static void trackAllAppsDrag(String miuiHomeType, String packageName) {
        Map<String, Object> params = new HashMap<>();
        params.put("miui_home_type", miuiHomeType);
        // HashMap accepts nulls, so a null type or package name goes into the map as a null value.
        params.put("package_name", packageName);
        OneTrackInterfaceUtils.trackEvent("all_apps_drag", params);
    }

    /**
     * 上报文件夹的打开时长（秒）
     */
    public static void trackFolderOpenTime(String title, long time) {
        if (!TextUtils.isEmpty(title)) {
            Map<String, Object> params = new HashMap<>();
            params.put("folder_title", title);
            // Integer division truncates milliseconds to whole seconds. For example, 2999 ms is
            // reported as 2, and anything under 1000 ms is reported as 0.
            params.put("duration_time", time / 1000);
            OneTrackInterfaceUtils.trackEvent("launcher_folder_open_duration_time", params);
        }
    }

    /**
     * 上报文件夹点击，附带文件夹的名字
     */
    public static void trackFolderClick(String title) {
        if (!TextUtils.isEmpty(title)) {
            Map<String, Object> params = new HashMap<>();
            params.put("folder_title", title);
            OneTrackInterfaceUtils.trackEvent("launcher_folder_click", params);
        }
    }

    public static void trackQuitFolderPicker(String beforeFolderSize, String afterFolderSize,
                                             String setRecommendSwitch) {
        Map<String, Object> params = new HashMap<>();
        params.put("before_folder_size", beforeFolderSize);
        params.put("after_folder_size", afterFolderSize);
        params.put("set_recommend_switch", setRecommendSwitch);
        // All three sizes and the switch state are passed through as strings, exactly as the
        // caller formats them.
        OneTrackInterfaceUtils.trackEvent("quit", params);
    }

    /**
     * 上报应用市场连接网络对话框的显示
     */
    public static void trackShowMarketConnectNetworkDialog() {
        // Sent through the single-argument trackEvent, with no parameter map.
        OneTrackInterfaceUtils.trackEvent("market_show_dialog");
    }

    /**
     * 文件夹推荐时,上报推荐的网络环境
     */
    public static void trackFolderRecommend(String miuiHomeType) {
        Map<String, Object> params = new HashMap<>();
        params.put("miui_home_type", miuiHomeType);
        // The network state is read at the moment of the call instead of being passed in by the
        // caller.
        params.put("network", DeviceConfigs.getNetWorkConnectedString());
        OneTrackInterfaceUtils.trackEvent("recommend_app", params);
    }
}
