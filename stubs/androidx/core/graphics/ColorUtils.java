package androidx.core.graphics;

import android.graphics.Color;

/** Stand-in for the androidx ColorUtils (not served): colour arithmetic on ARGB ints. */
public final class ColorUtils {
    private ColorUtils() {
    }

    public static int setAlphaComponent(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        return (color & 0x00ffffff) | (alpha << 24);
    }

    public static int blendARGB(int color1, int color2, float ratio) {
        float inverseRatio = 1 - ratio;
        float a = Color.alpha(color1) * inverseRatio + Color.alpha(color2) * ratio;
        float r = Color.red(color1) * inverseRatio + Color.red(color2) * ratio;
        float g = Color.green(color1) * inverseRatio + Color.green(color2) * ratio;
        float b = Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio;
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    /** Writes hue [0, 360), saturation and lightness [0, 1] of color into outHsl. */
    public static void colorToHSL(int color, float[] outHsl) {
        float rf = Color.red(color) / 255f;
        float gf = Color.green(color) / 255f;
        float bf = Color.blue(color) / 255f;
        float max = Math.max(rf, Math.max(gf, bf));
        float min = Math.min(rf, Math.min(gf, bf));
        float deltaMaxMin = max - min;
        float h;
        float s;
        float l = (max + min) / 2f;
        if (max == min) {
            h = s = 0f;
        } else {
            if (max == rf) {
                h = ((gf - bf) / deltaMaxMin) % 6f;
            } else if (max == gf) {
                h = ((bf - rf) / deltaMaxMin) + 2f;
            } else {
                h = ((rf - gf) / deltaMaxMin) + 4f;
            }
            s = deltaMaxMin / (1f - Math.abs(2f * l - 1f));
        }
        h = (h * 60f) % 360f;
        if (h < 0) {
            h += 360f;
        }
        outHsl[0] = Math.max(0f, Math.min(h, 360f));
        outHsl[1] = Math.max(0f, Math.min(s, 1f));
        outHsl[2] = Math.max(0f, Math.min(l, 1f));
    }
}
