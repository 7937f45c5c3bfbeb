/*
 * Holds a theme font's file, its parallel names and weights arrays, and caches of upright and
 * italic typefaces per weight, all derived from one base typeface. loadThemeFont fills the caches
 * once. getThemeFontWithStyle turns a family name and style bits into a weight and returns the
 * cached typeface, falling back to that name's base weight.
 */
package miui.util.font;

import android.graphics.Typeface;
import android.util.SparseArray;

class ThemeFontInfo {
    public String file;
    public String[] names;
    public int[] weights;
    /**
     * Keyed by weight; cacheItalic holds the italic twin of every weight stored here.
     */
    public SparseArray<Typeface> cache = new SparseArray<Typeface>();
    public SparseArray<Typeface> cacheItalic = new SparseArray<Typeface>();
    private Typeface mThemeTypeface;
    private static final String REGULAR_FONT_NAME = "sans-serif-regular";
    static final int BOLD_WEIGHT_DELTA = 300;

    public void loadThemeFont(String path, int version) {
        // Caches that already hold entries are kept, so clear must run first to reload.
        if (cache.size() > 0) return;
        // init weight cache
        for (int i=0;i<names.length;i++) {
            int weight = weights[i];
            // The local array shadows the field, hence this.names; each typeface gets one
            // versioned name.
            String[] names = {FontNameUtil.setVersion(path + this.names[i], version)};
            createAndCacheFont(file, weight, names);
        }
    }

    public void clear() {
        cache.clear();
        cacheItalic.clear();
        mThemeTypeface = null;
    }

    public Typeface getThemeFontWithStyle(String typefaceName, int style) {
        Typeface result = null;
        int nameIndex;
        if (FontSettings.newHyperFont()) {
            nameIndex = getNameIndex(typefaceName, names);
        } else {
            nameIndex = FontNameUtil.getNameIndex(typefaceName, names, true);
        }
        if (nameIndex >= 0) {
            int weight = weights[nameIndex];
            if (REGULAR_FONT_NAME.equals(typefaceName)) {
                if ((style & 1) != 0) {// turn the regular font to bold
                    // The regular family is set outright to bold or 400 instead of being offset
                    // from its listed weight.
                    weight = FontWght.WEIGHT_BOLD;
                } else { // turn thick font to normal
                    weight = 400;
                }
            } else if ((style & 1) != 0) {
                // For example, a name listed at 500 asks for 800 when bold.
                weight += BOLD_WEIGHT_DELTA;
            }
            final boolean italic = (style & 2) != 0;
            // If 800 is not cached, the base 500 is used. Null comes back when the name is unknown
            // or loadThemeFont has not run.
            if (weight != weights[nameIndex] && cache.indexOfKey(weight) >= 0) { // cached bold font
                result = getFont(weight, italic);
            } else if (cache.indexOfKey(weights[nameIndex]) >= 0) { // fall back to the base weight
                result = getFont(weights[nameIndex], italic);
            }
        }
        return result;
    }

    private static int getNameIndex(String typefaceName, String[] names) {
        for (int i=0;i<names.length;i++) {
            if (typefaceName.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }

    public Typeface getFont(int weight, boolean italic) {
        if (italic) {
            return cacheItalic.get(weight);
        }
        return cache.get(weight);
    }

    private void createAndCacheFont(String file, int weight, String[] names) {
        // Weights already cached are skipped, so the first name listed for a weight decides its
        // font names.
        if (cache.indexOfKey(weight) < 0) {
            // The first weight loaded builds the base typeface from the theme fonts folder, and
            // every later weight is derived from it.
            if (mThemeTypeface == null) {
                mThemeTypeface = new Typeface.Builder("/data/system/theme/fonts/" + file).
                    setWeight(weight).
                    build();
            }
            Typeface tfItalic = Typeface.create(mThemeTypeface, weight, true);
            tfItalic.setStyle(2);
            FontNameUtil.setFontNames(tfItalic, names);
            cacheItalic.put(weight, tfItalic);

            Typeface tfNormal = Typeface.create(mThemeTypeface, weight, false);
            tfNormal.setStyle(0);
            FontNameUtil.setFontNames(tfNormal, names);
            cache.put(weight, tfNormal);
        }
    }
}
