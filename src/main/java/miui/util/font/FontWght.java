/*
 * Maps a requested text weight to a concrete variable-font weight. A weight first becomes a level
 * index 0..9, the first entry of an ascending table that it does not exceed. getScaleWght then
 * takes a per-level range from FontScaleRules for the text size and interpolates within it by
 * FontSettings.sFontScale. The source table is the theme's FONT_VAR_WEIGHT, MITYPE_WGHT, or the
 * night or normal table, chosen from FontSettings state.
 */
package miui.util.font;

import android.content.res.Configuration;

public class FontWght {

    public static final int WEIGHT_THIN = 100;
    public static final int DEFAULT_IDX = 4;
    public static final int WEIGHT_NORMAL = 350;
    public static final int WEIGHT_MEDIUM = 500;
    public static final int WEIGHT_EXTRA_LIGHT = 200;
    public static final int WEIGHT_LIGHT = 300;
    public static final int WEIGHT_REGULAR = 400;
    /**
     * These four are fixed at class load from newHyperFont; both variants keep WEIGHT_ARRAY
     * ascending, which the index search needs.
     */
    public static final int WEIGHT_DEMI_BOLD = FontSettings.newHyperFont() ? 700 : 550;
    public static final int WEIGHT_SEMI_BOLD = FontSettings.newHyperFont() ? 800 : 600;
    public static final int WEIGHT_BOLD = FontSettings.newHyperFont() ? 900 : 700;
    public static final int WEIGHT_HEAVY = FontSettings.newHyperFont() ? 950 : 900;
    public static final int WEIGHT_IDX_THIN = 0;
    public static final int WEIGHT_IDX_EXTRA_LIGHT = 1;
    public static final int WEIGHT_IDX_LIGHT = 2;
    public static final int WEIGHT_IDX_NORMAL = 3;
    public static final int WEIGHT_IDX_REGULAR = 4;
    public static final int WEIGHT_IDX_MEDIUM = 5;
    public static final int WEIGHT_IDX_DEMI_BOLD = 6;
    public static final int WEIGHT_IDX_SEMI_BOLD = 7;
    public static final int WEIGHT_IDX_BOLD = 8;
    public static final int WEIGHT_IDX_HEAVY = 9;

    public static int[] WEIGHT_ARRAY =
            new int[] {
                WEIGHT_THIN,
                WEIGHT_EXTRA_LIGHT,
                WEIGHT_LIGHT,
                WEIGHT_NORMAL,
                WEIGHT_REGULAR,
                WEIGHT_MEDIUM,
                WEIGHT_DEMI_BOLD,
                WEIGHT_SEMI_BOLD,
                WEIGHT_BOLD,
                WEIGHT_HEAVY
            };

    public static int[] MIUI_WGHT = new int[] {150,200,250,305,330,380,450,520,630,700};

    // Dark mode: MIUI_WGHT lowered per level
    private static int[] MIUI_WGHT_DARKMODE = new int[] {150 - 0, 200 - 25, 250 - 25, 305 - 20, 330 - 20, 380 - 20,450 - 20,520 - 20,630 - 30,700 - 50};

    private static int[] MITYPE_WGHT = new int[] { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 };

    private FontWght() {}

    /**
     * Returns the first index whose entry is >= weight, so 450 maps to index 5 (500); anything at
     * or above WEIGHT_HEAVY maps to the last level.
     */
    public static int getWeightIdx(int weight) {
        if (weight >= WEIGHT_HEAVY) return WEIGHT_ARRAY.length - 1;
        int idx = -1;
        for (int i = 0; i < WEIGHT_ARRAY.length; i++) {
            if (weight <= WEIGHT_ARRAY[i]) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    public static int getWeightIdx(int weight, boolean isBold, FontType type) {
        int[] wghtArray = type == FontType.MITYPE || type == FontType.MITYPE_MONO ? MITYPE_WGHT : WEIGHT_ARRAY;

        // The WEIGHT_HEAVY cut-off also applies to MITYPE_WGHT, so a weight such as 150 finds no
        // entry there and returns -1, which getScaleWght treats as DEFAULT_IDX.
        if (weight >= WEIGHT_HEAVY) return wghtArray.length - 1;
        int idx = -1;
        for (int i = 0; i < wghtArray.length; i++) {
            if (weight <= wghtArray[i]) {
                idx = i;
                break;
            }
        }
        // Bold moves one level heavier, so 450 gives 6 instead of 5, but never past the last level
        // and never from -1.
        if (isBold && idx >= 0 && idx < wghtArray.length - 1) return idx + 1;
        return idx;
    }

    public static int getScaleWght(int weightIdx, float textSize, FontType type) {
        int[][] rules = FontScaleRules.getRules(textSize);
        // A negative index from a failed lookup uses DEFAULT_IDX with FontScaleRules.NORAML_RULES,
        // whatever the text size.
        return weightIdx >= 0
                ? getWghtInRange(weightIdx, rules[weightIdx], type)
                : getWghtInRange(DEFAULT_IDX, FontScaleRules.NORAML_RULES[DEFAULT_IDX], type);
    }

    private static int getWghtInRange(int weightIdx, int[] range, FontType type) {
        int startWght = getWght(range[0], type);
        int midWght = getWght(weightIdx, type);
        int endWght = getWght(range[1], type);
        int curWght = midWght;
        // Linear interpolation around 50. With range {3, 5} on MIUI_WGHT (305, 380) and level 4
        // (330), a scale of 25 gives 0.5*305+0.5*330 = 317 after truncation, 75 gives 355, and 50
        // keeps 330.
        if (FontSettings.sFontScale < 50) {
            float rate = FontSettings.sFontScale / (float) 50;
            curWght = (int) ((1 - rate) * startWght + midWght * rate);
        } else if (FontSettings.sFontScale > 50) {
            float rate = (FontSettings.sFontScale - 50) / (float) 50;
            curWght = (int) ((1 - rate) * midWght + endWght * rate);
        }
        return curWght;
    }

    private static int getWght(int weightIdx, FontType type) {
        int[] wghts = getWghtArray(type);
        // Out-of-range indices fall back to DEFAULT_IDX, which is valid in every table.
        if (weightIdx < 0 || weightIdx >= wghts.length) return getWght(DEFAULT_IDX, type);
        return wghts[weightIdx];
    }

    private static int[] getWghtArray(FontType type) {
        // A theme variable font with a full weight set overrides the type; otherwise MITYPE types
        // use their own table, and other types use the night or normal table according to sUiMode.
        if (FontSettings.isUsingThemeVF() && FontSettings.checkFontVarWeight())
            return FontSettings.FONT_VAR_WEIGHT;
        if (type == FontType.MITYPE || type == FontType.MITYPE_MONO) return MITYPE_WGHT;

        return FontSettings.sUiMode == Configuration.UI_MODE_NIGHT_YES ? MIUI_WGHT_DARKMODE : MIUI_WGHT ;
    }
}
