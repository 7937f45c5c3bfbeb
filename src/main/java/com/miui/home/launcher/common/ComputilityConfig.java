/*
 * Decides whether a feature scene is turned on for this device. Each SceneType constant holds a
 * singleton strategy, and the static isSceneSupport forwards to it. The check runs again on each
 * call, so it uses the current computility level, device name and system property.
 */
package com.miui.home.launcher.common;

import android.util.ArraySet;
import android.util.Log;

import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.recents.anim.windowanim.sfanim.SfAnimApiProxy;
import com.miui.launcher.utils.SdkVersion;
import com.miui.launcher.utils.SystemProperties;

import java.util.Set;

import miui.os.Build;

public class ComputilityConfig {

    private interface SceneStrategy {
        boolean isSceneSupport();
    }

    private enum WallpaperStrategy implements SceneStrategy {
        INSTANCE;

        @Override
        public boolean isSceneSupport() {
            // Levels run from 1 to 6 when valid. If ComputilityLevelUtils was never initialized,
            // the level is 0, so this returns false.
            return ComputilityLevelUtils.getComputilityLevel() >= 4;
        }
    }

    private enum SfAnimStrategy implements SceneStrategy {
        INSTANCE;
        /**
         * This is filled once in the static block and only read afterwards. A device found here or
         * in FORCE_USE_COMPLETE_ANIM_DEVICES gets no SF animation.
         */
        private static final Set<String> NOT_USE_SF_DEVICES = new ArraySet<>();
        static {
            // devices excluded from the SF animation
            NOT_USE_SF_DEVICES.add("mondrian");
            NOT_USE_SF_DEVICES.add("marble");
            NOT_USE_SF_DEVICES.add("emerald");
            NOT_USE_SF_DEVICES.add("pearl");
            NOT_USE_SF_DEVICES.add("sea");
            NOT_USE_SF_DEVICES.add("obsidian");
        }

        @Override
        public boolean isSceneSupport() {
            // Every condition must hold. The checks stop at the first one that fails, so the
            // system proxy is queried last. The property counts as true when it is unset.
            return SdkVersion.ATLEAST_V
                    && DeviceLevelUtils.isMiddleLevelDeviceFromFolme()
                    && !DeviceLevelUtils.FORCE_USE_COMPLETE_ANIM_DEVICES.contains(Build.DEVICE)
                    && !NOT_USE_SF_DEVICES.contains(Build.DEVICE)
                    && SystemProperties.getBoolean("persist.miui.home_sf_anim", true)
                    && SfAnimApiProxy.Companion.isSystemSupported();
        }
    }

    private enum OtherSceneStrategy implements SceneStrategy {
        INSTANCE;

        @Override
        public boolean isSceneSupport() {
            // OTHER_SCENE is always unsupported.
            return false;
        }
    }

    public enum SceneType {
        WALLPAPER(WallpaperStrategy.INSTANCE),
        SF_ANIM(SfAnimStrategy.INSTANCE),
        OTHER_SCENE(OtherSceneStrategy.INSTANCE);

        private final SceneStrategy sceneStrategy;
        SceneType(SceneStrategy sceneStrategy) {
            this.sceneStrategy = sceneStrategy;
        }

        public boolean isSceneSupport() {
            return sceneStrategy.isSceneSupport();
        }
    }

    /**
     * A null scene is logged and treated as unsupported, so callers need no null check of their
     * own.
     */
    public static boolean isSceneSupport(SceneType sceneType) {
        if (sceneType != null) {
            return sceneType.isSceneSupport();
        }

        Log.i("ComputilityConfig" , "sceneType is null");
        return false;
    }
}
