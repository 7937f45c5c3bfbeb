/*
 * Maps between font family names. It recognizes mipro, miui and mitype names, rewrites the grade
 * word in a name (thin through heavy) to match a numeric weight, converts sans-serif names to
 * mipro names and back, and adds or parses version suffixes. Name arrays are read from and written
 * back to a Typeface through TypefaceReflectionHelper. Matching is done by substring or prefix, so
 * the order of GRADE_NAME_ARRAY and DEFAULT_NAME_MAP decides which word wins when one contains
 * another. Grade positions come from FontWght.getWeightIdx and are used as indexes into
 * GRADE_NAME_ARRAY.
 */
package miui.util.font;

import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.Arrays;

public class FontNameUtil {
    private static final String TAG = "FontNameManager";
    public static final String MIPRO_FAMILY = "mipro";
    public static final String MIPRO_REGULAR = "mipro-regular";
    static final String MIUI_BOLD = "miui-bold";
    public static final String DEFAULT_FAMILY = "sans-serif";
    public static final String MIUI_FAMILY = "miui";
    public static final String MITYPE_MONO_FAMILY = "mitype-mono";
    public static final String MITYPE_FAMILY = "mitype";
    /**
     * GRADE_SEPERATOR joins family and grade, as in mipro-medium; VERSION_SEPERATOR comes before a
     * version suffix, as in mipro_3.
     */
    static final char GRADE_SEPERATOR = '-';
    static final char VERSION_SEPERATOR = '_';

    static final String THIN = "thin";
    static final String EXTRALIGHT = "extralight";
    static final String LIGHT = "light";
    static final String NORMAL = "normal";
    static final String REGULAR = "regular";
    static final String MEDIUM = "medium";
    static final String DEMIBOLD = "demibold";
    static final String SEMIBOLD = "semibold";
    static final String BOLD = "bold";
    static final String BLACK = "black";
    static final String HEAVY = "heavy";
    public static final String WEIGHT_STYLE_FONT_NAMES = "weight-style";
    private static final String FONT_NAME_MIPRO_MEDIUM_NAME = MIPRO_FAMILY + GRADE_SEPERATOR + MEDIUM;
    public final static String[] FONT_NAME_MIPRO_MEDIUM = new String[]{FONT_NAME_MIPRO_MEDIUM_NAME};
    public static final String[] CREATE_FROM_FAMILIES = new String[]{"createFromFamilies"};
    public static final String[] VARIATION_FONT_NAMES = new String[]{"variation-font"};
    public static final String[] FALLBACK_FONT = new String[]{"fallback-font"};

    /**
     * default font to be recognized as a miui font
     */
    public static final String[] DEFAULT_FONT_NAMES = new String[]{"sans-serif", "arial", "helvetica", "tahoma", "verdana"};
    public static final String[] FONT_NAME_DEFAULT = new String[]{"arial", "helvetica", "tahoma", "verdana"};
    /**
     * Pairs of system grade and mipro grade: the even entry is searched for in system names and
     * the odd entry is the mipro grade, so black maps to heavy. mapToSysFontName reads the pairs
     * in the other direction.
     */
    private static final String[] DEFAULT_NAME_MAP = new String[]{
            THIN, THIN,
            LIGHT, LIGHT,
            MEDIUM, MEDIUM,
            BLACK, HEAVY};
    /**
     * The order is the grade index used by FontWght.getWeightIdx, getGradeIndex and MIUI_VF_NAME,
     * with regular at 4. Longer words come before the words they contain, so extralight is found
     * before light and semibold before bold.
     */
    private static final String[] GRADE_NAME_ARRAY = new String[]{
            THIN, EXTRALIGHT, LIGHT, NORMAL, REGULAR, MEDIUM, DEMIBOLD, SEMIBOLD, BOLD, HEAVY};
    private static final String[][] MIUI_VF_NAME;

    static {
        // One single-name array per grade; index 8 gives {mipro-bold}.
        MIUI_VF_NAME = new String[GRADE_NAME_ARRAY.length][1];
        for (int index = 0; index < GRADE_NAME_ARRAY.length; index++) {
            MIUI_VF_NAME[index] = new String[]{MIPRO_FAMILY + GRADE_SEPERATOR + GRADE_NAME_ARRAY[index]};
        }
    }

    /**
     * Fallback list {mipro, miui}; several conversions return this same shared instance.
     */
    public static final String[] MIUI_NAMES = {MIPRO_FAMILY, MIUI_FAMILY};
    public static final String PREFIX_THEME = "theme-";
    public static final String SANS_SERIF_CONDENSED = "sans-serif-condensed";
    public static final String THEME_VF_NAME = "theme-var";

    private FontNameUtil() {
    }


