package com.miui.home.common.gridconfig;

import android.content.res.Configuration;
import android.util.Log;

import com.miui.home.common.utils.DeviceConfigUtils;
import com.miui.home.common.utils.Utils;

import java.util.Set;

import miuix.autodensity.DensityConfigManager;

/**
 * Provides one lazily created shared instance that turns the system font scale and accessibility
 * display-size settings into a scale for shortcut titles, clamped to a range and capped lower for
 * the language tags in SPECIAL_LANG.
 */
public class TextSizeScale {
    private static final Set<String> SPECIAL_LANG = Set.of("bo-CN", "ug-CN");

    public static TextSizeScale getInstance() {
        return Holder.sInstance;
    }

    private static class Holder {
        private static TextSizeScale sInstance = new TextSizeScale();
    }

    private float getCurrentFontScale(Configuration configuration) {
        // When auto density is enabled and an origin configuration exists, its fontScale is used
        // in place of the given configuration's.
        if (DensityConfigManager.getInstance().isAutoDensityEnabled()
                && DensityConfigManager.getInstance().getOriginConfig() != null) {
            return DensityConfigManager.getInstance().getOriginConfig().fontScale;
        } else {
            return configuration.fontScale;
        }
    }

    public float getShortcutTitleScale(Configuration configuration) {

        boolean isDisplaySizeLarge = DeviceConfigUtils.isAccessibilityDisplaySizeLarge();
        // The accessibility display-size settings take priority over the font scale: large gives a
        // fixed 1.25 (1.15 for SPECIAL_LANG), and small gives 0.9.
        if (isDisplaySizeLarge) {
            if (SPECIAL_LANG.contains(Utils.getCurrentLanguage())) {
                return 1.15f;
            } else {
                return 1.25f;
            }
        }
        boolean isDisplaySizeSmall = DeviceConfigUtils.isAccessibilityDisplaySizeSmall();
        if (isDisplaySizeSmall) {
            return 0.9f;
        }

        float fontScale = getCurrentFontScale(configuration);
        Log.d("TextSizeScale", "getShortcutTitleScale--before fontScale = " + fontScale);

        // The clamp is to 0.9 through 1.25, with 1.15 as the ceiling for SPECIAL_LANG; e.g. 1.3
        // becomes 1.25, or 1.15 for those languages, and 0.85 becomes 0.9.
        if (fontScale > 1.25f) {
            fontScale = 1.25f;
        }

        if (SPECIAL_LANG.contains(Utils.getCurrentLanguage()) && fontScale > 1.15f) {
            fontScale = 1.15f;
        }

        if (fontScale < 0.9f) {
            fontScale = 0.9f;
        }

        Log.d("TextSizeScale", "getShortcutTitleScale--after titleScale = " + fontScale);
        return fontScale;
    }
}
