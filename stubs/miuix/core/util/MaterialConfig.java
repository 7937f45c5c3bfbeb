package miuix.core.util;

import miuix.theme.token.MaterialToken;

/** Stand-in for the miuix core utilities (not served): a material ready to apply to a view. */
public class MaterialConfig {
    private final MaterialToken mToken;
    private final BlurConfig mBlurConfig;

    public MaterialConfig(MaterialToken token) {
        mToken = token;
        mBlurConfig = new BlurConfig(token.blurRadius,
                token.colorBlend != null ? token.colorBlend.colors : null,
                token.colorBlend != null ? token.colorBlend.blendModes : null);
    }

    public MaterialToken getToken() {
        return mToken;
    }

    public BlurConfig getBlurConfig() {
        return mBlurConfig;
    }

    /** The blur of a material: its radius and the colours blended over it. */
    public static class BlurConfig {
        public final int blurRadius;
        public final int[] blendColors;
        public final int[] blendModes;

        public BlurConfig(int blurRadius, int[] blendColors, int[] blendModes) {
            this.blurRadius = blurRadius;
            this.blendColors = blendColors;
            this.blendModes = blendModes;
        }
    }
}