    /**
     * True if any name starts with mipro, miui or mitype and contains no dot; mitype-mono also
     * passes by prefix.
     */
    public static boolean isMiuiFont(Typeface font) {
        return isNameOf(getFontNames(font), MIPRO_FAMILY, MIUI_FAMILY, MITYPE_FAMILY);
    }

    public static String[] getWeightStyleNames(Typeface font) {
        return getWeightStyleNames(getFontNames(font));
    }

    /**
     * Adds the weight-style marker at most once. An array that already has a name starting with
     * the marker comes back as the same object; {mipro} becomes {mipro, weight-style}.
     */
    public static String[] getWeightStyleNames(String[] names) {
        if (names == null || names.length == 0) {
            return new String[]{WEIGHT_STYLE_FONT_NAMES};
        } else if (isNameOf(names, WEIGHT_STYLE_FONT_NAMES)) {
            return names;
        } else {
            String[] newNames = new String[names.length + 1];
            int idx = 0;
            for (String name : names) {
                newNames[idx++] = name;
            }
            newNames[idx] = WEIGHT_STYLE_FONT_NAMES;
            return newNames;
        }
    }

    /**
     * change font grade name if grade name does not match to weight
     */
    public static String[] changeFontNameGradeByWeight(String[] fontNames, int weight) {
        // Empty input, a weight outside 0 to 1000, or a weight with no grade index returns the
        // same array instance.
        if (fontNames == null || fontNames.length == 0 || weight < 0 || weight > 1000) {
            return fontNames;
        }
        int weightIdx = FontWght.getWeightIdx(weight);
        if (weightIdx == -1) {
            return fontNames;
        }

        String[] newNames = null;
        String grade = GRADE_NAME_ARRAY[weightIdx];
        String newName;
        // The input is copied only when the first name changes, so callers get the original array
        // back when nothing changes. With grade index 5, {mipro-regular} becomes {mipro-medium}.
        for (int i = 0; i < fontNames.length; i++) {
            newName = changeGrade(fontNames[i], weightIdx, grade);
            if (newName != null) {
                if (newNames == null) {
                    newNames = Arrays.copyOf(fontNames, fontNames.length);
                }
                newNames[i] = newName;
            }
        }
        return newNames != null ? newNames : fontNames;
    }

    /**
     * Returns null for weight -1, for a weight with no grade index, and whenever changeGrade
     * reports no change.
     */
    public static String changeNameGradeByWeight(String name, int weight) {
        if (weight == -1) {
            return null;
        }
        int weightIdx = FontWght.getWeightIdx(weight);
        if (weightIdx == -1) {
            return null;
        }
        return changeGrade(name, weightIdx, GRADE_NAME_ARRAY[weightIdx]);
    }

    private static String changeGrade(String name, int weightIdx, String newGrade) {
        int gradeIdx = -1;
        // Scans in GRADE_NAME_ARRAY order, so mipro-semibold gives index 7, not the bold at 8.
        for (int i = 0; i < GRADE_NAME_ARRAY.length; i++) {
            if (name.contains(GRADE_NAME_ARRAY[i])) {
                gradeIdx = i;
                break;
            }
        }

        // A name already at the target grade returns null. A name with no grade gets the grade
        // appended, but only for the mipro, miui and mitype families. Any other name returns null,
        // meaning no change.
        if (gradeIdx == weightIdx) {
            return null;
        }
        if (gradeIdx == -1) {
            if (isNameOf(name, MIPRO_FAMILY, MIUI_FAMILY, MITYPE_FAMILY)) {
                return name + GRADE_SEPERATOR + newGrade;
            } else {
                return null;
            }
        }

        // Replaces every occurrence of the grade word found: mipro-light with index 5 becomes
        // mipro-medium.
        return name.replace(GRADE_NAME_ARRAY[gradeIdx], newGrade);
    }

    /**
     * Get the family names of a typeface.
     *
     * @param oldTypeface the current typeface
     * @return the family names, never null
     */
    public static String[] getFontNames(Typeface oldTypeface) {
        String[] fontNames = TypefaceReflectionHelper.getFamilyName(oldTypeface);
        // Any name beginning with miui-bold replaces the whole result with the shared
        // FONT_NAME_MIPRO_MEDIUM array, which callers must not modify.
        if (isNameOf(fontNames, MIUI_BOLD)) {
            return FONT_NAME_MIPRO_MEDIUM;
        }
        return fontNames == null ? new String[0] : fontNames;
    }

    public static void setFontNames(Typeface font, String[] fontNames) {
        if (font != null) {
            TypefaceReflectionHelper.setFamilyName(font, fontNames);
        }
    }

