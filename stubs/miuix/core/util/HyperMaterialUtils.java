package miuix.core.util;

import android.view.View;

/**
 * Stand-in for the miuix core utilities (not served): materials on views. The material version
 * is the HyperOS version where the platform can blend colours over a blurred view, else 0.
 */
public class HyperMaterialUtils {
    private static final int BLUR_MODE_OFF = 0;
    private static final int BLUR_MODE_BACKGROUND = 1;

    public static int getVersion() {
        return MiuiBlurUtils.isBlurSupported() ? RomUtils.getHyperOsVersion() : 0;
    }

    public static boolean isEnable() {
        return getVersion() > 0;
    }

    /** Blurs the view's background with the material, or takes the material off when it is null. */
    public static void applyViewMaterial(View view, MaterialConfig material) {
        if (view == null) {
            return;
        }
        if (material == null) {
            MiuiBlurUtils.setBackgroundBlendConfig(view, null, null);
            MiuiBlurUtils.setViewBlurMode(view, BLUR_MODE_OFF);
            return;
        }
        MaterialConfig.BlurConfig blur = material.getBlurConfig();
        MiuiBlurUtils.setViewBlurMode(view, BLUR_MODE_BACKGROUND);
        MiuiBlurUtils.setBackgroundBlurRadius(view, blur.blurRadius);
        MiuiBlurUtils.setBackgroundBlendConfig(view, blur.blendColors, blur.blendModes);
    }
}
