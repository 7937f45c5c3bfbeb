package miuix.internal.util;

import android.content.Context;
import android.util.TypedValue;

/** Stand-in for the miuix internal utilities (not served): reads values of theme attributes. */
public class AttributeResolver {
    /** The integer value of the theme attribute, or def when the theme has none. */
    public static int resolveInt(Context context, int attr, int def) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT) {
            return value.data;
        }
        return def;
    }
}
