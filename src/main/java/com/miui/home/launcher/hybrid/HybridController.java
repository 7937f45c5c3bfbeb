/*
 * Reports quick-app shortcut statistics: a tracking string stored per shortcut id in preferences
 * under "hybrid_pref_" plus the id is sent through HybridShortcutStatUtils when the shortcut is
 * viewed, moved out of a folder or deleted. Only shortcuts passing isValidateShortcut take part.
 * Move-out and delete both report and then drop the stored string, so the shortcut stops being
 * tracked. View reports are deduplicated through a static set of ids.
 */
package com.miui.home.launcher.hybrid;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.common.PreferenceUtils;
import com.miui.hybrid.host.shortcutstat.HybridShortcutStatUtils;

import java.util.HashSet;

public class HybridController {

    /**
     * Ids whose view was already reported; the set lives until clearTrackedSet, so each shortcut's
     * view is reported at most once in between.
     */
    private static HashSet<String> sViewTrackedSet = new HashSet<String>();

    public static void saveHybridTrackStr(String shortcutId, String hybridTrackStr) {
        // A null or empty id or string saves nothing, so any stored value is kept.
        if (TextUtils.isEmpty(hybridTrackStr) || TextUtils.isEmpty(shortcutId)) {
            return;
        }
        PreferenceUtils.putString(Application.getInstance(), "hybrid_pref_" + shortcutId, hybridTrackStr);
    }

    private static String getHybridTrackStr(ShortcutInfo shortcutInfo) {
        if (!isValidateShortcut(shortcutInfo)) {
            // Invalid shortcuts and missing keys both give "", which callers treat as not tracked.
            return "";
        }
        String shortcutId = String.valueOf(shortcutInfo.id);
        if (!TextUtils.isEmpty(shortcutId)) {
            return PreferenceUtils.getString(Application.getInstance(), "hybrid_pref_" + shortcutId, "");
        }
        return "";
    }

    public static void makeShortcutNotHybrid(ShortcutInfo shortcutInfo) {
        if (!isValidateShortcut(shortcutInfo)) {
            return;
        }
        String shortcutId = String.valueOf(shortcutInfo.id);
        String hybridTrackStr = getHybridTrackStr(shortcutInfo);
        // The key is removed only when a tracking string is actually stored.
        if (TextUtils.isEmpty(shortcutId) || TextUtils.isEmpty(hybridTrackStr)) {
            return;
        }
        PreferenceUtils.removeKey(Application.getInstance(), "hybrid_pref_" + shortcutId);
    }

    public static void trackView(ShortcutInfo shortcutInfo) {
        if (!isValidateShortcut(shortcutInfo)) {
            return;
        }
        String shortcutId = String.valueOf(shortcutInfo.id);
        String hybridTrackStr = getHybridTrackStr(shortcutInfo);
        // Reports only the first view since the last clear, and only with a stored string; a
        // shortcut without one is not added, so it can still report once a string is saved.
        if (!sViewTrackedSet.contains(shortcutId) && !TextUtils.isEmpty(hybridTrackStr)) {
            HybridShortcutStatUtils.onHybridShortcutView(Application.getInstance(), hybridTrackStr);
            sViewTrackedSet.add(shortcutId);
        }
    }

    private static boolean isValidateShortcut(ShortcutInfo shortcutInfo) {
        // Null is rejected, and only item types 14 and 1 pass.
        return shortcutInfo != null && (shortcutInfo.itemType == 14 || shortcutInfo.itemType == 1);
    }

    public static void trackMoveOutsideFolder(ShortcutInfo shortcutInfo) {
        if (!isValidateShortcut(shortcutInfo)) {
            return;
        }
        String hybridTrackStr = getHybridTrackStr(shortcutInfo);
        if (!TextUtils.isEmpty(hybridTrackStr)) {
            HybridShortcutStatUtils.onHybridShortcutMoveOut(Application.getInstance(), hybridTrackStr);
            // Dropping the string after reporting means later views, move-outs or deletes of this
            // shortcut report nothing.
            makeShortcutNotHybrid(shortcutInfo);
        }
    }

    public static void trackDelete(ShortcutInfo shortcutInfo) {
        if (!isValidateShortcut(shortcutInfo)) {
            return;
        }
        String hybridTrackStr = getHybridTrackStr(shortcutInfo);
        if (!TextUtils.isEmpty(hybridTrackStr)) {
            HybridShortcutStatUtils.onHybridShortcutRemove(Application.getInstance(), hybridTrackStr);
            makeShortcutNotHybrid(shortcutInfo);
        }
    }

    public static void clearTrackedSet() {
        // After clearing, each tracked shortcut reports its next view again.
        sViewTrackedSet.clear();
    }

    public static boolean isHybridApp(String packageName, String className) {
        return HybridShortcutStatUtils.isQuickApp(packageName, className);
    }

    public static boolean isShowHybridApplicationInfo(Context context, String packageName) {
        // True only when the package name equals that exact value and some activity resolves the
        // detail-manager intent action.
        return TextUtils.equals(packageName, "com.miui.hybrid") && new Intent("com.miui.hybrid.action.APP_DETAIL_MANAGER").resolveActivity(context.getPackageManager()) != null;
    }
}
