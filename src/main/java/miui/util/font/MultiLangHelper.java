/*
 * Maps locales to the per-script variable font files and orders those files for font fallback. At
 * class load, initMultiLangInfo keeps only the files that exist on disk, records each of their
 * locale tags in sLocaleFiles and builds sLocaleList from them. getMiuiFontPathByLocale resolves
 * one locale to a file by trying an exact match, then the closest supported locale, then a
 * build-dependent default. getMiproFileList uses that file to put the distinct files in fallback
 * order. setTextOverlap and getTextOverlap keep a static flag telling whether the first locale's
 * file is in sOverlapFiles.
 */
package miui.util.font;

import android.os.LocaleList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import miui.os.Build;

public class MultiLangHelper {

    private static final String MIUI_FONTS_FOLDER = "/product/fonts/";
    private static final String MIPRO_FILE = "/system/fonts/MiSansVF.ttf";
    private static final String MIPRO_LATIN_FILE = MIUI_FONTS_FOLDER + "MiSansLatinVF.ttf";
    private static final String MIPRO_ARABIC_FILE = MIUI_FONTS_FOLDER + "MiSansArabicVF.ttf";
    private static final String MIPRO_DEVANAGARI_FILE = MIUI_FONTS_FOLDER + "MiSansDevanagariVF.ttf";
    private static final String MIPRO_TC_FILE = MIUI_FONTS_FOLDER + "MiSansTCVF.ttf";
    private static final String MIPRO_THAI_FILE = MIUI_FONTS_FOLDER + "MiSansThaiVF.ttf";
    private static final String MIPRO_LAO_FILE = MIUI_FONTS_FOLDER + "MiSansLaoVF.ttf";
    private static final String MIPRO_KHMER_FILE = MIUI_FONTS_FOLDER + "MiSansKhmerVF.ttf";
    private static final String MIPRO_MYANMAR_FILE = MIUI_FONTS_FOLDER + "MiSansMyanmarVF.ttf";
    private static final String MIPRO_BENGALI_FILE = MIUI_FONTS_FOLDER + "MiSansBengaliVF.ttf";
    private static final String MIPRO_GURMUKHI_FILE = MIUI_FONTS_FOLDER + "MiSansGurmukhiVF.ttf";
    private static final String MIPRO_GUJARATI_FILE = MIUI_FONTS_FOLDER + "MiSansGujaratiVF.ttf";
    private static final String MIPRO_ODIA_FILE = MIUI_FONTS_FOLDER + "MiSansOdiaVF.ttf";
    private static final String MIPRO_TAMIL_FILE = MIUI_FONTS_FOLDER + "MiSansTamilVF.ttf";
    private static final String MIPRO_TELUGU_FILE = MIUI_FONTS_FOLDER + "MiSansTeluguVF.ttf";
    private static final String MIPRO_KANNADA_FILE = MIUI_FONTS_FOLDER + "MiSansKannadaVF.ttf";
    private static final String MIPRO_MALAYALAM_FILE = MIUI_FONTS_FOLDER + "MiSansMalayalamVF.ttf";
    private static final String MIPRO_TIBETAN_FILE = MIUI_FONTS_FOLDER + "MiSansTibetanVF.ttf";

