package miuix.theme.token;

/** Stand-in for the miuix theme tokens (not served): one look of a blurred material (blur radius, blend, edge, shadow). */
public class MaterialToken {
    public final int blurRadius;
    public final String name;
    public final String theme;
    public final ColorBlendToken colorBlend;
    public final BloomStrokeToken bloomStroke;
    public final int shadowColor;
    public final float shadowOffsetX;
    public final float shadowOffsetY;
    public final float shadowRadius;
    public final float shadowSpread;

    private MaterialToken(Builder b) {
        blurRadius = b.mBlurRadius;
        name = b.mName;
        theme = b.mTheme;
        colorBlend = b.mColorBlend;
        bloomStroke = b.mBloomStroke;
        shadowColor = b.mShadowColor;
        shadowOffsetX = b.mShadowOffsetX;
        shadowOffsetY = b.mShadowOffsetY;
        shadowRadius = b.mShadowRadius;
        shadowSpread = b.mShadowSpread;
    }

    public static class Builder {
        private final int mBlurRadius;
        private final String mName;
        private final String mTheme;
        private ColorBlendToken mColorBlend;
        private BloomStrokeToken mBloomStroke;
        private int mShadowColor;
        private float mShadowOffsetX;
        private float mShadowOffsetY;
        private float mShadowRadius;
        private float mShadowSpread;

        /** The theme is "light" or "dark". */
        public Builder(int blurRadius, String name, String theme) {
            mBlurRadius = blurRadius;
            mName = name;
            mTheme = theme;
        }

        public Builder setColorBlend(ColorBlendToken colorBlend) {
            mColorBlend = colorBlend;
            return this;
        }

        public Builder setBloomStroke(BloomStrokeToken bloomStroke) {
            mBloomStroke = bloomStroke;
            return this;
        }

        public Builder setShadow(int color, float offsetX, float offsetY, float radius, float spread) {
            mShadowColor = color;
            mShadowOffsetX = offsetX;
            mShadowOffsetY = offsetY;
            mShadowRadius = radius;
            mShadowSpread = spread;
            return this;
        }

        public MaterialToken build() {
            return new MaterialToken(this);
        }
    }
}
