package com.miui.home.common.blur;

import com.miui.home.common.utils.BlurUtilities;

import java.util.Arrays;

/** Blur style, used to pass blur parameters. */
public class BlurStyle {
    private int blurRadius;
    private float blurScale;
    private int[] blendColors;

    /**
     * An empty style with zero radius and scale and no blend colors.
     */
    public BlurStyle() {
        this.blurRadius = 0;
        this.blurScale = 0;
        this.blendColors = new int[0];
    }

    /**
     * @param blurRadius The blur radius in full strength.
     * @param blurScale The blur scale in full strength.
     * @param blendColors Colors to be blended over the blurred frame; alpha is scaled on even indices.
     */
    public BlurStyle(int blurRadius, float blurScale, int... blendColors) {
        this.blurRadius = blurRadius;
        this.blurScale = blurScale;
        this.blendColors = blendColors;
    }

    /**
     * Returns a new style with radius, scale and even-index color alpha scaled by progress; this
     * style is left unchanged.
     */
    public BlurStyle getStyleWithProgress(float progress) {
        BlurStyle newStyle = new BlurStyle();
        // Truncates toward zero, so radius 25 at progress 0.5 gives 12.
        newStyle.blurRadius = (int) (blurRadius * progress);
        newStyle.blurScale = blurScale * progress;
        // Rounds the length down to an even count, so a trailing unpaired entry is dropped; for
        // example 5 colors give 4.
        int blendColorsSize = (int) (2 * (Math.floor(blendColors.length / 2f)));
        newStyle.blendColors = new int[blendColorsSize];
        for (int i = 0; i < blendColorsSize; i++) {
            newStyle.blendColors[i] =
                    i % 2 == 0
                            ? BlurUtilities.multiplyAlphaWithColor(blendColors[i], progress)
                            : blendColors[i];
        }
        return newStyle;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public float getBlurScale() {
        return blurScale;
    }

    /**
     * Returns the stored array itself, so changes by the caller alter this style.
     */
    public int[] getBlendColors() {
        return blendColors;
    }

    @Override
    public String toString() {
        return "BlurStyleInfo{"
            + "blurRadius="
            + blurRadius
            + ", blurScale="
            + blurScale
            + ", blendColors="
            + Arrays.toString(blendColors)
            + '}';
    }
}
