package miui.util.font;

import android.content.res.Resources;

/**
 * Stand-in for the OS font-scale rules: for each weight index, the range of weight indices that
 * the user's font-weight scale moves through, by text size grade (small text scales heavier,
 * large text lighter).
 */
public final class FontScaleRules {
    public static final int GRADE_SMALL = 0;
    public static final int GRADE_NORMAL = 1;
    public static final int GRADE_LARGE = 2;

    private static final float SMALL_MAX_SP = 12f;
    private static final float LARGE_MIN_SP = 24f;
    private static final int WEIGHT_COUNT = 10;

    public static final int[][] SMALL_RULES = rules(0, 2);
    /** Each weight from one index lighter to one heavier. */
    public static final int[][] NORAML_RULES = rules(-1, 1);
    public static final int[][] LARGE_RULES = rules(-2, 0);

    private FontScaleRules() {
    }

    private static int[][] rules(int from, int to) {
        int[][] rules = new int[WEIGHT_COUNT][];
        for (int i = 0; i < WEIGHT_COUNT; i++) {
            rules[i] = new int[] {Math.max(0, i + from), Math.min(WEIGHT_COUNT - 1, i + to)};
        }
        return rules;
    }

    /** The size grade of {@code textSize} (in pixels): small, normal or large. */
    public static int getSizeGrade(float textSize) {
        float sp = textSize / Resources.getSystem().getDisplayMetrics().scaledDensity;
        if (sp <= SMALL_MAX_SP) {
            return GRADE_SMALL;
        }
        return sp >= LARGE_MIN_SP ? GRADE_LARGE : GRADE_NORMAL;
    }

    public static int[][] getRules(float textSize) {
        switch (getSizeGrade(textSize)) {
            case GRADE_SMALL:
                return SMALL_RULES;
            case GRADE_LARGE:
                return LARGE_RULES;
            default:
                return NORAML_RULES;
        }
    }
}
