package miui.content.res;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the theme engine's override table: resource id to the value a theme sets. */
public class ThemeValues {
    public final Map<Integer, Integer> mIntegers = new HashMap<>();
}
