/*
 * Supplies the scale factor for icon title text through a single instance, created in a nested
 * holder class the first time getInstance is called. getShortcutTitleScale returns fixed values
 * for the accessibility large and small display sizes. Otherwise it clamps the font scale read by
 * getCurrentFontScale.
 */
package com.miui.home.launcher;

import android.content.res.Configuration;
import android.util.Log;

import com.miui.home.launcher.common.Utilities;

import miuix.autodensity.DensityConfigManager;

public class TextSizeScale {
    private static class Holder {
        private static TextSizeScale sInstance = new TextSizeScale();
    }

    public static TextSizeScale getInstance() {
        return Holder.sInstance;
    }

    /**
     * Uses the font scale of the auto-density manager's origin configuration when auto density is
     * on and that configuration exists. Otherwise it reads the launcher's configuration, or the
     * application's when there is no launcher.
     */
    private float getCurrentFontScale(){
        if (DensityConfigManager.getInstance().isAutoDensityEnabled()
                && DensityConfigManager.getInstance().getOriginConfig() != null){
            return DensityConfigManager.getInstance().getOriginConfig().fontScale;
        }else {
            Configuration configuration = Application.getLauncher() == null
                    ? Application.getInstance().getResources().getConfiguration() :
                    Application.getLauncher().getResources().getConfiguration();
            return configuration.fontScale;
        }
    }

    public float getShortcutTitleScale() {
        if (Utilities.isAccessibilityDisplaySizeLarge()) {
            if ("bo-CN".equals(Utilities.getCurrentLanguage())) {
                return 1.15f;
            }
            return 1.25f;
        }
        if (Utilities.isAccessibilityDisplaySizeSmall()) {
            return 0.9f;
        }
        float fontScale = getCurrentFontScale();
        Log.d("TextSizeScale", "getShortcutTitleScale--before fontScale = " + fontScale);
        final float maxFontScale = 1.25f;
        final float minFontScale = 0.9f;
        final float maxScaleTibetan = 1.15f;
        // Clamps the scale into 0.9 to 1.25, with a 1.15 ceiling for bo-CN. A font scale of 1.4
        // becomes 1.25, or 1.15 for bo-CN, and 0.8 becomes 0.9.
        if (fontScale > maxFontScale) {
            fontScale = maxFontScale;
        }
        if ("bo-CN".equals(Utilities.getCurrentLanguage()) && fontScale > maxScaleTibetan) {
            fontScale = maxScaleTibetan;
        }
        if (fontScale < minFontScale) {
            fontScale = minFontScale;
        }
        Log.d("TextSizeScale", "getShortcutTitleScale--after titleScale = " + fontScale);
        return fontScale;
    }
}
