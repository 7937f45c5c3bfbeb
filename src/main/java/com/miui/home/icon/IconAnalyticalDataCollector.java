/*
 * Sends shortcut icon events named expose, active and click through
 * OneTrackInterfaceUtils.trackEvent. Each public method picks an event name and a boolean.
 * trackShortcutEvent then builds one map holding the package name, label, the fixed action ref
 * "desktop", the installer package when known, the boolean under is_active and the given message
 * under style_id.
 */
package com.miui.home.icon;

import com.miui.home.common.utils.OneTrackInterfaceUtils;
import com.miui.home.data.IShortcutInfo;

import java.util.HashMap;
import java.util.Map;

public class IconAnalyticalDataCollector {
    private static final String KEY_TRACK_EVENT_PACKAGE_NAME = "package_name";
    private static final String KEY_TRACK_EVENT_PACKAGE_NAME_CN = "package_name_cn";
    private static final String KEY_TRACK_EVENT_ACTION_REF = "action_ref";
    private static final String KEY_TRACK_EVENT_STYLE_ID = "style_id";
    private static final String KEY_TRACK_EVENT_SOURCE = "download_source";
    private static final String VALUE_TRACK_EVENT_ACTION_REF = "desktop";
    private static final String KEY_TRACK_EVENT_IS_ACTIVE = "is_active";
    private static final String VALUE_TRACK_EVENT_ACTIVE = "active";


    public static void trackShortcutIconExpose(IShortcutInfo shortcutInfo) {
        // For expose, is_active is whether the flag bit with value 4 is set. For example flags 6
        // gives true and flags 3 gives false. The item's own track message fills style_id.
        trackShortcutEvent("expose", shortcutInfo, (shortcutInfo.getItemFlags() & 4) == 4, shortcutInfo.getTrackMessage());
    }

    public static void trackShortcutActiveEvent(IShortcutInfo shortcutInfo, boolean isTrackClick, String errorMessage) {
        trackShortcutEvent(VALUE_TRACK_EVENT_ACTIVE, shortcutInfo, isTrackClick, errorMessage);
    }

    public static void trackShortcutClickEvent(IShortcutInfo shortcutInfo, boolean isSuccess, String errorMessage) {
        // Click success is reported under the same is_active key.
        trackShortcutEvent("click", shortcutInfo, isSuccess, errorMessage);
    }

    private static void trackShortcutEvent(String eventName, IShortcutInfo shortcutInfo, boolean isActive, String errorMessage) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_TRACK_EVENT_PACKAGE_NAME, shortcutInfo.getPackageName());
        params.put(KEY_TRACK_EVENT_PACKAGE_NAME_CN, shortcutInfo.getLabel());
        params.put(KEY_TRACK_EVENT_ACTION_REF, VALUE_TRACK_EVENT_ACTION_REF);
        // download_source is left out rather than stored as null when no installer is known.
        if (shortcutInfo.getInstallerPackageName() != null){
            params.put(KEY_TRACK_EVENT_SOURCE, shortcutInfo.getInstallerPackageName());
        }
        params.put(KEY_TRACK_EVENT_IS_ACTIVE, isActive);
        // The message is stored under style_id as is, even when null.
        params.put(KEY_TRACK_EVENT_STYLE_ID, errorMessage);
        OneTrackInterfaceUtils.trackEvent(eventName, params);
    }
}
