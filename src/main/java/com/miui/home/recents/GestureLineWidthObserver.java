/*
 * Supplies the gesture line width in pixels and keeps it current. The static factory reads a
 * boolean system property once and picks a subclass: one reads the global setting
 * "decoration_bottom_width" and re-reads it whenever that setting changes, the other reads a
 * dimension from the SystemUI package and re-reads it on configuration changes. Both fall back to
 * a third of the screen width. Callers should forward configuration changes to
 * onConfigurationChanged and call stopObserver when done.
 */
package com.miui.home.recents;

import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.miui.launcher.utils.SystemProperties;

public abstract class GestureLineWidthObserver {
    private static final String TAG = GestureLineWidthObserver.class.getSimpleName();
    protected final Context mContext;
    /**
     * Width in pixels, written only by updateGestureLineWidth and read through
     * getGestureLineWidth.
     */
    protected int mGestureLineWidth;

    public GestureLineWidthObserver(Context context) {
        mContext = context;
        // This calls the subclass override before the subclass's own field initializers have run,
        // so overrides may only use mContext and mGestureLineWidth.
        updateGestureLineWidth();
    }

    public static GestureLineWidthObserver createObserver(Context context) {
        if (isUseSettingsObserveGestureLineWidth()) {
            return new SettingsObserver(context);
        } else {
            return new ResourceObserver(context);
        }
    }

    private static boolean isUseSettingsObserveGestureLineWidth() {
        // An unset property counts as false, which selects the resource-based subclass.
        boolean isUseSettingsObserveGestureLineWidth = SystemProperties.getBoolean("ro.multiwin.fulldecor_support", false);
        Log.d(TAG, "isUseSettingsObserveGestureLineWidth: ro.multiwin.fulldecor_support = " + isUseSettingsObserveGestureLineWidth);
        return isUseSettingsObserveGestureLineWidth;
    }

    public int getGestureLineWidth() {
        return mGestureLineWidth;
    }

    protected int getDefaultWidth(Context context) {
        // The fraction is truncated toward zero, so a 1080 px wide display gives 356.4, stored as
        // 356.
        return (int) (context.getResources().getDisplayMetrics().widthPixels * 0.33f);
    }

    /**
     * Does nothing here. Only ResourceObserver overrides it, and only SettingsObserver overrides
     * stopObserver.
     */
    public void onConfigurationChanged() {}

    protected abstract void updateGestureLineWidth();

    public void stopObserver() {}

    /**
     * 监听Settings中GestureLineWidth的变化。
     */
    private static class SettingsObserver extends GestureLineWidthObserver {
        private static final String TAG = SettingsObserver.class.getSimpleName();
        /**
         * The handler on the main looper means setting changes update the width on the main
         * thread.
         */
        private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                updateGestureLineWidth();
            }
        };

        public SettingsObserver(Context context) {
            super(context);
            // Registration must come after super(), because mObserver is only initialized once the
            // superclass constructor returns.
            registerSettingsObserver();
        }

        @Override
        protected void updateGestureLineWidth() {
            mGestureLineWidth = getGestureLineWidthFromSettings();
            Log.d(TAG, "updateGestureLineWidth, mGestureLineWidth=" + mGestureLineWidth);
        }

        private int getGestureLineWidthFromSettings() {
            // The float is truncated, so 24.7 becomes 24, and any value below 1 becomes 0 and
            // falls back to the default width.
            int gestureLineWidth = (int) Settings.Global.getFloat(mContext.getContentResolver(), "decoration_bottom_width", 0);
            if (gestureLineWidth != 0) {
                return gestureLineWidth;
            }
            Log.e(TAG,"getGestureLineWidthFromSettings, decoration_bottom_width=0, use default width");
            return getDefaultWidth(mContext);
        }

        private void registerSettingsObserver() {
            // Passing false means only this exact URI triggers the callback, not descendant URIs.
            mContext.getContentResolver()
                    .registerContentObserver(Settings.Global.getUriFor("decoration_bottom_width"),
                            false, mObserver);
        }

        @Override
        public void stopObserver() {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
        }
    }

    /**
     * 从原生资源SystemUI中获取GestureLineWidth，监听配置变化时更新GestureLineWidth。
     */
    private static class ResourceObserver extends GestureLineWidthObserver {
        private static final String TAG = ResourceObserver.class.getSimpleName();

        public ResourceObserver(Context context) {
            super(context);
        }

        @Override
        public void onConfigurationChanged() {
            updateGestureLineWidth();
        }

        @Override
        protected void updateGestureLineWidth() {
            mGestureLineWidth = getGestureLineWidthFromResource();
            Log.d(TAG, "updateGestureLineWidth, mGestureLineWidth=" + mGestureLineWidth);
        }

        private int getGestureLineWidthFromResource() {
            try {
                // A missing package or any other failure is caught below and leads to the default
                // width.
                Resources resources =
                        mContext.getPackageManager().getResourcesForApplication("com.android.systemui");
                int resId = resources.getIdentifier(
                        "navigation_home_handle_width", "dimen", "com.android.systemui");
                // getIdentifier returns 0 when no such dimension exists.
                if (resId > 0) {
                    // The dimension is converted to whole pixels using the SystemUI package's
                    // display metrics.
                    return resources.getDimensionPixelSize(resId);
                }
                Log.e(TAG, "getGestureLineWidthFromResource, resId=" + resId);
            } catch (Exception e) {
                Log.e(TAG, "getGestureLineWidthFromResource, e=" + e);
            }
            Log.e(TAG, "getGestureLineWidthFromResource, use default width");
            return getDefaultWidth(mContext);
        }
    }
}
