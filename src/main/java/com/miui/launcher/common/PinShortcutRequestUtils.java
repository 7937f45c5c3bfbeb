package com.miui.launcher.common;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.UserHandle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Queries, starts and draws pinned (deep) shortcuts through LauncherApps. */
public class PinShortcutRequestUtils {
    private static final String TAG = "PinShortcutRequestUtils";

    /** Returns the pinned shortcuts of the package (of every package when null) for the user. */
    public static List<ShortcutInfoCompat> queryForPinnedShortcuts(Context context,
            String packageName, UserHandle user) {
        List<ShortcutInfoCompat> result = new ArrayList<>();
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        if (launcherApps == null) {
            return result;
        }
        LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery()
                .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
        if (packageName != null) {
            query.setPackage(packageName);
        }
        try {
            List<ShortcutInfo> shortcuts = launcherApps.getShortcuts(query, user);
            if (shortcuts != null) {
                for (ShortcutInfo shortcut : shortcuts) {
                    result.add(new ShortcutInfoCompat(shortcut));
                }
            }
        } catch (SecurityException | IllegalStateException e) {
            Log.w(TAG, "queryForPinnedShortcuts failed", e);
        }
        return result;
    }

    public static void startShortcut(Context context, String packageName, String id,
            Rect sourceBounds, Bundle startActivityOptions, UserHandle user) {
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        if (launcherApps == null) {
            return;
        }
        try {
            launcherApps.startShortcut(packageName, id, sourceBounds, startActivityOptions, user);
        } catch (SecurityException | IllegalStateException | android.content.ActivityNotFoundException e) {
            Log.w(TAG, "startShortcut failed", e);
        }
    }

    /** Draws the shortcut's icon into a square bitmap of that size, or returns null. */
    public static Bitmap getShortcutBitmap(Context context, ShortcutInfo shortcut, int size) {
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        if (launcherApps == null || shortcut == null || size <= 0) {
            return null;
        }
        Drawable drawable;
        try {
            drawable = launcherApps.getShortcutIconDrawable(shortcut,
                    context.getResources().getDisplayMetrics().densityDpi);
        } catch (SecurityException | IllegalStateException e) {
            Log.w(TAG, "getShortcutIconDrawable failed", e);
            return null;
        }
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), size, size, true);
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
