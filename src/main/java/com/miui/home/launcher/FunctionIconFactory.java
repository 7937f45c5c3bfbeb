/*
 * Builds home-screen shortcut icons for built-in functions described by a FunctionIconType. The
 * icon image comes from the customizer's raw icon path when that resolves, and otherwise from the
 * type's light or dark resource. createIcon inflates the shortcut view and sets its image, click
 * action and accessibility text. It also registers a color-mode listener that rebuilds the image
 * whenever the wallpaper tone changes.
 */
package com.miui.home.launcher;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.miui.home.app.R;
import com.miui.home.isolate.wallpaper.WallpaperUtil;

import miui.content.res.IconCustomizer;

public class FunctionIconFactory {

    /**
     * A light wallpaper selects the dark resource and a dark wallpaper selects the light one, so
     * the icon contrasts with its background.
     */
    private static Drawable getFunctionIconWithColorMode(BaseLauncher launcher, boolean isLightWp, FunctionIconType type) {
        if (launcher == null || type == null) {
            return null;
        }

        return ContextCompat.getDrawable(launcher,
                isLightWp ? type.getIconResIdDark() : type.getIconResIdLight());
    }

    /**
     * A raw icon found at the type's path always wins; the color-mode drawable is still built but
     * is used only when no raw icon exists.
     */
    public static Drawable getIconDrawable(FunctionIconType type, BaseLauncher launcher, boolean isLightWp) {
        Drawable rawIconDrawable = IconCustomizer.getRawIconDrawable(type.getRawIconPath());
        Drawable functionIconWithColorMode = getFunctionIconWithColorMode(launcher, isLightWp, type);
        return rawIconDrawable != null ? rawIconDrawable : functionIconWithColorMode;
    }

    public static ShortcutIcon createIcon(BaseLauncher launcher, ViewGroup container, FunctionIconType type) {
        if (launcher == null || container == null || type == null) {
            return null;
        }

        ShortcutIcon icon = ShortcutIcon.createShortcutIcon(R.layout.single_application,
                launcher, container);
        icon.setIconDrawable(getIconDrawable(type, launcher, WallpaperUtil.hasAppliedLightWallpaper()), null);
        // Types without a click action give an icon that ignores taps; otherwise the action runs
        // and a fade transition is applied.
        icon.setOnClickListener(v -> {
            if (type.getClickAction() == null) {
                return;
            }
            type.getClickAction().invoke(launcher);
            launcher.overridePendingTransition(R.anim.fade_in_search, R.anim.fade_no);
        });
        icon.setContentDescription(launcher.getString(type.getContentDescriptionId()));
        // Replaces the image with the variant for the new wallpaper tone, unless a raw icon
        // exists, in which case that same raw icon is set again.
        icon.setColorModeChangedListener(isLightWp -> icon.setIconDrawable(
                getIconDrawable(type, launcher, isLightWp), null));
        return icon;
    }
}
