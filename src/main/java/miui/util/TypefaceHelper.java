/*
 * Builds, weights and caches Typeface objects from variable font files, for the fixed font types
 * and for the MIUI font chosen by locale. Font files become FontFamily objects, which go into
 * Typeface.CustomFallbackBuilder; the resulting base typeface is then given a weight either by a
 * "wght" variation axis or by TypefaceReflectionHelper.createWeightStyle. Base typefaces are
 * cached per FontType or per locale font path, families per file path or per weight index, and
 * derived fallback typefaces in sFontMap under hashCode plus weight. clearCacheIfNeed empties the
 * weight-dependent caches when the font scale or the theme-font flag changes. The regular MIUI map
 * can be shared across processes through serializeFontMap and deserializeFontMap.
 */
package miui.util;

import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.graphics.fonts.FontVariationAxis;
import android.os.LocaleList;
import android.os.SharedMemory;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import miui.util.font.FontNameUtil;
import miui.util.font.FontSettings;
import miui.util.font.FontType;
import miui.util.font.FontWght;
import miui.util.font.MultiLangHelper;
import miui.util.font.TypefaceReflectionHelper;

public class TypefaceHelper {
    private static final String TAG = "TypefaceHelper";
    private static final String VF_NAME = "VF.ttf";
    /**
     * Families keyed by the scale index from getIdxForSystemWeight (0, 2, 4, 5 or 9), filled by
     * getMiuiFontFamily(int); clearCache empties it only when newHyperFont is off.
     */
    private static final SparseArray<FontFamily> sFamilyCache = new SparseArray<>();
    /**
     * Fallback typefaces keyed by Typeface.hashCode() plus weight, written by
     * createFallbackFontWithMiuiFamily and checkFallbackFont.
     */
    private static final SparseArray<Typeface> sFontMap = new SparseArray<>();
    /**
     * The theme-font flag and font scale seen at the last clear, compared by clearCacheIfNeed;
     * both start at false and 0.
     */
    private static boolean sIsUsingThemeFont;
    private static int sFontScale;

    /**
     * Keyed by FontType and shared by getBaseFont and getBaseFontOld (upright entries), so
     * whichever fills an entry first supplies it to the other.
     */
    private static Map<FontType, Typeface> sBaseFonts = new HashMap<>();
    private static  Map<FontType, Typeface> sBaseFontsItalic = new HashMap<>();

    /**
     * Keyed by the locale font path from MultiLangHelper; it is the only map serialized, and it is
     * also filled by both createMiuiTypeface variants.
     */
    private static Map<String, Typeface> sMiuiBaseFonts = new HashMap<>();
    private static  Map<String, Typeface> sMiuiBaseBoldFonts = new HashMap<>();

    private static Map<String, Typeface> sMiuiBaseFontsItalic = new HashMap<>();

    /**
     * Once non-null, deserializeFontMap does nothing on later calls.
     */
    private static ByteBuffer sMiuiFontMapBuffer = null;

    /**
     * Families keyed by file path, written only when createFamily is called with cache=true;
     * clearCache never empties it.
     */
    private static Map<String, FontFamily> fontFamilyMap = new HashMap<>();

    private TypefaceHelper() {
    }

    /**
     * Takes an upright or italic base from getBaseFontOld, then sets the "wght" axis; returns null
     * when no base font can be built.
     */
    public synchronized static Typeface createVarFont(FontType type, int wght, boolean italic) {
        Typeface typeface = getBaseFontOld(type, italic);
        return createTypeface(typeface, wght);
    }

    /**
     * Here the cache is keyed by bold and not by italic; the weight and italic style are applied
     * afterwards by the reflection helper.
     */
    public synchronized static Typeface createVarFont(FontType type, int wght, boolean bold, boolean italic) {
        Typeface typeface = getBaseFont(type, bold);
        return createTypeface(typeface, wght, italic);
    }

