package miui.content.res;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * Stand-in for the theme engine's icon customiser: no theme engine here, so icons come back as
 * the package manager or the caller gives them.
 */
public class IconCustomizer {

    /** A theme's raw icon file; with no theme there is none. */
    public static BitmapDrawable getRawIconDrawable(String path) {
        return null;
    }

    /** The mask path a theme sets for icons; null with no theme. */
    public static String getConfigIconMaskValue() {
        return null;
    }

    public static int getCustomizedIconWidth() {
        return Resources.getSystem().getDimensionPixelSize(android.R.dimen.app_icon_size);
    }

    public static Drawable generateIconStyleDrawable(Drawable base, boolean cropOutside) {
        return base;
    }

    /** The given icon, or when none is given the activity's (or else the app's) own icon. */
    public static Drawable getCustomizedIcon(Context context, String packageName, String className,
            Drawable original) {
        if (original != null || packageName == null) {
            return original;
        }
        PackageManager pm = context.getPackageManager();
        try {
            if (!TextUtils.isEmpty(className)) {
                return pm.getActivityIcon(new ComponentName(packageName, className));
            }
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
