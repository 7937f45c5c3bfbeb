/*
 * Maps typefaces that resolve to a system sans-serif family onto the theme font held in one
 * ThemeFontInfo. The constructor builds that ThemeFontInfo, and loadThemeFont fills it using the
 * "theme-" prefix and the inherited version. getReplacedFont reduces a typeface's names to a
 * system font name through tryConvertToSysFontName. It asks the ThemeFontInfo for a styled font
 * only when that name is among its listed families, and otherwise returns the original typeface.
 * getBaseFont and clearFont delegate to the same ThemeFontInfo, which exists from construction on.
 */
package miui.util.font;

import android.graphics.Typeface;

public class ThemeFontManager extends BaseThemeFontManager {
    private static final String ROBOTO_REGULAR = "Roboto-Regular.ttf";
    private ThemeFontInfo mSysThemeFont;

    public ThemeFontManager() {
        createSysThemeFontInfo();
    }

    @Override
    String getThemePrefix() {
        return "theme-";
    }

    @Override
    void loadThemeFont() {
        mSysThemeFont.loadThemeFont(getThemePrefix(), mThemeFontVer);
    }

    @Override
    public Typeface getReplacedFont(Typeface typeface, int oriWeight, int oriStyle, float fontSize) {
        Typeface replacedFont = null;
        // Replacement is tried only when the typeface is not already matched or its style differs
        // from the requested one; a matched typeface with the right style comes back unchanged.
        if (!isFontMatched(typeface) || typeface.getStyle() != oriStyle) {
            String sysFontName = tryConvertToSysFontName(typeface);
            if (FontNameUtil.isNameOf(sysFontName, mSysThemeFont.names)) {
                replacedFont = mSysThemeFont.getThemeFontWithStyle(sysFontName, oriStyle);
            }
        }
        // A null from the theme lookup falls back to the caller's typeface.
        return replacedFont != null ? replacedFont : typeface;
    }

    @Override
    public void clearFont() {
        mSysThemeFont.clear();
    }

    @Override
    public Typeface getBaseFont(int baseStyle) {
        // Bit 1 of the style selects bold weight and bit 2 selects italic; for example style 3
        // gives FontWght.WEIGHT_BOLD with italic true, and style 0 gives weight 400 upright.
        int weight = (baseStyle & 1) != 0 ? FontWght.WEIGHT_BOLD : 400;
        boolean italic = (baseStyle & 2) != 0;
        return mSysThemeFont.getFont(weight, italic);
    }

    String tryConvertToSysFontName(Typeface typeface) {
        String fontName;
        String[] fontNames = FontNameUtil.getFontNames(typeface);
        // A typeface with no recorded names is treated as the default sans-serif family.
        if (fontNames.length == 0) {
            fontName = "sans-serif";
        } else {
            if (FontNameUtil.isNameOf(fontNames, "theme-var")) {
                fontName = fontNames[0];
            } else {
                fontName = FontNameUtil.getOriName(fontNames[0], getThemePrefix());
            }
            if (!FontNameUtil.isNameOf(fontName, FontNameUtil.DEFAULT_FONT_NAMES)) {
                fontName = FontNameUtil.toSysFontName(fontName, "mipro", "mitype", "miui", "theme-var");
            }
        }
        return fontName;
    }

    private void createSysThemeFontInfo() {
        mSysThemeFont = new ThemeFontInfo();
        mSysThemeFont.names = new String[]{"sans-serif", "sans-serif-thin", "sans-serif-light", "sans-serif-medium", "sans-serif-black", "sans-serif-regular", "arial", "helvetica", "tahoma", "verdana"};
        mSysThemeFont.file = ROBOTO_REGULAR;
        // Each weight sits at the same index as its family in names, so sans-serif-thin lines up
        // with 100, sans-serif-light with 300, and the last four aliases with 400.
        mSysThemeFont.weights = new int[]{400, 100, 300, 500, FontWght.WEIGHT_HEAVY, FontWght.WEIGHT_BOLD, 400, 400, 400, 400};
    }
}