    /**
     * Outside the MIUI branch, bold has no effect: the family is built from getFontPath(type) with
     * no weight or variation settings.
     */
    private static Typeface getBaseFont(FontType type, boolean bold) {
        Typeface baseFont = null;

        // While a theme font is active, caches are neither read nor written, so every call builds
        // a new typeface.
        boolean useCache = !FontSettings.isUsingThemeFont();
        if (useCache && FontSettings.HAS_MIUI_VAR_FONT && type == FontType.MIUI) {
            return createMiuiTypeface(bold);
        }

        if (useCache) {
            baseFont = sBaseFonts.get(type);
        }

        if (baseFont == null) {
            if (type != null) {
                FontWght.getScaleWght(4, -1f, type);
                FontFamily family = TypefaceHelper.createFamily(TypefaceHelper.getFontPath(type), false);
                if (family != null) {
                    baseFont = new Typeface.CustomFallbackBuilder(family).originBuild();
                }

                if (baseFont != null && useCache) {
                    sBaseFonts.put(type, baseFont);
                }
            }
        }

        return baseFont;
    }

    /**
     * The family is given normal weight plus the scaled wght for index 4, the same index
     * getIdxForSystemWeight gives for weights 350 to 499, such as 400.
     */
    private static Typeface getBaseFontOld(FontType type, boolean italic) {
        Typeface baseFont = null;

        boolean useCache = !FontSettings.isUsingThemeFont();
        if (useCache && FontSettings.HAS_MIUI_VAR_FONT && type == FontType.MIUI) {
            return createMiuiTypeface(italic, FontWght.getScaleWght(4, -1f, type));
        }

        if (useCache) {
            // The italic flag picks which cache is read, and the same flag picks which one is
            // written below.
            baseFont = (!italic ? sBaseFonts : sBaseFontsItalic).get(type);
        }

        if (baseFont == null) {
            if (type != null) {
                int baseVfWght = FontWght.getScaleWght(4, -1f, type);
                FontFamily family = TypefaceHelper.createFamily(TypefaceHelper.getFontPath(type), FontStyle.FONT_WEIGHT_NORMAL, baseVfWght);
                if (family != null) {
                    baseFont = new Typeface.CustomFallbackBuilder(family).setStyle(new FontStyle(FontStyle.FONT_WEIGHT_NORMAL, italic ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT)).originBuild();
                }

                if (baseFont != null && useCache) {
                    if (!italic) {
                        sBaseFonts.put(type, baseFont);
                    } else {
                        sBaseFontsItalic.put(type, baseFont);
                    }
                }
            }
        }

        return baseFont;
    }

    /**
     * Only the regular MIUI map is serialized; the bold map is rebuilt from it on the receiving
     * side. A failure is logged and yields null.
     */
    public static SharedMemory serializeFontMap() {
        synchronized (TypefaceHelper.class) {
            try {
                return Typeface.serializeFontMap(sMiuiBaseFonts);
            } catch (Exception e) {
                Log.e(TAG, "serializeFontMap failed", e);
                return null;
            }
        }
    }

    public synchronized static void deserializeFontMap(final SharedMemory sharedMemory) {
        if (sMiuiFontMapBuffer == null && sharedMemory != null) {
            try {
                // The buffer is stored before parsing, so if parsing throws, later calls will not
                // try again.
                sMiuiFontMapBuffer = sharedMemory.mapReadOnly().order(ByteOrder.BIG_ENDIAN);
                Typeface.deserializeFontMap(sMiuiFontMapBuffer, sMiuiBaseFonts);
                // Each bold entry is a new Typeface wrapping the same native instance as its
                // regular entry, so both maps point to the same font data.
                for (Map.Entry<String, Typeface> entry : sMiuiBaseFonts.entrySet()) {
                    sMiuiBaseBoldFonts.put(entry.getKey(),
                                TypefaceReflectionHelper.newTypeface(
                                    entry.getValue().native_instance));
                }
            } catch (Exception e) {
                Log.e(TAG, "deserializeFontMap failed", e);
                return;
            }
        } 
    }

    public synchronized static Typeface createMiuiTypeface(boolean bold) {
        // Only the first locale of the current list decides which font file set is used.
        return createMiuiTypeface(FontSettings.getLocaleList().get(0), bold);
    }

