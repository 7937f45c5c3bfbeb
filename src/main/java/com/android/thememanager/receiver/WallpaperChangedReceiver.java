/*
 * Recomputes the wallpaper's desired dimensions each time the wallpaper changes. register adds one
 * shared receiver for ACTION_WALLPAPER_CHANGED on the application context, unless the display mode
 * is 2. Each broadcast starts a background task that reads the current static wallpaper bitmap. On
 * the main thread the task compares the bitmap's shape with the portrait screen size and picks one
 * or two screen columns. If the resulting size differs from the current desired size, it suggests
 * the new size, saves the column count in system settings and broadcasts an update action.
 */
package com.android.thememanager.receiver;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

import miuix.core.util.SystemProperties;

public class WallpaperChangedReceiver extends BroadcastReceiver {

    private static final String TAG = "WallpaperChangedReceiver";
    /**
     * register and unRegister both use this single instance, so the object that is unregistered is
     * the same one that was registered.
     */
    private static WallpaperChangedReceiver sInstance = new WallpaperChangedReceiver();

    /**
     * Holds the screen size in portrait orientation; it stays null until getScreenRealSize first
     * runs, and is reused after that.
     */
    private static Point sScreen;
    /**
     * -2 means the property has not been read yet; isFold replaces it with the parsed property
     * value.
     */
    private static int sDisplayMode = -2;

    private WallpaperChangedReceiver() {
    }

    final void onReceive$___twin___(Context context, Intent intent) {
        Log.i(TAG, "WallpaperChangedReceiver: onReceive");

        // The task uses the application context because it runs after this call returns. It runs
        // on the shared thread pool rather than AsyncTask's serial default executor.
        ResetWallpaperDesiredDimensionsTask task = new ResetWallpaperDesiredDimensionsTask(context.getApplicationContext());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static Point getScreenRealSize(Context context) {
        if (sScreen != null) {
            return sScreen;
        }

        sScreen = new Point();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        try {
            // Tries the two-argument getRealSize by reflection; if anything fails, it falls back
            // to the public one-argument getRealSize.
            Method method = Display.class.getDeclaredMethod("getRealSize", Point.class, boolean.class);
            method.invoke(display, sScreen, true);
        } catch (Exception unused) {
            display.getRealSize(sScreen);
        }

        // Swaps the sides so that x is always the shorter one; for example, 2400x1080 becomes
        // 1080x2400. Callers receive the cached Point object itself.
        if (sScreen.x > sScreen.y) {
            int width = sScreen.x;
            sScreen.x = sScreen.y;
            sScreen.y = width;
        }
        return sScreen;
    }

    public static boolean isFold() {
        if (sDisplayMode == -2) {
            // If the property is unset, the default "-1" gives mode -1, so isFold returns false.
            String display = SystemProperties.get("persist.sys.muiltdisplay_type", "-1");
            sDisplayMode = Integer.parseInt(display);
        }
        return sDisplayMode == 2;
    }

    public static void register(Context context) {
        // On mode-2 devices nothing is registered, and unRegister returns early in the same way,
        // so the two calls stay paired.
        if (isFold()) {
            return;
        }
        if (context == null) {
            Log.e(TAG, "Register WallpaperChangedReceiver error!");
            return;
        }

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        context.getApplicationContext().registerReceiver(sInstance, intentFilter);
    }

    public static void unRegister(Context context) {
        if (isFold()) {
            return;
        }
        if (context == null) {
            Log.e(TAG, "UnRegister WallpaperChangedReceiver error!");
            return;
        }
        context.getApplicationContext().unregisterReceiver(sInstance);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Goes through the tracing wrapper, which calls back into onReceive$___twin___.
        WallpaperChangedReceiver$_lancet.com_miui_home_launcher_aop_BroadcastReceiverHooker_onReceive(this, context, intent);
    }

    private static class ResetWallpaperDesiredDimensionsTask extends AsyncTask<Void, Void, Bitmap> {

        private Context mContext;

        public ResetWallpaperDesiredDimensionsTask(Context context) {
            mContext = context;
        }

        @Override
        protected Bitmap doInBackground(Void ... params) {
            WallpaperManager wallpaperManager = (WallpaperManager) mContext.getSystemService(Context.WALLPAPER_SERVICE);
            WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
            // A non-null WallpaperInfo means a live wallpaper, which always leads to a null result
            // and no change.
            if (wallpaperInfo == null) {
                try {
                    Drawable bitmapdrawable = wallpaperManager.peekDrawable();
                    // If peekDrawable returns no drawable, or one that is not a BitmapDrawable,
                    // the task also returns null.
                    if (bitmapdrawable != null && (bitmapdrawable instanceof BitmapDrawable)) {
                        return ((BitmapDrawable)bitmapdrawable).getBitmap();
                    }
                } catch (Exception exception) {
                    Log.e(TAG, "peekDrawable hanppens error" + exception);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Bitmap bm) {
            super.onPostExecute(bm);

            if (bm != null) {
                int bitmapWidth = bm.getWidth();
                int bitmapHeight = bm.getHeight();

                Point point = getScreenRealSize(mContext);

                // A wallpaper twice as wide as the screen spans two screens
                int column = 1;
                // Compares aspect ratios by cross-multiplying instead of dividing. Example: with a
                // 1080x2400 screen and a 2160x2400 bitmap, (1080<<1)*2400 = 5,184,000 and
                // 2160*2400 = 5,184,000, so column becomes 2. Any other shape, such as a 1080x2400
                // bitmap, keeps column at 1.
                if ((point.x << 1) * bitmapHeight == bitmapWidth * point.y) {
                    column = 2;
                }

                WallpaperManager wallpaperManager = (WallpaperManager) mContext.getSystemService(Context.WALLPAPER_SERVICE);
                // Acts only when the desired size actually changes, so repeated broadcasts for the
                // same wallpaper neither suggest a size nor broadcast again.
                if (point.x * column != wallpaperManager.getDesiredMinimumWidth()
                        || point.y != wallpaperManager.getDesiredMinimumHeight()) {
                    wallpaperManager.suggestDesiredDimensions(point.x * column, point.y);
                    try {
                        // Stores the column count as a float, 1.0 or 2.0. A failure is only
                        // logged, and the update broadcast below is still sent.
                        Settings.System.putFloat(mContext.getContentResolver(), "pref_key_wallpaper_screen_span", column);
                    } catch (Exception exception) {
                        Log.e(TAG, "WallpaperChangedReceiver version is 0 and put float pref_key_wallpaper_screen_span error : " + exception);
                    }

                    Intent intent = new Intent("com.miui.home.intent.action.UPDATE_WALLPAPER_SURFACE");
                    mContext.sendBroadcast(intent);
                }
            }
        }
    }
}
