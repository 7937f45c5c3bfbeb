package miui.util.font;

import android.graphics.Typeface;

/** Stand-in for the host framework's base of the theme font managers: loads the theme's font under a prefix and replaces fonts with it. */
public abstract class BaseThemeFontManager implements IFontManager {
    abstract String getThemePrefix();

    abstract void loadThemeFont();

    @Override
    public void loadFont() {
        loadThemeFont();
    }

    @Override
    public boolean isFontMatched(Typeface font) {
        return FontNameUtil.getFontNames(font).length > 0;
    }
}
