package miui.util.font;

import android.graphics.Typeface;

/** Stand-in for the host framework's font manager: loads a font family and replaces typefaces with it. */
public interface IFontManager {
    void loadFont();

    void clearFont();

    Typeface getBaseFont(int style);

    boolean isFontMatched(Typeface font);

    Typeface getReplacedFont(Typeface font, int weight, int style, float size);
}
