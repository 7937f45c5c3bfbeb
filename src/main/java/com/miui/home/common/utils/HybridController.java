/*
 * Tracks quick-app shortcuts for statistics: a track string saved per shortcut id in preferences
 * marks the shortcut as hybrid, and view, move-out and delete events are reported to
 * HybridShortcutStatUtils with that string. A view is reported at most once per id until
 * clearTrackedSet empties the in-memory set. Move-out and delete also erase the stored string, so
 * later events for that shortcut are not reported. Only shortcuts with item type 1 or 14 take
 * part.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.home.common.ContextProvider;
import com.miui.home.data.IShortcutInfo;
import com.miui.hybrid.host.shortcutstat.HybridShortcutStatUtils;

import java.util.HashSet;

public class HybridController {
    /**
     * Ids already reported as viewed; kept in memory only, so it lasts for the process or until
     * clearTrackedSet.
     */
    private static HashSet<String> sViewTrackedSet = new HashSet<>();

    /**
     * Keys are "hybrid_pref_" plus the id, e.g. id 42 is stored under "hybrid_pref_42"; an empty
     * id or track string stores nothing, so any existing entry stays.
     */
    public static void saveHybridTrackStr(String id, String hybridTrack) {
        if (TextUtils.isEmpty(hybridTrack) || TextUtils.isEmpty(id)) {
            return;
        }
        PreferenceUtils.putString(ContextProvider.INSTANCE.getAppContext(), "hybrid_pref_" + id, hybridTrack);
    }

    private static String getHybridTrackStr(IShortcutInfo info) {
        if (!isValidateShortcut(info)) {
            return "";
        }

        String idStr = String.valueOf(info.getId());
        // An empty string means no track is stored, which every caller treats as not hybrid.
        return TextUtils.isEmpty(idStr) ? "" : PreferenceUtils.getString(ContextProvider.INSTANCE.getAppContext(), "hybrid_pref_" + idStr, "");
    }

    public static void makeShortcutNotHybrid(IShortcutInfo info) {
        if (!isValidateShortcut(info)) {
            return;
        }

        String idStr = String.valueOf(info.getId());
        // Removes the key only when a non-empty track string is stored.
        if (!TextUtils.isEmpty(idStr) && !TextUtils.isEmpty(getHybridTrackStr(info))) {
            PreferenceUtils.removeKey(ContextProvider.INSTANCE.getAppContext(), "hybrid_pref_" + idStr);
        }
    }

    public static void trackView(IShortcutInfo shortcutInfo) {
        if (!isValidateShortcut(shortcutInfo)) {
            return;
        }

        String idStr = String.valueOf(shortcutInfo.getId());
        String hybridTrackStr = getHybridTrackStr(shortcutInfo);
        // Reports only when the id is new and a track string exists; the id is added after
        // reporting, so a second call for the same id does nothing.
        if (!sViewTrackedSet.contains(idStr) && !TextUtils.isEmpty(hybridTrackStr)) {
            HybridShortcutStatUtils.onHybridShortcutView(ContextProvider.INSTANCE.getAppContext(), hybridTrackStr);
            sViewTrackedSet.add(idStr);
        }
    }

    private static boolean isValidateShortcut(IShortcutInfo shortcutInfo) {
        return shortcutInfo != null && (shortcutInfo.getItemType() == 14 || shortcutInfo.getItemType() == 1);
    }

    public static void trackMoveOutsideFolder(IShortcutInfo shortcutInfo) {
        if (!isValidateShortcut(shortcutInfo)) {
            return;
        }

        String hybridTrackStr = getHybridTrackStr(shortcutInfo);
        if (TextUtils.isEmpty(hybridTrackStr)) {
            return;
        }

        // Reports first and then removes the stored string, because the report needs it and later
        // events should find none.
        HybridShortcutStatUtils.onHybridShortcutMoveOut(ContextProvider.INSTANCE.getAppContext(), hybridTrackStr);
        makeShortcutNotHybrid(shortcutInfo);
    }

    public static void trackDelete(IShortcutInfo shortcutInfo) {
        if (!isValidateShortcut(shortcutInfo)) {
            return;
        }

        String hybridTrackStr = getHybridTrackStr(shortcutInfo);
        if (TextUtils.isEmpty(hybridTrackStr)) {
            return;
        }

        HybridShortcutStatUtils.onHybridShortcutRemove(ContextProvider.INSTANCE.getAppContext(), hybridTrackStr);
        makeShortcutNotHybrid(shortcutInfo);
    }

    public static void clearTrackedSet() {
        sViewTrackedSet.clear();
    }

    public static boolean isHybridApp(String packageName, String shortcutStr) {
        return HybridShortcutStatUtils.isQuickApp(packageName, shortcutStr);
    }

    public static boolean isShowHybridApplicationInfo(Context context, String packageName) {
        // True only for that exact package and only when some activity handles the detail action.
        if (!TextUtils.equals(packageName, "com.miui.hybrid")) {
            return false;
        }
        Intent hybridAIntent = new Intent("com.miui.hybrid.action.APP_DETAIL_MANAGER");
        if (hybridAIntent.resolveActivity(context.getPackageManager()) != null) {
            return true;
        }
        return false;
    }
}
