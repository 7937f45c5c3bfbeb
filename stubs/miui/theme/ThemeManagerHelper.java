package miui.theme;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the OS theme helper: themes are off when the theme manager app is not installed. */
public final class ThemeManagerHelper {
    private static final String THEME_MANAGER_PACKAGE = "com.android.thememanager";

    private ThemeManagerHelper() {
    }

    public static boolean needDisableTheme(Context context) {
        try {
            context.getPackageManager().getPackageInfo(THEME_MANAGER_PACKAGE, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