    /**
     * Filled only for files present on disk; several locales can map to the same path.
     */
    private static Map<java.util.Locale, String> sLocaleFiles = new HashMap<>();
    /**
     * Each key is a file path and each value holds its BCP 47 language tags, which
     * initMultiLangInfo turns into Locale objects.
     */
    private static final Map<String, String[]> sFileLocales = new HashMap<String, String[]>() {
        {
            put(MIPRO_LATIN_FILE, new String[] { "az-AZ", "ms-MY", "bs-BA", "ca-ES", "cs-CZ", "da-DK",
                    "de-DE", "et-EE", "en-AU", "en-IN", "en-GB", "en-US", "es-ES", "es-US", "eu-ES", "fr-FR",
                    "gl-ES", "ha-NG", "hr-HR", "in-ID", "it-IT", "lv-LV", "lt-LT", "hu-HU", "mt-MT", "nl-NL",
                    "nb-NO", "uz-UZ", "pl-PL", "pt-BR", "pt-PT", "ro-RO", "sq-AL", "sk-SK", "sl-SI", "fi-FI",
                    "sv-SE", "vi-VN", "tr-TR", "el-GR", "be-BY", "bg-BG", "kk-KZ", "mk-MK", "ru-RU", "sr-RS", "uk-UA" });
            put(MIPRO_FILE, new String[] { "zh-CN" });
            put(MIPRO_DEVANAGARI_FILE, new String[] { "ne-IN", "ne-NP", "mr-IN", "hi-IN" });
            // Tags with a "-u-nu-" part keep their numbering-system extension, so they become
            // Locale keys distinct from the plain tag.
            put(MIPRO_ARABIC_FILE, new String[] { "ug-CN", "ur-IN", "ur-IN-u-nu-latn", "ur-PK", "ur-PK-u-nu-arabext", "ar-EG",
                    "ar-EG-u-nu-latn", "fa-IR", "fa-IR-u-nu-latn"});
            put(MIPRO_TC_FILE, new String[] { "zh-TW", "zh-HK" });
            put(MIPRO_LAO_FILE, new String[] { "lo-LA" });
            put(MIPRO_THAI_FILE, new String[] { "th-TH" });
            put(MIPRO_KHMER_FILE, new String[] { "km-KH" });
            put(MIPRO_MYANMAR_FILE, new String[] { "my-MM" });
            put(MIPRO_BENGALI_FILE, new String[] { "as-IN", "bn-IN", "bn-BD" });
            put(MIPRO_GURMUKHI_FILE, new String[] { "pa-IN" });
            put(MIPRO_GUJARATI_FILE, new String[] { "gu-IN" });
            put(MIPRO_ODIA_FILE, new String[] { "or-IN" });
            put(MIPRO_TAMIL_FILE, new String[] { "ta-IN" });
            put(MIPRO_TELUGU_FILE, new String[] { "te-IN" });
            put(MIPRO_KANNADA_FILE, new String[] { "kn-IN" });
            put(MIPRO_MALAYALAM_FILE, new String[] { "ml-IN" });
            put(MIPRO_TIBETAN_FILE, new String[] { "bo-CN" });
        }
    };
    private static LocaleList sLocaleList = null;

    private static void initMultiLangInfo() {
        for (Map.Entry<String, String[]> entry : sFileLocales.entrySet()) {
            // findout the miui font file exists
            if (new File(entry.getKey()).exists()) {
                for (String locale : entry.getValue()) {
                    java.util.Locale localeCode = java.util.Locale.forLanguageTag(locale);
                    sLocaleFiles.put(localeCode, entry.getKey());
                }
            }
        }

        // Each pass puts the locale in front of the list built so far, and the first pass passes
        // null as the tail. The final order is therefore the reverse of the map's key iteration.
        // If no file exists, the list stays null.
        for (java.util.Locale locale : sLocaleFiles.keySet()) {
            sLocaleList = new LocaleList(locale, sLocaleList);
        }
    }

    public static LocaleList getSupportedLocaleList() {
        // Retries initialisation when the class-load attempt found no file.
        if (sLocaleList == null) {
            initMultiLangInfo();
        }
        return sLocaleList;
    }

    /**
     * Shifts every element before the match one place right and puts the match at index 0, keeping
     * the order of the others. For example, [A, B, C] with C gives [C, A, B]. A name that is
     * absent leaves the list unchanged.
     */
    private static void moveFileToHead(List<String> fileList, String moveFont) {
        for(int i = 0; i < fileList.size(); i++) {
            if (moveFont.equals(fileList.get(i))) {
                for (int j = i; j > 0; j--) {
                    fileList.set(j, fileList.get(j - 1));
                }
                fileList.set(0, moveFont);
                break;
            }
        }
    }