    /**
     * On a cache miss, the first existing file in MultiLangHelper's list becomes the primary
     * family and each later one becomes a fallback, in list order. For example, with files a, b, c
     * and b missing, a is primary and c is the fallback. It returns null when no file yields a
     * family.
     */
    public static Typeface createMiuiTypeface(Locale locale, boolean bold) {
        synchronized (TypefaceHelper.class) {
            Typeface baseFont = null;
            String fontPath = MultiLangHelper.getMiuiFontPathByLocale(locale);
            baseFont = bold ? sMiuiBaseBoldFonts.get(fontPath) : sMiuiBaseFonts.get(fontPath);
            if (baseFont != null) {
                return baseFont;
            }

            FontFamily family;
            Typeface.CustomFallbackBuilder builder = null;
            List<String> list = MultiLangHelper.getMiproFileList(locale);
            for (String fileName : list) {
                family = createFamily(fileName, true);
                if (family != null) {
                    if (builder == null) {
                        builder = new Typeface.CustomFallbackBuilder(family);
                    } else {
                        builder.addCustomFallback(family);
                    }
                }
            }

            if (builder == null) {
                return null;
            }
            baseFont = builder.originBuild();
            if (baseFont != null) {
                // The bold flag only decides which cache receives the result; the typeface itself
                // is built the same way either way.
                if (!bold) {
                    sMiuiBaseFonts.put(fontPath, baseFont);
                } else {
                    sMiuiBaseBoldFonts.put(fontPath, baseFont);
                }
            }
            return baseFont;
        }
    }

    /**
     * Null-tolerant wrapper that lets callers pass a missing base font straight through.
     */
    private static Typeface createTypeface(Typeface base, int wght, boolean italic) {
        if (base == null) {
            return null;
        }
        return TypefaceReflectionHelper.createWeightStyle(base, wght, italic);
    }

    /**
     * Reached only through synchronized callers. Unlike the public overload, each family here gets
     * an explicit wght and is not stored in fontFamilyMap, so a miss rebuilds every file. Its
     * results still share sMiuiBaseFonts with the public overload.
     */
    private static Typeface createMiuiTypeface(boolean italic, int wght) {
        LocaleList list = FontSettings.getLocaleList();
        String fontPath = MultiLangHelper.getMiuiFontPathByLocale(list.get(0));
        Typeface baseFont = !italic ? sMiuiBaseFonts.get(fontPath) : sMiuiBaseFontsItalic.get(fontPath);
        if (baseFont != null) {
            return baseFont;
        }

        FontFamily family;
        Typeface.CustomFallbackBuilder builder = null;
        List<String> crossQTList = MultiLangHelper.getMiproFileList(list.get(0));
        for (String fileName : crossQTList) {
            // createFamily(String, int, int) does no existence check of its own, so missing files
            // are skipped here instead.
            if (new File(fileName).exists()) {
                family = createFamily(fileName, FontStyle.FONT_WEIGHT_NORMAL, wght);
                if (family != null) {
                    if (builder == null) {
                        builder = new Typeface.CustomFallbackBuilder(family);
                    } else {
                        builder.addCustomFallback(family);
                    }
                }
            }
        }

        if (builder == null) {
            return null;
        }
        baseFont = builder.setStyle(new FontStyle(FontStyle.FONT_WEIGHT_NORMAL, italic ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT)).originBuild();
        if (baseFont != null) {
            if (!italic) {
                sMiuiBaseFonts.put(fontPath, baseFont);
            } else {
                sMiuiBaseFontsItalic.put(fontPath, baseFont);
            }
        }
        return baseFont;
    }

    /**
     * Applies one variation axis; for example, wght 400 gives the list [wght=400].
     */
    private static Typeface createTypeface(Typeface base, int wght) {
        if (base != null) {
            return Typeface.createFromTypefaceWithVariation(base, Arrays.asList(new FontVariationAxis[]{new FontVariationAxis("wght", wght)}));
        }
        return null;
    }