    /**
     * Convert the names of a typeface to mipro names, keeping the weight-style marker.
     */
    public static String[] convertToMiproNames(Typeface oldTypeface) {
        boolean addWeightName;
        String[] fontNames = getFontNames(oldTypeface);
        // The marker is recorded first so it can be added back afterward, because the branches
        // below may replace the array with one that lacks it.
        addWeightName = isNameOf(fontNames, WEIGHT_STYLE_FONT_NAMES);
        // A null typeface, a common web font name, or an array holding only the marker becomes
        // {mipro, miui}. An empty name list from a non-null typeface matches no branch and comes
        // back empty.
        if (oldTypeface == null || fontNames == null || isNameOf(fontNames, FONT_NAME_DEFAULT) ||
                (fontNames.length == 1 && addWeightName)) {
            fontNames = MIUI_NAMES;
        } else if (isNameOf(fontNames, DEFAULT_FAMILY) && !isNameOf(fontNames, SANS_SERIF_CONDENSED)) {
            fontNames = mapToMiproNames(fontNames);
        } else if (isNameOf(fontNames, THEME_VF_NAME)) {
            fontNames = mapToMiproNames(fontNames);
        }
        if (addWeightName) {
            return getWeightStyleNames(fontNames);
        }
        return fontNames;
    }

    /**
     * Pairs are tried in DEFAULT_NAME_MAP order across all names, so a grade earlier in the map
     * wins over a name earlier in the array.
     */
    private static String[] mapToMiproNames(String[] fontNames) {
        if (fontNames != null) {
            for (int i = 0; i < DEFAULT_NAME_MAP.length; i += 2) {
                for (String fontName : fontNames) {
                    if (fontName.contains(DEFAULT_NAME_MAP[i])) {
                        return new String[]{MIPRO_FAMILY + GRADE_SEPERATOR + DEFAULT_NAME_MAP[i + 1]};
                    }
                }
            }
        }
        return fontNames;
    }

    /**
     * Names that start with no checkName pass through unchanged. Any other name becomes
     * sans-serif-<grade>: first from a mipro grade word, then from the remaining grade words, and
     * finally plain sans-serif. For example, mipro-semibold matches nothing in the first step, so
     * the second step gives sans-serif-medium.
     */
    public static String toSysFontName(String name, String ...checkNames) {
        if (!isNameOf(name, checkNames)) {
            return name;
        }
        String fontName = mapToSysFontName(name);
        if (TextUtils.isEmpty(fontName)) {
            fontName = customGradeToSysFontName(name);
        }

        return TextUtils.isEmpty(fontName) ? DEFAULT_FAMILY : fontName;
    }

    /**
     * Get access names of the existing typeface, after converting them to new names that can work with miui-font.
     */
    public static String[] getMiproNamesByStyle(Typeface oldTypeface) {
        String[] fontNames;
        // The default bold typeface maps to mipro medium
        if ((oldTypeface == Typeface.DEFAULT_BOLD && Typeface.DEFAULT != Typeface.DEFAULT_BOLD)) {
            fontNames = FONT_NAME_MIPRO_MEDIUM;
        } else {
            fontNames = getFontNames(oldTypeface);
            //          When oldTypeface is null, has no family name or is the default typeface,
            //          then use default family name as its effective family name.
            if (oldTypeface == null || fontNames == null || oldTypeface == Typeface.DEFAULT) {
                fontNames = MIUI_NAMES;
            } else if (getMatchedNameIndex(fontNames, DEFAULT_FONT_NAMES, false) >= 0) {
                fontNames = convertToMiuiNames(fontNames);
            } else if (isNameOf(fontNames, THEME_VF_NAME)) {
                fontNames = convertToMiuiNames(fontNames);
            }
        }
        return fontNames;
    }

    /**
     * convert to "sans-serif-XXX"
     */
    private static String mapToSysFontName(String fontName) {
        // Walks the odd (mipro) entries and returns their even (system) partner; heavy gives
        // sans-serif-black.
        for (int i = 1; i < DEFAULT_NAME_MAP.length; i += 2) {
            if (fontName.contains(DEFAULT_NAME_MAP[i])) {
                return DEFAULT_FAMILY + GRADE_SEPERATOR + DEFAULT_NAME_MAP[i - 1];
            }
        }

        return "";
    }

    /**
     * Covers grade words that have no direct pair. Semibold and demibold are tested before plain
     * bold because both contain it.
     */
    private static String customGradeToSysFontName(String fontName) {
        if (fontName.contains(EXTRALIGHT)) {
            return DEFAULT_FAMILY + GRADE_SEPERATOR + THIN;
        } else if (fontName.contains(NORMAL)) {
            return DEFAULT_FAMILY + GRADE_SEPERATOR + LIGHT;
        } else if (fontName.contains(DEMIBOLD) || fontName.contains(SEMIBOLD)) {
            return DEFAULT_FAMILY + GRADE_SEPERATOR + MEDIUM;
        } else if (fontName.contains(BOLD)) {
            return DEFAULT_FAMILY + GRADE_SEPERATOR + BLACK;
        }

        return "";
    }

