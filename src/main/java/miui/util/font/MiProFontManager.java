/*
 * Supplies variable-font replacements for typefaces whose names mark them as one of three
 * families: the MIUI_NAMES set, "mitype-mono" or "mitype". loadFont must run first. It picks the
 * font file for the preferred locale, attaches a cache for that file, and fills the four default
 * typefaces that getBaseFont serves. getReplacedFont routes a typeface by its names to the
 * matching family cache and VFUtils.getVarFont, and isFontCached asks that same cache whether it
 * holds the typeface. FontSettings.newHyperFont() switches between a weight-aware path and an
 * older one that encodes the weight into the font names.
 */
package miui.util.font;

import android.graphics.Typeface;
import android.util.SparseArray;

public class MiProFontManager implements IFontManager, IFontCacheOwner {

  /**
   * Static and keyed by the hash of the font file path, so managers loaded for the same locale
   * file reuse one cache instead of each building its own.
   */
  private static final SparseArray<FontCache> sMiProCaches = new SparseArray<>();
  /**
   * Indexed by style bits: bit 0 is bold and bit 1 is italic, so index 3 is bold italic.
   */
  private Typeface[] mNewDefaultTypefaces= new Typeface[4];
  private FontCache mMiProCache;

  private FontCache mMitypeMonoCache = new FontCache(10);
  private FontCache mMitypeCache = new FontCache(10);

  @Override
  public boolean isFontCached(Typeface font) {
    FontCache cache = null;
    String[] fontNames = FontNameUtil.getFontNames(font);
    // Returns false when no family matches, and also before loadFont has set mMiProCache, because
    // the null cache is caught on the return line.
    if (FontNameUtil.isNameOf(fontNames, FontNameUtil.MIUI_NAMES)) {
      cache = mMiProCache;
    } else if (FontNameUtil.isNameOf(fontNames, "mitype-mono")) {
      cache = mMitypeMonoCache;
    } else if (FontNameUtil.isNameOf(fontNames, "mitype")) {
      cache = mMitypeCache;
    }
    return cache != null && cache.isFontCached(font);
  }

  @Override
  public void loadFont() {
    String miproFile = MultiLangHelper.getMiuiFontPathByLocale(FontSettings.getPreferredLocale());
    mMiProCache = sMiProCaches.get(miproFile.hashCode());
    if (mMiProCache == null) {
      mMiProCache = new FontCache(10);
      sMiProCaches.put(miproFile.hashCode(), mMiProCache);
    }
    // i runs from 0 to 3, so each bold/italic pair gets one base typeface built at size 16; the
    // newer path also pins weight 400.
    for (int i = 0;i <= 3; i++) {
      boolean isBold = (i & 1) != 0;
      boolean isItalic = (i & 2) != 0;
      if (FontSettings.newHyperFont()) {
        mNewDefaultTypefaces[i] = VFUtils.getVarFont(FontType.MIUI, 16, FontNameUtil.MIUI_NAMES, mMiProCache, 400, isBold, isItalic, true);
      } else {
        mNewDefaultTypefaces[i] = VFUtils.getVarFont(FontType.MIUI, 16, FontNameUtil.MIUI_NAMES, null, isBold, isItalic, true);
      }
    }
  }

  @Override
  public void clearFont() {
    for (int i = 0;i <= 3; i++) {
      mNewDefaultTypefaces[i] = null;
    }
  }

  @Override
  public Typeface getBaseFont(int style) {
    // style must be 0 to 3 or the array access throws; the slot is null before loadFont and after
    // clearFont.
    return mNewDefaultTypefaces[style];
  }

  @Override
  public boolean isFontMatched(Typeface font) {
    return FontNameUtil.isMiuiFont(font);
  }

  @Override
  public Typeface getReplacedFont(Typeface font, int weight, int style, float size) {
    boolean isBold = (style & 1) != 0;
    boolean isItalic = (style & 2) != 0;
    // allowCreate is true, so a missing variant may be built and cached rather than only looked
    // up.
    Typeface newFont = doReplaceWithVarFont(font, weight, size, isBold, isItalic, true);
    return newFont != null ? newFont : font;
  }

  private Typeface doReplaceWithVarFont(Typeface oldTypeface, int weight, float textSize, boolean isBold, boolean isItalic, boolean allowCreate) {
    if (FontSettings.newHyperFont()) {
      String[] fontNames = FontNameUtil.convertToMiproNames(oldTypeface);
      final float scaledTextSize = VFUtils.getScaleTextSize(textSize);
      if (FontNameUtil.isNameOf(fontNames, FontNameUtil.MIUI_NAMES)) {
        return VFUtils.getVarFont(FontType.MIUI, scaledTextSize, fontNames, mMiProCache, weight, isBold, isItalic, allowCreate);
      } else if (FontNameUtil.isNameOf(fontNames, "mitype-mono")) {
        return VFUtils.getVarFont(FontType.MITYPE_MONO, scaledTextSize, fontNames, mMitypeMonoCache, weight, isBold, isItalic, allowCreate);
      } else if (FontNameUtil.isNameOf(fontNames, "mitype")) {
        return VFUtils.getVarFont(FontType.MITYPE, scaledTextSize, fontNames, mMitypeCache, weight, isBold, isItalic, allowCreate);
      }
    } else {
      String[] fontNames = FontNameUtil.getMiproNamesByStyle(oldTypeface);
      // The older getVarFont overloads take no weight argument, so the weight is carried by
      // adjusting the name grade here.
      fontNames = FontNameUtil.changeFontNameGradeByWeight(fontNames, weight);
      final float scaledTextSize = VFUtils.getScaleTextSize(textSize);
      if (FontNameUtil.isNameOf(fontNames, FontNameUtil.MIUI_NAMES)) {
        return VFUtils.getVarFont(FontType.MIUI, scaledTextSize, fontNames, mMiProCache, isBold, isItalic, allowCreate);
      } else if (FontNameUtil.isNameOf(fontNames, "mitype-mono")) {
        return VFUtils.getVarFont(FontType.MITYPE_MONO, scaledTextSize, fontNames, mMitypeMonoCache, isBold, isItalic, allowCreate);
      } else if (FontNameUtil.isNameOf(fontNames, "mitype")) {
        return VFUtils.getVarFont(FontType.MITYPE, scaledTextSize, fontNames, mMitypeCache, isBold, isItalic, allowCreate);
      }
    }
    // Reached when no family matched, and getReplacedFont then hands back the original typeface.
    return null;
  }
}
