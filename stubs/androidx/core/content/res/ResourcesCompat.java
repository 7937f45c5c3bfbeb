package androidx.core.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/** Stand-in for the androidx ResourcesCompat (not served): hands on to the platform calls. */
public final class ResourcesCompat {
    private ResourcesCompat() {
    }

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }

    public static float getFloat(Resources res, int id) {
        return res.getFloat(id);
    }
}
