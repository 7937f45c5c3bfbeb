/*
 * Gives a shortcut menu view a blurred, tinted, rounded background. setShortcutMenuBlur stops
 * early on a null view, unsupported blur or missing resources. Otherwise it applies, in order,
 * container blur, view blur mode 1, the color blend and the rounded clip outline. The blend path
 * reads the global dark-mode state from IStateCenter.
 */
package com.miui.home.common.utils;

import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.miui.home.common.R;
import com.miui.home.state.api.IStateCenter;

import java.util.ArrayList;

import miuix.core.util.MiuiBlurUtils;
import miuix.theme.token.ColorBlendToken;

/**
 * Blur utilities for shortcut menu.
 */
public class ShortcutMenuBlurUtilities {

    /**
     * Set shortcut menu view blur.
     *
     * @param elementView view to which blur is applied
     * @param radiusPx corner radius of the blurred outline
     */
    public static void setShortcutMenuBlur(View elementView, int radiusPx) {
        if (elementView == null) {
            return;
        }
        if (!BlurUtilities.isBlurSupported()) {
            return;
        }
        Resources resources = elementView.getContext().getResources();
        if (resources == null) {
            return;
        }
        // The blur radius comes from a dimension resource, not from radiusPx; radiusPx only sets
        // the corner radius of the clip outline.
        BlurUtilities.setContainerBlur(elementView, 1, true,
                resources.getDimensionPixelSize(R.dimen.shortcut_menu_blur_radius));
        BlurUtilities.setViewBlur(elementView, 1);
        setColorBlend(elementView);
        setBlurRoundRect(elementView, radiusPx, true);
        Log.d("ShortcutMenuBlurUtilities","setElementBlur: Element=" + elementView
                + " BlurMode=" + 1
                + " BlurRoundRectRadius=" +radiusPx);
    }

    private static void setColorBlend(View elementView) {
        // With hyper material blur, dark mode picks the extra-thick dark token and light mode the
        // thin light one; otherwise the three-point list below is used.
        if (MiuixMaterialBlurUtilities.isSupportHyperMaterialBlur()) {
            final ColorBlendToken colorBlendToken = IStateCenter.Companion.getInstance()
                    .isDarkMode() ? ColorBlendToken.Pured_Extra_Thick_Dark :
                    ColorBlendToken.Pured_Thin_Light;
            MiuiBlurUtils.setBackgroundBlendConfig(elementView, colorBlendToken.colors,
                    colorBlendToken.blendModes);
        } else {
            BlurUtilities.setBlurColorList(elementView, getShortcutMenuBlurColorModes());
        }
    }

    /**
     * Color blend config for shortcut menu.
     */
    public static ArrayList<Point> getShortcutMenuBlurColorModes() {
        // A new list is built on every call, so callers may change it freely; only its values
        // differ between dark and light mode.
        ArrayList<Point> blurColorModes = new ArrayList<>();
        if (IStateCenter.Companion.getInstance().isDarkMode()) {
            blurColorModes.add(new Point(0xB3767676, 100));
            blurColorModes.add(new Point(0xFF1FA600, 106));
            blurColorModes.add(new Point(0xB3242424, 3));
        } else {
            blurColorModes.add(new Point(0x66B4B4B4, 100));
            blurColorModes.add(new Point(0xFF2EF200, 106));
            blurColorModes.add(new Point(0xB3FFFFFF, 3));
        }
        return blurColorModes;
    }

    private static void setBlurRoundRect(View targetView, final float radius, boolean enable) {
        // A zero or negative radius leaves the view's existing clipping and outline provider
        // untouched.
        if (radius <= 0) {
            return;
        }
        targetView.setClipToOutline(enable);
        targetView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Reads the measured size each time the outline is computed, so the rounded rect
                // follows later layout changes.
                outline.setRoundRect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight(), radius);
            }
        });
    }
}
