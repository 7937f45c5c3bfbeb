/*
 * Helpers for adaptive icon work: a check of the Utilities.ATLEAST_OREO flag, a user badge drawn
 * over a blank bitmap of launcher icon size, and collection of the ShortcutIcon children of a view
 * group.
 */
package com.miui.home.launcher.graphics.drawable;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.common.LauncherIconSizeProvider;
import com.miui.home.launcher.common.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayerAdaptiveIconDrawableUtils {
    public static boolean isSupport() {
        return Utilities.ATLEAST_OREO;
    }

    public static Drawable getBadgeDrawable(Context context, UserHandle user) {
        Resources res = context.getResources();
        // A freshly created ARGB_8888 bitmap is fully transparent, so the drawable from
        // getUserBadgedIcon shows only the badge; for a user with no badge it is just this blank,
        // icon-sized drawable.
        Bitmap bitmap = Bitmap.createBitmap(LauncherIconSizeProvider.getInstance().getLauncherIconWidth(), LauncherIconSizeProvider.getInstance().getLauncherIconHeight(), Bitmap.Config.ARGB_8888);
        BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
        PackageManager pm = context.getPackageManager();
        return pm.getUserBadgedIcon(drawable, user);
    }

    public static List<ShortcutIcon> getAllShortcutIconsFromParent(ViewGroup parent) {
        // A null or childless parent gets the shared immutable empty list, so callers must not add
        // to the result; otherwise a new mutable list is returned.
        if (parent == null || parent.getChildCount() <= 0) {
            return Collections.emptyList();
        }
        List<ShortcutIcon> shortcutIconList = new ArrayList<>();

        // Only direct children are checked in child-index order; icons nested inside child groups
        // are not collected.
        for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ShortcutIcon) {
                shortcutIconList.add((ShortcutIcon) child);
            }
        }
        return shortcutIconList;
    }
}