    /**
     * The caller's families list is changed only for the time of the build: MIUI families are
     * appended before originBuild and removed after it, so the list ends as it began. The result's
     * fontFamilies receives the extended list, and the result is cached so checkFallbackFont can
     * find it.
     */
    public static synchronized Typeface createFallbackFontWithMiuiFamily(Typeface.CustomFallbackBuilder builder, List<FontFamily> families, String cnFontPath, FontStyle fontStyle) {
        // With neither a theme font nor the MIUI font enabled, the plain build is returned without
        // being weighted or cached.
        if (!FontSettings.isUsingThemeFont() && !FontSettings.isMiuiFontEnabled()) {
            Typeface result = builder.originBuild();
            result.familyName = FontNameUtil.FALLBACK_FONT;
            return result;
        }

        // A missing fontStyle counts as normal weight, 400.
        int weight = (fontStyle == null) ? FontStyle.FONT_WEIGHT_NORMAL : fontStyle.getWeight();
        Typeface result;
        if (FontSettings.newHyperFont()) {
            List<FontFamily> list = getMiuiFontFamily();
            if (list != null) {
                families.addAll(list);
            }
            result = builder.originBuild();
            if (list != null) {
                result.fontFamilies.addAll(families);
                result.fallbackName = cnFontPath;
                families.removeAll(list);
            }
        } else {
            // Without the new font, a single family is built for this weight's index, so one
            // weight-specific file stands in for the locale list.
            FontFamily family = getMiuiFontFamily(weight);
            if (family != null) {
                families.add(family);
            }
            result = builder.originBuild();
            if (family != null) {
                result.fontFamilies.addAll(families);
                result.fallbackName = cnFontPath;
                families.remove(family);
            }
        }
        result.setWeight(weight);
        if (fontStyle != null) {
            // Keeps only the bold bit of the built style and sets italic from the slant. For
            // example, a built style of BOLD_ITALIC (3) with an upright slant gives 3 & BOLD =
            // BOLD.
            int italicStyle = (fontStyle.getSlant() == FontStyle.FONT_SLANT_ITALIC) ? Typeface.ITALIC : 0;
            result.setStyle((Typeface.BOLD & (result.getStyle())) | italicStyle);
        }
        result.familyName = FontNameUtil.FALLBACK_FONT;
        sFontMap.put(result.hashCode() + weight, result);
        return result;
    }

    /**
     * Returns null when optimization is off, when the origin has no families, or when the cache
     * maps the origin to itself. That last case happens when the origin was itself produced here,
     * because each result is stored under its own key as well as the origin's.
     */
    public static synchronized Typeface checkFallbackFont(Typeface origin) {
        if (!FontSettings.isMiuiOptimizeEnabled()) {
            return null;
        }
        if (origin.fontFamilies.isEmpty()) {
            return null;
        }

        int weight = origin.getWeight();
        int miHashCode = origin.hashCode() + weight;
        Typeface result = getCachedFont(miHashCode);
        if (result != null) {
            return origin != result ? result : null;
        }

        // For example, weight 700 gives index 5, so the scaled wght comes from
        // FontWght.getScaleWght(5, -1, MIUI).
        int idx = getIdxForSystemWeight(weight);
        int wght = FontWght.getScaleWght(idx, -1, FontType.MIUI);
        if (FontSettings.newHyperFont()) {
            result = createTypeface(origin, wght, false);
        } else {
            result = createTypeface(origin, wght);
        }
        if (result != null) {
            // The derived typeface copies the origin's name, families, weight and style, so it can
            // stand in for the origin.
            result.familyName = origin.familyName;
            result.fontFamilies.addAll(origin.fontFamilies);
            result.setWeight(weight);
            result.setStyle(origin.getStyle());
            sFontMap.put(result.hashCode() + weight, result);
            sFontMap.put(miHashCode, result);
        }
        return result;
    }

    /**
     * fontFamilyMap and the base typeface maps survive this; under newHyperFont, sFamilyCache does
     * too.
     */
    private static synchronized void clearCache() {
        if (!FontSettings.newHyperFont()) {
            sFamilyCache.clear();
        }
        sFontMap.clear();
    }

    /**
     * Returns null instead of an empty list, so callers can test a single value before changing
     * their families list.
     */
    private static List<FontFamily> getMiuiFontFamily() {
        if (!FontSettings.isMiuiOptimizeEnabled()) {
            return null;
        }

        List<String> crossQTList = MultiLangHelper.getMiproFileList(FontSettings.getLocaleList().get(0));
        List<FontFamily> list = new ArrayList<>();
        FontFamily family = null;
        for (String fileName : crossQTList) {
            family = createFamily(fileName, true);
            if (family != null) {
                list.add(family);
            }
        }
        return !list.isEmpty() ? list : null;
    }

    /**
     * The fontFamilyMap lookup runs even when cache is false, so a family stored earlier is still
     * reused.
     */
    private static FontFamily createFamily(String fileName, boolean cache) {
        if (!new File(fileName).exists()) {
            return null;
        }

        try {
            FontFamily family = fontFamilyMap.get(fileName);
            if (family != null) {
                return family;
            }

            Font font = new Font.Builder(new File(fileName)).build();
            family = new FontFamily.Builder(font).buildVariableFamily();
            if (cache) {
                fontFamilyMap.put(fileName, family);
            }
            return family;
        } catch (Exception e) {
            Log.w(TAG, "createFamily failed", e);
            return null;
        }
    }

