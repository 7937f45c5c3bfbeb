package miui.util.font;

import android.graphics.Typeface;

/** Stand-in for the OS's default font manager: keeps the system default family and replaces nothing. */
public class DefaultFontManager implements IFontManager {
    private final Typeface[] mBaseFonts = new Typeface[4];

    @Override
    public void loadFont() {
        for (int style = 0; style < mBaseFonts.length; style++) {
            mBaseFonts[style] = Typeface.create(Typeface.DEFAULT, style);
        }
    }

    @Override
    public void clearFont() {
        for (int style = 0; style < mBaseFonts.length; style++) {
            mBaseFonts[style] = null;
        }
    }

    @Override
    public Typeface getBaseFont(int style) {
        Typeface font = mBaseFonts[style & 3];
        return font != null ? font : Typeface.create(Typeface.DEFAULT, style);
    }

    /** Whether the font is the default family in its own style. */
    @Override
    public boolean isFontMatched(Typeface font) {
        return font != null && font.equals(getBaseFont(font.getStyle()));
    }

    @Override
    public Typeface getReplacedFont(Typeface font, int weight, int style, float size) {
        return font;
    }
}
