package miuix.core.util;

import miuix.theme.token.MaterialDayNightToken;

/** Stand-in for the miuix core utilities (not served): a material for light and for dark mode. */
public class MaterialDayNightConfig {
    private final MaterialConfig mLight;
    private final MaterialConfig mDark;

    public MaterialDayNightConfig(MaterialConfig config) {
        this(config, config);
    }

    public MaterialDayNightConfig(MaterialConfig light, MaterialConfig dark) {
        mLight = light;
        mDark = dark;
    }

    public static MaterialDayNightConfig create(MaterialDayNightToken token) {
        return new MaterialDayNightConfig(new MaterialConfig(token.light), new MaterialConfig(token.dark));
    }

    public MaterialConfig get(boolean isLight) {
        return isLight ? mLight : mDark;
    }

    public MaterialConfig.BlurConfig getBlurConfig(boolean isLight) {
        MaterialConfig config = get(isLight);
        return config != null ? config.getBlurConfig() : null;
    }
}
