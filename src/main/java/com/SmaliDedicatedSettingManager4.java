package com;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Holds the values of the mod settings that the launcher's views and animations read. The
 * settings screens store each value as a system setting named like its field here; the values
 * are loaded when this class is first used and reloaded whenever a system setting changes.
 * Percent values default to 100, the stock behaviour.
 */
public class SmaliDedicatedSettingManager4 {
    private static final String TAG = "SettingManager4";

    /** Dock and dock blur corner radius, in dp. */
    public static int mDockRound = 12;
    /** Nonzero draws the search indicator with a highlighted material blur. */
    public static int mHighlightStroke = 0;
    /** Card bounce, in tenths. */
    public static int mCardBounceA = 10;
    public static int mHomeBlurRadius = 100;
    /** Extra search bar width for its animation, in pixels. */
    public static int mSearchBarWidthDelta = 0;
    public static int mFolderBackground = 0;
    public static int mFolderBackgroundAnim = 0;
    public static int mFolderBackgroundMode = 0;
    /** Folder background offsets, in dp. */
    public static int mFolderBackX = 0;
    public static int mFolderBackY = 0;
    public static int mFolderBackScale = 100;
    /** Workspace grid; 4 by 6 is the stock layout. */
    public static int mLayoutX = 4;
    public static int mLayoutY = 6;
    public static int mWallpaperZoomMul = 100;
    public static int mWallpaperZoomFric = 100;
    public static int mWallpaperZoomTime = 100;
    public static int mWallpaperRecentZoomMul = 100;
    public static int mFolderWallpaperZoomMul = 100;
    public static int mFolderWallpaperZoomFric = 100;
    public static int mFolderWallpaperZoomTime = 100;
    public static int mUnlockWallpaperZoomMul = 100;
    public static int mUnlockWallpaperZoomFric = 100;
    public static int mUnlockWallpaperZoomTime = 100;
    public static int mCloseAppCenterXStartStiffness = 100;
    public static int mCloseAppCenterXStartDamping = 100;
    public static int mCloseAppCenterXEndStiffness = 100;
    public static int mCloseAppCenterXEndDamping = 100;
    public static int mCloseAppCenterYStartStiffness = 100;
    public static int mCloseAppCenterYStartDamping = 100;
    public static int mCloseAppCenterYEndStiffness = 100;
    public static int mCloseAppCenterYEndDamping = 100;
    public static int mCloseAppScaleStartStiffness = 100;
    public static int mCloseAppScaleStartDamping = 100;
    public static int mCloseAppScaleEndStiffness = 100;
    public static int mCloseAppScaleEndDamping = 100;
    public static int mOpenAppCenterXStiffness = 100;
    public static int mOpenAppCenterXDamping = 100;
    public static int mOpenAppCenterYStiffness = 100;
    public static int mOpenAppCenterYDamping = 100;
    public static int mOpenAppScaleStiffness = 100;
    public static int mOpenAppScaleDamping = 100;

    /** Worked out by the folder layout, not a setting. */
    public static int mFolderDifferenceValue = 0;

    static {
        Context context = ActivityThread.currentApplication();
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            load(resolver);
            resolver.registerContentObserver(Settings.System.CONTENT_URI, true,
                    new ContentObserver(new Handler(Looper.getMainLooper())) {
                        @Override
                        public void onChange(boolean selfChange) {
                            load(resolver);
                        }
                    });
        }
    }

    /** Reads every setting field from the system setting of its name, keeping its default. */
    private static void load(ContentResolver resolver) {
        for (Field field : SmaliDedicatedSettingManager4.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (field.getType() != int.class || !Modifier.isStatic(modifiers)
                    || !Modifier.isPublic(modifiers) || "mFolderDifferenceValue".equals(field.getName())) {
                continue;
            }
            try {
                field.setInt(null, Settings.System.getInt(resolver, field.getName(), field.getInt(null)));
            } catch (IllegalAccessException | RuntimeException e) {
                Log.w(TAG, "load " + field.getName() + " failed", e);
            }
        }
    }
}
