/*
 * Serves theme variable fonts by renaming names in the mipro, miui, mitype and mitype-mono
 * families to the "theme-var" family tagged with the theme version, then asking VFUtils for a
 * matching typeface. All of this goes through one FontCache constructed with 10. loadThemeFont
 * builds the regular default and derives its bold, italic and bold-italic variants through
 * getReplacedFont, and getBaseFont returns those by style index. FontSettings.newHyperFont() picks
 * one of two paths at each call: the newer one passes the requested weight on to VFUtils, while
 * the older one folds the weight into the renamed names. clearFont drops the defaults and the
 * cache, so getBaseFont returns null until loadThemeFont runs again.
 */
package miui.util.font;

import android.graphics.Typeface;

import java.util.Arrays;

public class ThemeVFManager extends BaseThemeFontManager implements IFontCacheOwner {
    Typeface mDefault;
    Typeface mDefaultBold;
    Typeface mDefaultBoldItalic;
    Typeface mDefaultItalic;
    FontCache mFontCache = new FontCache(10);

    @Override
    String getThemePrefix() {
        return "theme-var";
    }

    @Override
    void loadThemeFont() {
        String font = "theme-var-regular";
        String[] fontNames = {FontNameUtil.setVersion(font, mThemeFontVer)};
        // Under the new scheme the regular face is requested at weight 400 and cached. Otherwise
        // no cache is passed, so the default is created fresh on each load. Both paths use text
        // size 16.
        mDefault = FontSettings.newHyperFont() ? VFUtils.getVarFont(FontType.MIUI, 16.0f, fontNames, this.mFontCache, 400, false, false, true) : VFUtils.getVarFont(FontType.MIUI, 16.0f, fontNames, null, false, false, true);
        if (mDefault != null) {
            // The names are set on the default before the variants are derived, since the variants
            // are built from this typeface's names.
            FontNameUtil.setFontNames(mDefault, fontNames);
            // Weight -1 with styles 1, 2 and 3 requests bold, italic and bold italic;
            // getReplacedFont decodes the style bits into the bold and italic flags.
            mDefaultBold = getReplacedFont(mDefault, -1, 1, 16.0f);
            mDefaultItalic = getReplacedFont(mDefault, -1, 2, 16.0f);
            mDefaultBoldItalic = getReplacedFont(mDefault, -1, 3, 16.0f);
        }
    }

    @Override
    public boolean isFontCached(Typeface typeface) {
        return this.mFontCache.isFontCached(typeface);
    }

    @Override
    public Typeface getReplacedFont(Typeface typeface, int oriWeight, int oriStyle, float fontSize) {
        Typeface noFont = null;
        Typeface replacedFont;
        // A replacement is made when the typeface isn't matched, its style differs, or its weight
        // differs from oriWeight (new scheme) or from 700 (old scheme). For example, in the old
        // scheme a matched face of weight 700 and style 1, asked for style 1, is kept as is.
        if (!isFontMatched(typeface) || typeface.getStyle() != oriStyle || typeface.getWeight() != (FontSettings.newHyperFont() ? oriWeight : 700)) {
            replacedFont = doReplaceWithVarFont(typeface, oriWeight, (oriStyle & 1) != 0, (oriStyle & 2) != 0, true);
        } else {
            replacedFont = noFont;
        }
        // If renaming yields nothing or creation fails, the caller's typeface is returned, so a
        // non-null input never gives null.
        return replacedFont != null ? replacedFont : typeface;
    }

    @Override
    public void clearFont() {
        // All four default typefaces and the cache are cleared.
        this.mDefaultBold = null;
        this.mDefaultItalic = null;
        this.mDefaultBoldItalic = null;
        this.mDefault = null;
        this.mFontCache.clear();
    }

    @Override
    public Typeface getBaseFont(int baseStyle) {
        // Indices follow the style bits: 0 regular, 1 bold, 2 italic, 3 bold italic. Any other
        // value, or a call before loadThemeFont produced a default, gives null.
        switch (baseStyle) {
            case 0:
                return this.mDefault;
            case 1:
                return this.mDefaultBold;
            case 2:
                return this.mDefaultItalic;
            case 3:
                return this.mDefaultBoldItalic;
            default:
                return null;
        }
    }