    /**
     * Unlike mapToMiproNames, a miss returns the shared MIUI_NAMES array rather than the input.
     */
    public static String[] convertToMiuiNames(String[] fontNames) {
        if (fontNames != null) {
            for (int i = 0; i < DEFAULT_NAME_MAP.length; i += 2) {
                for (String fontName : fontNames) {
                    if (fontName.contains(DEFAULT_NAME_MAP[i])) {
                        return new String[]{MIPRO_FAMILY + GRADE_SEPERATOR + DEFAULT_NAME_MAP[i + 1]};
                    }
                }
            }
        }
        return MIUI_NAMES;
    }

    /**
     * Moves one grade heavier: mipro-medium (index 5) gives {mipro-demibold}. A plain mipro name
     * counts as regular and gives {mipro-medium}. Heavy, or a name from an unknown family, returns
     * the input unchanged.
     */
    private static String[] getBoldFontNames(String[] fontNames) {
        int idx = getMatchedNameIndex(fontNames, GRADE_NAME_ARRAY, true);
        if (idx >= 0 && idx < GRADE_NAME_ARRAY.length - 1) {
            return MIUI_VF_NAME[idx + 1];
        }
        return fontNames;
    }

    private static int getMatchedNameIndex(String[] names, String[] checkNames, boolean useDefault) {
        // 4 is the index of REGULAR in GRADE_NAME_ARRAY
        if (names == null || names.length == 0 || checkNames == null || checkNames.length == 0) {
            return 4;
        }
        int idx;
        // Returns the checkNames index for the first name, in array order, that contains any check
        // word.
        for (String name : names) {
            idx = getNameIndex(name, checkNames, false);
            if (idx >= 0) {
                return idx;
            }
        }
        // On a miss, a first name from a known family counts as regular (index 4); anything else
        // gives -1.
        if (useDefault) {
            return isNameOf(names[0], MIPRO_FAMILY, MIUI_FAMILY, MITYPE_FAMILY, MITYPE_MONO_FAMILY,
                    THEME_VF_NAME) ? 4 : -1;
        }
        return -1;
    }

    /**
     * With useEqual false the match is by substring, so the result is the first check word
     * contained, in checkNames order.
     */
    public static int getNameIndex(String name, String[] checkNames, boolean useEqual) {
        for (int i = 0; i < checkNames.length; i++) {
            if (useEqual) {
                if (name.equals(checkNames[i])) {
                    return i;
                }
            } else {
                if (name.contains(checkNames[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A miss counts as regular; bold adds one grade unless already at heavy. {mipro-medium} with
     * bold gives 6, demibold.
     */
    public static int getGradeIndex(String[] names, boolean isBold) {
        int idx = getMatchedNameIndex(names, GRADE_NAME_ARRAY, true);
        int retIdx = idx >= 0 ? idx : 4;
        if (isBold && retIdx < GRADE_NAME_ARRAY.length - 1) {
            retIdx += 1;
        }
        return retIdx;
    }

    /**
     * A null or empty array never matches.
     */
    public static boolean isNameOf(String[] names, String... familyNames) {
        if (names != null && names.length > 0) {
            for (String name : names) {
                if (isNameOf(name, familyNames)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isNameOf(String name, String... familyNames) {
        for (String familyName : familyNames) {
            // A match needs the prefix and no dot anywhere in the name, so mipro-medium.ttf is
            // rejected.
            if (name.startsWith(familyName) && name.indexOf('.') == -1) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVersionMatched(String name, int version) {
        // Only the text after the last underscore is compared: font_12 matches version 12, while
        // font_v12 and font do not.
        int idx = name.lastIndexOf(VERSION_SEPERATOR);
        if (idx >= 0) {
            String strVer = name.substring(idx + 1);
            return TextUtils.isDigitsOnly(strVer) && Integer.parseInt(strVer) == version;
        }
        return false;
    }

    /**
     * Everything after the last underscore is treated as the version and replaced: mipro_2 with
     * version 3 gives mipro_3, mipro gives mipro_3, and my_font gives my_3.
     */
    public static String setVersion(String name, int version) {
        String oriName = name;
        int idx = oriName.lastIndexOf(VERSION_SEPERATOR);
        if (idx >= 0) {
            oriName = oriName.substring(0, idx);
        }
        return oriName + VERSION_SEPERATOR + version;
    }

    /**
     * Removes a leading prefix and the trailing version suffix: theme-mipro_2 with prefix theme-
     * gives mipro.
     */
    public static String getOriName(String name, String prefix) {
        int end = name.lastIndexOf(VERSION_SEPERATOR);
        end = end == -1 ? name.length() : end;
        int start = name.startsWith(prefix) ? prefix.length() : 0;
        return name.substring(start, end);
    }
}
