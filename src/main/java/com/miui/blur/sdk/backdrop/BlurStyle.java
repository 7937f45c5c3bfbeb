/*
 * Defines a blur style as a blur radius plus an ordered list of color blend layers, and builds six
 * light and dark presets. When background blur is reported unsupported, every preset and every
 * build() result is one shared placeholder with radius 0 and no layers, so BlurManager paints
 * nothing for it. BlurManager reads the layers through getBlendConfigs.
 */
package com.miui.blur.sdk.backdrop;

import android.graphics.BlendMode;

import java.util.ArrayList;
import java.util.List;

public class BlurStyle {

    /**
     * The placeholder and the support flag are declared before the presets because static fields
     * initialize in source order. If either moved below the presets, the presets would be built
     * while it was still null or false.
     */
    private static final BlurStyle DUMMY = new BlurStyle(0);
    private static final boolean BACKGROUND_BLUR_SUPPORTED =
            BlurManager.BACKDROP_SAMPLING_ENABLED ||
                    BlurManager.GOOGLE_BACKGROUND_BLUR_SUPPORTED;

    /**
     * Each preset has a tinted layer with a dodge mode (light) or a burn mode (dark), then a layer
     * with a null mode that draws with default blending. The radius is 8 for thin, 10 for default
     * and 12 for heavy.
     */
    public static final BlurStyle THIN_LIGHT = BACKGROUND_BLUR_SUPPORTED?
            new Builder().setBlurRadius(8).addBlendLayer(0x84585858, BlendMode.COLOR_DODGE).addBlendLayer(0x40E3E3E3, null).build() :
            DUMMY;

    public static final BlurStyle DEFAULT_LIGHT = BACKGROUND_BLUR_SUPPORTED?
            new Builder().setBlurRadius(10).addBlendLayer(0x8F606060, BlendMode.COLOR_DODGE).addBlendLayer(0xA3F2F2F2, null).build() :
            DUMMY;

    public static final BlurStyle HEAVY_LIGHT = BACKGROUND_BLUR_SUPPORTED?
            new Builder().setBlurRadius(12).addBlendLayer(0x75737373, BlendMode.COLOR_DODGE).addBlendLayer(0xCCF5F5F5, null).build() :
            DUMMY;

    public static final BlurStyle THIN_DARK = BACKGROUND_BLUR_SUPPORTED?
            new Builder().setBlurRadius(8).addBlendLayer(0x618A8A8A, BlendMode.COLOR_BURN).addBlendLayer(0x4D424242, null).build() :
            DUMMY;

    public static final BlurStyle DEFAULT_DARK = BACKGROUND_BLUR_SUPPORTED?
            new Builder().setBlurRadius(10).addBlendLayer(0x75737373, BlendMode.COLOR_BURN).addBlendLayer(0x8A262626, null).build() :
            DUMMY;

    public static final BlurStyle HEAVY_DARK = BACKGROUND_BLUR_SUPPORTED?
            new Builder().setBlurRadius(12).addBlendLayer(0x7F5C5C5C, BlendMode.COLOR_BURN).addBlendLayer(0xBF1F1F1F, null).build() :
            DUMMY;
    
    private final int mBlurRadius;
    private final BlendConfig[] mBlendConfigs;

    BlurStyle(int blurRadius) {
        mBlurRadius = blurRadius;
        mBlendConfigs = null;
    }

    BlurStyle(int blurRadius, BlendConfig... configs) {
        mBlurRadius = blurRadius;
        mBlendConfigs = configs;
    }

    static class BlendConfig {
        final int mColor;
        final BlendMode mBlendMode;

        BlendConfig(int color, BlendMode blendMode) {
            mColor = color;
            mBlendMode = blendMode;
        }
    }

    public static class Builder {
        private int mRadius;
        private final List<BlendConfig> mBlendConfigs = new ArrayList<>();
        
        public Builder() {
            mRadius = 10;
        }

        /**
         * While backdrop sampling is off, only the radius is copied, so a copy starts with no
         * blend layers.
         */
        public Builder(BlurStyle copy) {
            mRadius = copy.mBlurRadius;
            if (BlurManager.BACKDROP_SAMPLING_ENABLED) {
                for (BlendConfig config : copy.mBlendConfigs) {
                    addBlendLayer(config.mColor, config.mBlendMode);
                }
            }
        }

        public Builder setBlurRadius(int radius) {
            mRadius = radius;
            return this;
        }

        public Builder addBlendLayer(int color, BlendMode blendMode) {
            mBlendConfigs.add(new BlendConfig(color, blendMode));
            return this;
        }

        /**
         * Copies the layer list into an array, so layers added to this builder later do not change
         * a style already built.
         */
        public BlurStyle build() {
            return BACKGROUND_BLUR_SUPPORTED? new BlurStyle(
                    mRadius,
                    mBlendConfigs.toArray(new BlendConfig[0])
            ) : DUMMY;
        }
    }

    /** The blend layers in drawing order; none for the placeholder. */
    BlendConfig[] getBlendConfigs() {
        // Returns an empty array for the placeholder, so callers can loop over the result without
        // checking for null.
        return mBlendConfigs != null ? mBlendConfigs : new BlendConfig[0];
    }
}