    /**
     * The cached family is chosen by index, not by exact weight, so 500 and 700 share one family
     * built with Font weight 500 or 700, whichever came first since the last clear.
     */
    private static FontFamily getMiuiFontFamily(int weight) {
        if (!FontSettings.isMiuiOptimizeEnabled()) {
            return null;
        }
        String fontPath = getFontPath(FontType.MIUI);
        if (fontPath == null) {
            return null;
        }

        int idx = getIdxForSystemWeight(weight);
        FontFamily cache = getCachedFamily(idx);
        if (cache != null) {
            return cache;
        }

        int wght = FontWght.getScaleWght(idx, -1, FontType.MIUI);
        // The system weight goes into Font.setWeight, and the scaled wght goes into the variation
        // settings.
        FontFamily family = createFamily(fontPath, weight, wght);
        if (family != null) {
            sFamilyCache.put(idx, family);
        }
        return family;
    }

    private static FontFamily createFamily(String path, int weight, int wght) {
        Font.Builder builder = new Font.Builder(new File(path)).setWeight(weight);
        // Only file names containing "VF.ttf", such as MitypeVF.ttf, get a variation string like
        // "'wght' 400"; Roboto-Regular.ttf is built at its default weight.
        if (path.contains(VF_NAME)) {
            builder.setFontVariationSettings("'wght' " + wght);
        }
        try {
            Font font = builder.build();
            return new FontFamily.Builder(font).build();
        } catch (Exception e) {
            Log.w(TAG, "createFamily failed", e);
            return null;
        }
    }

    // Maps a system font weight to a FontWght scale index.
    private static int getIdxForSystemWeight(int weight) {
        // Ranges are half-open: 199 gives 0, 200 to 349 give 2, 350 to 499 give 4, 500 to 799 give
        // 5, and 800 and above give 9.
        if (weight < 200) {
            return 0;
        } else if (weight >= 200 && weight < 350) {
            return 2;
        } else if (weight >= 350 && weight < 500) {
            return 4;
        } else if (weight >= 500 && weight < 800) {
            return 5;
        } else {
            return 9;
        }
    }

    private static FontFamily getCachedFamily(int idx) {
        // The staleness check runs before the lookup, so an entry built under an old font scale or
        // theme state is never returned.
        clearCacheIfNeed(false);
        return sFamilyCache.get(idx);
    }

    private static Typeface getCachedFont(int hashCode) {
        clearCacheIfNeed(false);
        return sFontMap.get(hashCode);
    }

    /**
     * State is updated before clearing. The first call with a nonzero scale or an active theme
     * font clears, because the stored values start at 0 and false.
     */
    public static void clearCacheIfNeed(boolean force) {
        int fontScale = FontSettings.sFontScale;
        boolean usingThemeFont = FontSettings.isUsingThemeFont();
        if (force || sFontScale != fontScale || sIsUsingThemeFont != usingThemeFont) {
            sIsUsingThemeFont = usingThemeFont;
            sFontScale = fontScale;
            clearCache();
        }
    }

    private static String getFontPath(FontType type) {
        String fontPath = null;
        // A theme font takes precedence over the built-in files. The result is null when there is
        // no theme font and no variable font, or when the type is none of the three listed.
        if (FontSettings.isUsingThemeFont()) {
            if (FontSettings.isUsingThemeVF()) {
                fontPath = "/data/system/theme/fonts/MI_Theme_VF.ttf";
            } else {
                fontPath = "/data/system/theme/fonts/Roboto-Regular.ttf";
            }
        } else if (FontSettings.HAS_MIUI_VAR_FONT) {
            if (type == FontType.MIUI) {
                fontPath = FontSettings.MIPRO_FILE;
            } else if (type == FontType.MITYPE_MONO) {
                fontPath = "/product/fonts/MitypeMonoVF.ttf";
            } else if (type == FontType.MITYPE) {
                fontPath = "/product/fonts/MitypeVF.ttf";
            }
        }
        return fontPath;
    }
}