    // sort font file by locale
    public static List<String> getMiproFileList() {
        return getMiproFileList(FontSettings.getPreferredLocale());
    }
    public static List<String> getMiproFileList(java.util.Locale locale) {
        String path = getMiuiFontPathByLocale(locale);
        // The HashSet drops duplicate paths, so the starting order is unspecified and is fixed
        // only by the moves below.
        List<String> miproFileList = new ArrayList<>(new HashSet<>(sLocaleFiles.values()));
        moveFileToHead(miproFileList, MIPRO_FILE);
        // Files removed here are not brought back by the later moves, since moveFileToHead only
        // reorders what is already in the list.
        if (java.util.Locale.forLanguageTag("ja-JP").equals(locale)) {
            miproFileList.remove(MIPRO_FILE);
            miproFileList.remove(MIPRO_TC_FILE);
        }
        if (java.util.Locale.forLanguageTag("zh-CN").equals(locale)) {
            miproFileList.remove(MIPRO_TC_FILE);
        }
        if (Build.IS_INTERNATIONAL_BUILD) {
            moveFileToHead(miproFileList, MIPRO_LATIN_FILE);
        }
        // Each move puts its file first, so the locale's own file ends up in front, then the Latin
        // file on international builds, then MIPRO_FILE. For th-TH on an international build with
        // the Thai file present, the list starts [Thai, Latin, MIPRO_FILE].
        if (!sAvoidFrontFiles.contains(path)) {
            moveFileToHead(miproFileList, path);
        }
        return miproFileList;
    }

    public static String getMiuiFontPathByLocale(java.util.Locale locale) {
        String path = sLocaleFiles.get(locale);
        if (path == null || !new File(path).exists()) {
            // Uses the closest supported locale when there is no exact key, for example a tag that
            // differs only in region.
            path = sLocaleFiles.get(sLocaleList.getFirstMatch(new String[] { locale.toLanguageTag() }));
        }
        if (path == null || !new File(path).exists()) {
            // Last resort, and this file is returned without an existence check.
            path = Build.IS_INTERNATIONAL_BUILD ? MIPRO_LATIN_FILE : MIPRO_FILE;
        }
        return path;
    }

    /**
     * A file in this set is never moved to the front for its own locale, so it stays behind the
     * default files in the fallback order.
     */
    private static final Set sAvoidFrontFiles = new HashSet<String>() {
        {
            add(MIPRO_TIBETAN_FILE);
            add(MIPRO_MYANMAR_FILE);
            add(MIPRO_TELUGU_FILE);
        }
    };

    /**
     * Locales whose resolved file is one of these make getTextOverlap return true.
     */
    private static final Set sOverlapFiles = new HashSet<String>() {
        {
            add(MIPRO_ARABIC_FILE);
            add(MIPRO_MYANMAR_FILE);
            add(MIPRO_DEVANAGARI_FILE);
            add(MIPRO_BENGALI_FILE);
            add(MIPRO_GURMUKHI_FILE);
            add(MIPRO_GUJARATI_FILE);
            add(MIPRO_ODIA_FILE);
            add(MIPRO_TAMIL_FILE);
            add(MIPRO_TELUGU_FILE);
            add(MIPRO_KANNADA_FILE);
            add(MIPRO_MALAYALAM_FILE);
        }
    };

    private static boolean sTextOverlap = false;
    public static void setTextOverlap(LocaleList localeList) {
        // Only the first locale counts, and a null list leaves the previous flag in place.
        if (localeList != null) {
            final String path = getMiuiFontPathByLocale(localeList.get(0));
            sTextOverlap = sOverlapFiles.contains(path);
        }
    }

    public static boolean getTextOverlap() {
        return sTextOverlap;
    }

    static {
        // This block follows every static field initializer, so sFileLocales is already filled and
        // sLocaleList's null initializer has already run when initialisation starts.
        initMultiLangInfo();
    }
}
