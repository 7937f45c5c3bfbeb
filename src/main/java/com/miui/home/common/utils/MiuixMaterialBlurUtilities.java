/*
 * Applies blur materials to launcher views, choosing between the Hyper material API and the older
 * BlurUtilities path. Each public setter passes two Runnables to applyMaterialBlur. It runs
 * neither when blur is unsupported or the view is null, runs the Hyper one when HyperMaterialUtils
 * reports version 4 or higher, and runs the legacy one otherwise. The Hyper path builds a
 * day/night material from tokens, picks the variant from the current dark-mode state, and rounds
 * the view's outline.
 */
package com.miui.home.common.utils;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.miui.home.state.api.IStateCenter;

import miuix.core.util.HyperMaterialUtils;
import miuix.core.util.MaterialConfig;
import miuix.core.util.MaterialDayNightConfig;
import miuix.core.util.MiuiBlurUtils;
import miuix.theme.token.BloomStrokeToken;
import miuix.theme.token.ColorBlendToken;
import miuix.theme.token.MaterialDayNightToken;
import miuix.theme.token.MaterialToken;

/**
 * Helper utilities for materials related to Miuix, apply different materials according to Hyper
 */
public class MiuixMaterialBlurUtilities {
    /**
     * Shadow geometry for the edit material, converted from dp once at class load.
     */
    private static final float MI_SHADOW_OFFSET_Y = DimenUtils.dp2px(12.0f);
    private static final float MI_SHADOW_RADIUS = DimenUtils.dp2px(25.0f);
    /**
     * Built lazily by getEditMaterial and then reused, whereas the search indicator material is
     * rebuilt on every call.
     */
    private static MaterialDayNightConfig sEditMaterialConfig;

    private static void applyMaterialBlur(View targetView, Runnable hyperAction, Runnable legacyAction) {
        if (!shouldApplyBlur(targetView)) {
            return;
        }
        if (isSupportHyperMaterialBlur()) {
            if (hyperAction != null) hyperAction.run();
        } else if (legacyAction != null) {
            legacyAction.run();
        }
    }

    public static void setSearchIndicatorBlurWithRadius(View targetView, boolean supportBlur, float radius, boolean isHiding) {
        applyMaterialBlur(targetView,
                () -> {
                    // When supportBlur is false a null material is applied, but the outline is
                    // still rounded afterwards.
                    MaterialConfig material = supportBlur ? MiuixMaterialBlurUtilities.getSearchIndicatorMaterial() : null;
                    HyperMaterialUtils.applyViewMaterial(targetView, material);
                    setBlurRoundRect(targetView, radius, isHiding);
                },
                () -> BlurUtilities.setSearchIndicatorBlurWithRadius(targetView, supportBlur, radius, isHiding));
    }

    public static void setEditingThumbnailViewBlurWithRadius(View targetView, boolean supportBlur, float radius, boolean isHiding) {
        applyMaterialBlur(targetView,
                () -> {
                    MaterialConfig material = supportBlur ? MiuixMaterialBlurUtilities.getEditMaterial() : null;
                    HyperMaterialUtils.applyViewMaterial(targetView, material);
                    // The blur mode depends on whether a folder is open at call time, as read by
                    // getEditViewMode.
                    MiuiBlurUtils.setViewBlurMode(targetView, MiuixMaterialBlurUtilities.getEditViewMode());
                    setBlurRoundRect(targetView, radius, isHiding);
                },
                () -> BlurUtilities.setEditBlurWithRadius(targetView, supportBlur, 50f, radius, isHiding));
    }

    private static int getEditViewMode() {
        return IStateCenter.Companion.getInstance().isFolderOpened() ? 10 : 1;
    }

    /**
     * A radius of zero or less leaves clipping and the outline provider unchanged. Otherwise
     * clipping follows isHiding, and the corner rect is taken from the measured size each time the
     * outline is queried.
     */
    private static void setBlurRoundRect(View targetView, float radius, boolean isHiding) {
        if (radius <= 0.0f) {
            return;
        }
        targetView.setClipToOutline(isHiding);
        targetView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight(), radius);
            }
        });
    }

    /**
     * Both variants share the same base tokens. withShadow adds an identical shadow to light and
     * dark, using the offset and radius constants above.
     */
    private static MaterialDayNightConfig createMaterialConfig(boolean withShadow) {
        MaterialToken.Builder lightBuilder = new MaterialToken.Builder(30, "button-thick", "light")
                .setColorBlend(ColorBlendToken.Colored_Extra_Thin_Light)
                .setBloomStroke(BloomStrokeToken.Glass_Stroke_Small_Light);
        MaterialToken.Builder darkBuilder = new MaterialToken.Builder(30, "button-thick", "dark")
                .setColorBlend(ColorBlendToken.Colored_Thin_Dark)
                .setBloomStroke(BloomStrokeToken.Glass_Stroke_Small_Dark);

        if (withShadow) {
            lightBuilder.setShadow(1493172224, 0f, MI_SHADOW_OFFSET_Y, MI_SHADOW_RADIUS, 0f);
            darkBuilder.setShadow(1493172224, 0f, MI_SHADOW_OFFSET_Y, MI_SHADOW_RADIUS, 0f);
        }

        return MaterialDayNightConfig.create(new MaterialDayNightToken(lightBuilder.build(), darkBuilder.build()));
    }


    public static MaterialConfig getSearchIndicatorMaterial() {
        MaterialDayNightConfig config = createMaterialConfig(false);
        IStateCenter stateCenter = IStateCenter.Companion.getInstance();
        // The variant is chosen by the inverse of the dark-mode flag at call time.
        return config.get(!stateCenter.isDarkMode());
    }
    private static MaterialConfig getEditMaterial() {
        if (sEditMaterialConfig == null) {
            sEditMaterialConfig = createMaterialConfig(true);
        }
        IStateCenter stateCenter = IStateCenter.Companion.getInstance();
        return sEditMaterialConfig.get(!stateCenter.isDarkMode());
    }

    private static boolean shouldApplyBlur(View targetView) {
        return BlurUtilities.isBlurSupported() && targetView != null;
    }

    public static boolean isSupportHyperMaterialBlur() {
        // Requires general blur support as well as a Hyper material version of at least 4.
        return BlurUtilities.isBlurSupported() && HyperMaterialUtils.getVersion() >= 4;
    }
}
