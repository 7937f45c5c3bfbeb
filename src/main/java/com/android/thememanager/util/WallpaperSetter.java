/*
 * Sets the home or lock screen wallpaper through WallpaperManager. The two public methods differ
 * only in the which flag they pass to set. A usable bitmap takes priority over the uri; otherwise
 * the uri's content is streamed in. Each failure returns false instead of throwing.
 */
package com.android.thememanager.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sets a wallpaper file as home or lock screen wallpaper: the decoded bitmap when there is one,
 * else the file itself.
 */
public class WallpaperSetter {
    private static final String TAG = "WallpaperSetter";

    private WallpaperSetter() {
    }

    public static boolean setHomeWallpaper(Context context, Bitmap bitmap, Uri uri) {
        return set(context, bitmap, uri, WallpaperManager.FLAG_SYSTEM);
    }

    public static boolean setLockWallpaper(Context context, Bitmap bitmap, Uri uri) {
        return set(context, bitmap, uri, WallpaperManager.FLAG_LOCK);
    }

    private static boolean set(Context context, Bitmap bitmap, Uri uri, int which) {
        WallpaperManager wm = WallpaperManager.getInstance(context);
        try {
            // A recycled bitmap cannot be drawn, so the call falls through to the uri.
            if (bitmap != null && !bitmap.isRecycled()) {
                wm.setBitmap(bitmap, null, true, which);
                return true;
            }
            if (uri == null) {
                return false;
            }
            // try-with-resources closes the stream after setStream, whether it returns or throws.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    return false;
                }
                wm.setStream(in, null, true, which);
                return true;
            }
        } catch (IOException | SecurityException e) {
            // I/O and permission failures are logged and reported as false.
            Log.w(TAG, "cannot set wallpaper", e);
            return false;
        }
    }
}
