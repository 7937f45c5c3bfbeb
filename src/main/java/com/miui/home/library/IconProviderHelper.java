/*
 * Resolves an icon for a launcher activity by trying several sources in order and returning the
 * first non-null one. It first asks MamlUtils for the component and user. Next it tries a
 * customized icon for the exact component, then a package-level customized icon when the package
 * has exactly one launcher activity for that user. Last, it falls back to the activity's own icon.
 */
package com.miui.home.library;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;

import com.miui.home.library.compat.LauncherAppsCompat;
import com.miui.launcher.utils.MamlUtils;

import miui.content.res.IconCustomizer;

public class IconProviderHelper {

    private final LauncherAppsCompat mLauncherApps;
    private final Context mContext;

    public static IconProviderHelper newInstance(Context context) {
        return new IconProviderHelper(context);
    }

    public IconProviderHelper(Context context) {
        // Keeps the application context rather than the caller's context, so the helper does not
        // hold on to a short-lived context such as an Activity.
        mContext = context.getApplicationContext();
        mLauncherApps = LauncherAppsCompat.getInstance(context);
    }

    public Drawable getActivityIcon(LauncherActivityInfo activityInfo) {
        // A missing info or component name yields null rather than an exception.
        if (activityInfo == null || activityInfo.getComponentName() == null) return null;
        String pkgName = activityInfo.getComponentName().getPackageName();
        String className = activityInfo.getComponentName().getClassName();
        Drawable dr = MamlUtils.getIconDrawable(mContext, pkgName, className, 3600000L, activityInfo.getUser());
        if (dr == null) {
            dr = IconCustomizer.getCustomizedIcon(mContext, pkgName, className, null);
        }
        // The package-level fallback is used only when the user has exactly one launcher activity
        // for the package; with two or more activities this step is skipped and the activity's own
        // icon is used instead.
        if (dr == null
                && mLauncherApps.getActivityList(pkgName, activityInfo.getUser()).size() == 1) {
            dr = IconCustomizer.getCustomizedIcon(mContext, pkgName, null, null);
        }
        if (dr == null) {
            dr = activityInfo.getIcon(0);
        }
        return dr;
    }
}
