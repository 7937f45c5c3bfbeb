package com.miui.launcher.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;

/** Launcher tasks that the platform does differently across releases. */
public class PortableUtils {

    /** Returns the stored info of the current lock wallpaper. */
    public static String getCurrentWallpaperInfo(Context context, String preferenceUri) {
        return PreferenceUtils.getString(context, PreferenceUtils.CURRENT_WALLPAPER_INFO, "");
    }

    /** Stores the info of the current lock wallpaper and tells the preference uri's observers. */
    public static void updateCurrentWallpaperInfo(Context context, String info,
            String preferenceUri) {
        PreferenceUtils.putString(context, PreferenceUtils.CURRENT_WALLPAPER_INFO, info);
        context.getContentResolver().notifyChange(Uri.parse(preferenceUri), null);
    }

    /** Starts the main activity of the component for the user. */
    public static void startMainActivity(Context context, ComponentName component,
            UserHandle user, Rect sourceBounds, Bundle opts) {
        context.getSystemService(LauncherApps.class).startMainActivity(component, user,
                sourceBounds, opts);
    }

    /**
     * Draws the badge over the drawable, inside the given location or over the whole drawable
     * when none is given. In place means into the drawable's own bitmap where it is mutable.
     */
    public static Drawable getBadgedDrawable(Context context, Drawable drawable,
            Drawable badgeDrawable, Rect badgeLocation, boolean tryBadgeInPlace) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        boolean inPlace = tryBadgeInPlace && drawable instanceof BitmapDrawable
                && ((BitmapDrawable) drawable).getBitmap().isMutable();
        Bitmap bitmap = inPlace ? ((BitmapDrawable) drawable).getBitmap()
                : Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (!inPlace) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        if (badgeLocation != null) {
            badgeDrawable.setBounds(badgeLocation);
        } else {
            badgeDrawable.setBounds(0, 0, width, height);
        }
        badgeDrawable.draw(canvas);
        return inPlace ? drawable : new BitmapDrawable(context.getResources(), bitmap);
    }
}
