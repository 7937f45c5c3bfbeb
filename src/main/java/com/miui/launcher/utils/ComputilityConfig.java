/*
 * Decides whether animation scenes are enabled from the device's computility level, with each
 * SceneType delegating to a singleton strategy. When the level reads -1, the wallpaper and simple
 * open/close scenes fall back to flags that callers set through the static setters. OTHER_SCENE is
 * never supported.
 */
package com.miui.launcher.utils;

import android.os.Build;
import android.util.ArraySet;
import android.util.Log;

import java.util.Set;

public class ComputilityConfig {

    private static final String TAG = "ComputilityConfig";

    /**
     * Fallback answers used only when ComputilityLevelUtils reports -1; both start as false.
     */
    private static boolean mIsUseWallpaperAnim = false;
    private static boolean mIsUseSimpleOpenOrCloseAnim = false;

    public enum SceneType {
        WALLPAPER(WallpaperStrategy.INSTANCE),
        SIMPLE_OPEN_CLOSE(SimpleOpenCloseStrategy.INSTANCE),
        OTHER_SCENE(OtherSceneStrategy.INSTANCE);

        private final SceneStrategy sceneStrategy;

        SceneType(SceneStrategy sceneStrategy) {
            this.sceneStrategy = sceneStrategy;
        }

        public boolean isSceneSupport() {
            return this.sceneStrategy.isSceneSupport();
        }
    }

    public static void setIsUseWallpaperAnim(boolean isUseWallpaperAnim) {
        mIsUseWallpaperAnim = isUseWallpaperAnim;
    }

    public static void setIsUseSimpleOpenOrCloseAnim(boolean isUseSimpleOpenOrCloseAnim) {
        mIsUseSimpleOpenOrCloseAnim = isUseSimpleOpenOrCloseAnim;
    }

    /**
     * A null scene type is logged and treated as unsupported.
     */
    public static boolean isSceneSupport(SceneType sceneType) {
        if (sceneType != null) {
            return sceneType.isSceneSupport();
        }
        Log.i(TAG, "sceneType is null");
        return false;
    }

    private interface SceneStrategy {
        boolean isSceneSupport();
    }

    private enum WallpaperStrategy implements SceneStrategy {
        INSTANCE;

        @Override
        public boolean isSceneSupport() {
            int level = ComputilityLevelUtils.getComputilityLevel();
            // For example, level 4 or higher turns the wallpaper scene on, and level 3 does not.
            return level == -1 ? mIsUseWallpaperAnim : level >= 4;
        }
    }

    private enum SimpleOpenCloseStrategy implements SceneStrategy {
        INSTANCE;

        /**
         * Device codenames that get the simple animation whatever their level.
         */
        private static final Set<String> WHITE_LIST = new ArraySet<>();

        static {
            WHITE_LIST.add("spring");
            WHITE_LIST.add("breeze");
            WHITE_LIST.add("sky");
            WHITE_LIST.add("light");
        }

        @Override
        public boolean isSceneSupport() {
            int level = ComputilityLevelUtils.getComputilityLevel();
            // On at level 1, or on a listed device at any level other than -1; for example, level
            // 2 on "sky" gives true, and level 2 on any other device gives false.
            return level == -1 ? mIsUseSimpleOpenOrCloseAnim :
                    (level == 1 || WHITE_LIST.contains(Build.DEVICE));
        }
    }

    private enum OtherSceneStrategy implements SceneStrategy {
        INSTANCE;

        @Override
        public boolean isSceneSupport() {
            return false;
        }
    }

}
