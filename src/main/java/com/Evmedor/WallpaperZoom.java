/*
 * Scales zoom amounts, friction and durations passed in by callers, using percentage settings from
 * SmaliDedicatedSettingManager4. There are separate settings for the general, recent, folder and
 * unlock cases. Each method multiplies its argument by the setting divided by 100, so 100 leaves
 * the input unchanged and 0 returns 0.
 */
package com.Evmedor;

import com.SmaliDedicatedSettingManager4;

public class WallpaperZoom {
    public static float getWallpaperZoomMul(float scale) {
        // With scale 1.2 and a setting of 50, this returns 0.6.
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mWallpaperZoomMul) * scale;
    }

    public static float getWallpaperZoomFric(float scale) {
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mWallpaperZoomFric) * scale;
    }

    public static float getWallpaperZoomTime(float time) {
        // Time is scaled the same way, in whatever unit the caller passes: 150 applied to 300
        // gives 450.
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mWallpaperZoomTime) * time;
    }

    public static float getWallpaperRecentZoomMul(float scale) {
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mWallpaperRecentZoomMul) * scale;
    }

    public static float getFolderWallpaperZoomMul(float scale) {
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mFolderWallpaperZoomMul) * scale;
    }

    public static float getFolderWallpaperZoomFric(float scale) {
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mFolderWallpaperZoomFric) * scale;
    }

    public static float getFolderWallpaperZoomTime(float time) {
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mFolderWallpaperZoomTime) * time;
    }

    public static float getUnlockWallpaperZoomMul(float scale) {
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mUnlockWallpaperZoomMul) * scale;
    }

    public static float getUnlockWallpaperZoomFric(float scale) {
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mUnlockWallpaperZoomFric) * scale;
    }

    public static float getUnlockWallpaperZoomTime(float time) {
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mUnlockWallpaperZoomTime) * time;
    }

}