    /**
     * Returns null when no name maps into the theme-var family, which makes getReplacedFont fall
     * back to the original typeface.
     */
    private Typeface doReplaceWithVarFont(Typeface typeface, int oriWeight, boolean bold, boolean italic, boolean createIfFontNull) {
        if (FontSettings.newHyperFont()) {
            String[] fontNames = FontNameUtil.convertToMiproNames(typeface);
            String[] newFontNames = updateTypefaceName(fontNames);
            if (newFontNames != null) {
                return VFUtils.getVarFont(FontType.MIUI, -1.0f, newFontNames, this.mFontCache, oriWeight, bold, italic, createIfFontNull);
            }
            return null;
        }
        // The old scheme picks names by the typeface's style and bakes oriWeight into the renamed
        // names instead of passing it as a weight.
        String[] fontNames = FontNameUtil.getMiproNamesByStyle(typeface);
        String[] newFontNames = updateTypefaceName(fontNames, oriWeight);
        if (newFontNames != null) {
            return VFUtils.getVarFont(FontType.MIUI, -1.0f, newFontNames, this.mFontCache, bold, italic, createIfFontNull);
        }
        return null;
    }

    /**
     * Copies the array lazily on the first renamed entry, so the input is left untouched. A null
     * result means no entry was renamed; entries that were not renamed keep their original value
     * in the copy.
     */
    private String[] updateTypefaceName(String[] names) {
        String[] newNames = null;
        for (int i = 0; i < names.length; i++) {
            String newName = updateName(names[i]);
            if (newName != null) {
                if (newNames == null) {
                    newNames = Arrays.copyOf(names, names.length);
                }
                newNames[i] = newName;
            }
        }
        return newNames;
    }

    private String updateName(String name) {
        String newName;
        if (FontNameUtil.isNameOf(name, "mipro")) {
            newName = name.replace("mipro", "theme-var");
        } else if (FontNameUtil.isNameOf(name, "miui")) {
            newName = name.replace("miui", "theme-var");
        } else if (FontNameUtil.isNameOf(name, "mitype-mono")) {
            newName = name.replace("mitype-mono", "theme-var");
        } else if (FontNameUtil.isNameOf(name, "mitype")) {
            newName = name.replace("mitype", "theme-var");
        } else {
            // A name already in theme-var is kept but still re-tagged with the current version
            // below; any other family yields null.
            newName = FontNameUtil.isNameOf(name, "theme-var") ? name : null;
        }
        if (newName != null) {
            return FontNameUtil.setVersion(newName, mThemeFontVer);
        }
        return newName;
    }

    private String[] updateTypefaceName(String[] names, int oriWeight) {
        String[] newNames = null;
        for (int i = 0; i < names.length; i++) {
            String newName = updateName(names[i], oriWeight);
            if (newName != null) {
                if (newNames == null) {
                    newNames = Arrays.copyOf(names, names.length);
                }
                newNames[i] = newName;
            }
        }
        return newNames;
    }

    /**
     * Unlike the one-argument form, this does not match a name already in theme-var, which yields
     * null here.
     */
    private String updateName(String name, int oriWeight) {
        String newName = null;
        if (FontNameUtil.isNameOf(name, "mipro")) {
            newName = name.replace("mipro", "theme-var");
        } else if (FontNameUtil.isNameOf(name, "miui")) {
            newName = name.replace("miui", "theme-var");
        } else if (FontNameUtil.isNameOf(name, "mitype-mono")) {
            newName = name.replace("mitype-mono", "theme-var");
        } else if (FontNameUtil.isNameOf(name, "mitype")) {
            newName = name.replace("mitype", "theme-var");
        }
        if (newName != null) {
            // When no graded name exists for the weight, a bare theme-var gets the -regular
            // suffix; for example a bare mipro with no grade becomes theme-var-regular before the
            // version is set.
            String gradeName = FontNameUtil.changeNameGradeByWeight(newName, oriWeight);
            if (gradeName != null) {
                newName = gradeName;
            } else if ("theme-var".equals(newName)) {
                newName += "-regular";
            }
            newName = FontNameUtil.setVersion(newName, mThemeFontVer);
        }
        return newName;
    }
}
