package miui.content.res;

import android.content.res.MiuiResources;

/** Stand-in for the theme engine's per-package resources: no theme is applied, so nothing is merged. */
public class ThemeResourcesPackage {

    public static ThemeResourcesPackage getThemeResources(MiuiResources resources, String packageName) {
        return new ThemeResourcesPackage();
    }

    /** Adds the theme's overrides for the package; with no theme there are none. */
    public void mergeThemeValues(String packageName, ThemeValues values) {
    }
}
