package miui.util.font;

import android.graphics.Typeface;

/** Stand-in for the host framework's font cache owner: tells whether a typeface came from its cache. */
public interface IFontCacheOwner {
    boolean isFontCached(Typeface typeface);
}
