package miui.util.font;

import android.graphics.Typeface;

/** Stand-in for the host framework's base of the theme font managers: loads the theme's font under a prefix and replaces fonts with it. */
public abstract class BaseThemeFontManager implements IFontManager {
    /** Counts the loads, so the names of a reloaded theme font differ from the old ones. */
    int mThemeFontVer;

    abstract String getThemePrefix();

    abstract void loadThemeFont();

    @Override
    public void loadFont() {
        mThemeFontVer++;
        loadThemeFont();
    }

    @Override
    public boolean isFontMatched(Typeface font) {
        return FontNameUtil.getFontNames(font).length > 0;
    }
}
