/*
 * Creates or fetches variable-font typefaces for a FontType, using FontWght to turn a grade or
 * weight plus a text size into a scaled wght value. Both getVarFont overloads check the given
 * FontCache first. Only when it misses and createIfFontNull is set do they create a face through
 * TypefaceHelper, tag it with the names and style bits, and cache it under the size grade. The
 * names-based overload derives the grade from the names, while the weight-based one takes an
 * explicit weight and raises it for bold. Two small helpers scale a text size down by
 * scaledDensity and format part of the current stack.
 */
package miui.util.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Arrays;

import miui.util.TypefaceHelper;
import miui.util.TypefaceUtils;

class VFUtils {
    private static final String TAG = "VFUtils";

    private VFUtils() {
    }

    public static Typeface getVarFont(FontType type, float textSize, String[] names, FontCache fontCache, boolean bold, boolean italic, boolean createIfFontNull) {
        Typeface typeface;
        int gradeIndex = FontNameUtil.getGradeIndex(names, bold);
        int wght = FontWght.getScaleWght(gradeIndex, textSize, type);
        // A null cache disables both lookup and storing, so each call with createIfFontNull
        // creates a new face.
        if (fontCache != null) {
            typeface = fontCache.getCachedFont(names, wght, bold, italic);
        } else {
            typeface = null;
        }
        if (typeface == null && createIfFontNull) {
            typeface = TypefaceHelper.createVarFont(type, wght, italic);
            if (typeface != null) {
                FontNameUtil.setFontNames(typeface, names);
                // Style bits are 1 for bold and 2 for italic, so bold italic gives 3.
                int style = (bold ? 1 : 0) | (italic ? 2 : 0);
                typeface.setStyle(style);
                if (fontCache != null) {
                    fontCache.cacheFont(names, typeface, wght, FontScaleRules.getSizeGrade(textSize), bold, italic);
                }
            }
        }
        return typeface;
    }

    public static Typeface getVarFont(FontType type, float textSize, String[] names, FontCache fontCache, int weight, boolean bold, boolean italic, boolean createIfFontNull) {
        Typeface typeface;
        int weightIdx = FontWght.getWeightIdx(weight, bold, type);
        int wght = FontWght.getScaleWght(weightIdx, textSize, type);
        int style = italic ? 2 : 0;
        boolean weightStyle = FontNameUtil.isNameOf(names, "weight-style");
        // Names marked weight-style use the requested weight directly as wght, drop the bold flag,
        // and keep the created face's own style bits.
        if (weightStyle) {
            wght = weight;
            bold = false;
        } else if (bold) {
            style |= 1;
            // Bold raises the weight by 300, capped at 1000 once the weight reaches 700; for
            // example 400 becomes 700 and 700 becomes 1000. This raised weight is the cache key
            // and is also set on the face.
            weight = weight < 700 ? weight + 300 : 1000;
        }
        if (fontCache != null) {
            typeface = fontCache.getCachedFont(weight, bold, italic, wght);
        } else {
            typeface = null;
        }
        if (typeface == null && createIfFontNull) {
            typeface = TypefaceHelper.createVarFont(type, wght, bold, italic);
            if (typeface != null) {
                FontNameUtil.setFontNames(typeface, names);
                typeface.setWeight(weight);
                typeface.setStyle(weightStyle ? typeface.getStyle() | style : style);
                if (fontCache != null) {
                    fontCache.cacheFont(typeface, FontScaleRules.getSizeGrade(textSize), weight, bold, italic, wght);
                }
            }
        }
        return typeface;
    }

    public static float getScaleTextSize(float textSize) {
        Context context = TypefaceUtils.getContext();
        // Without a context the result is -1; otherwise, for example, 42 px at scaledDensity 2.625
        // gives 16.
        return context == null ? -1.0f : textSize / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static String getStackTrace(int size) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // Drops the first three frames and keeps up to size frames after them; for example size 5
        // keeps indices 3 to 7, clipped to the stack length.
        int toIndex = Math.min(elements.length, size + 3);
        return Arrays.toString(Arrays.asList(elements).subList(3, toIndex).toArray());
    }
}
