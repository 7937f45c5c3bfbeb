/*
 * Resolves launcher icons for activities and offers icon stroke helpers backed by IconCustomizer.
 * getActivityIcon tries sources in order. First comes the Maml icon, skipped on lite or middle
 * devices unless the package is listed. Before T, it then tries a customized icon for the
 * activity, then one for the package when it has a single activity. Last comes the activity's own
 * icon. Adaptive results are wrapped in LayerAdaptiveIconDrawable, with a badge for other user
 * profiles. Static state records whether the stroke call succeeded and caches the stroke mask path
 * until onDestroy clears it.
 */
package com.miui.home.icon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;
import android.util.Log;
import android.util.Pair;

import androidx.core.graphics.PathParser;

import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.drawable.LayerAdaptiveIconDrawable;
import com.miui.home.common.drawable.LayerAdaptiveIconDrawableUtils;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.BigIconUtils;
import com.miui.home.icon.utils.MarketIconUtils;
import com.miui.home.library.compat.LauncherActivityInfoCompat;
import com.miui.home.library.compat.LauncherAppsCompat;
import com.miui.launcher.utils.MamlUtils;
import com.miui.launcher.utils.ReflectUtils;
import com.miui.launcher.utils.SdkVersion;

import java.util.Arrays;
import java.util.List;

import miui.content.res.IconCustomizer;

public class IconProvider {

    private final Context mContext;
    private final LauncherAppsCompat mLauncherApps;
    /**
     * Packages still allowed Maml icons on lite or middle devices, read once from resources into a
     * fixed-size list.
     */
    private List<String> mLiteFancyIconList;

    public static IconProvider newInstance(Context context) {
        return new IconProvider(context);
    }

    public IconProvider(Context context) {
        mContext = context;
        mLauncherApps = LauncherAppsCompat.getInstance(mContext);
        mLiteFancyIconList = Arrays.asList(mContext.getResources().getStringArray(R.array.miui_lite_fancy_icon_app));
    }

    public Drawable getActivityIcon(LauncherActivityInfo activityInfo) {
        Drawable drawable = null;
        // A null activity or component skips every lookup and returns null.
        if (activityInfo != null && activityInfo.getComponentName() != null) {
            String packageName = activityInfo.getComponentName().getPackageName();
            String clsName = activityInfo.getComponentName().getClassName();
            try {
                if (DeviceConfigs.isMiuiLiteOrMiddleVersion() && !mLiteFancyIconList.contains(packageName)) {
                    drawable = null; // no maml icon on lite or middle devices unless listed
                } else {
                    drawable = MamlUtils.getIconDrawable(mContext, packageName, clsName, 3600000L, activityInfo.getUser());
                }
                // On T and newer the customizer lookups are skipped, so the Maml icon or the
                // activity's own icon is used.
                if (!AndroidVersionUtils.ATLEAST_T) {
                    if (drawable == null) {
                        drawable = getCustomizedIcon(mContext, packageName, clsName, LauncherActivityInfoCompat.getIconResource(activityInfo), activityInfo.getApplicationInfo(), false);
                    }
                    // This second lookup passes a null activity name and isDefaultIcon true. For
                    // example, a package with exactly one launchable activity for this user gets
                    // its package-level customized icon, while packages with two or more skip it.
                    if (drawable == null && mLauncherApps.getActivityList(packageName, activityInfo.getUser()).size() == 1) {
                        drawable = getCustomizedIcon(mContext, packageName, null, LauncherActivityInfoCompat.getIconResource(activityInfo), activityInfo.getApplicationInfo(), true);
                    }
                }
                if (drawable == null) {
                    // A density of 0 asks for the default density.
                    drawable = activityInfo.getIcon(0);
                }

                if (LayerAdaptiveIconDrawableUtils.isSupport() && drawable instanceof AdaptiveIconDrawable) {
                    Drawable badgeDrawable = null;
                    // A badge is fetched only when the activity belongs to another user than this
                    // process. The current user's icons get a null badge.
                    if (!Process.myUserHandle().equals(activityInfo.getUser())) {
                        badgeDrawable = LayerAdaptiveIconDrawableUtils.getBadgeDrawable(mContext, activityInfo.getUser());
                    }
                    drawable = getLayerAdaptiveDrawable(activityInfo, (AdaptiveIconDrawable) drawable, badgeDrawable);
                }
            } catch (Exception e) {
                Log.d("IconProvider", "getActivityIcon: Fail! " + e);
            }
        }
        // Runs after the try block, so registration applies to whichever drawable survived.
        if (drawable != null && MarketIconUtils.isCustomizeIcon(drawable)) {
            MarketIconUtils.registerCustomizeIcon(drawable);
        }
        return drawable;
    }

    private Drawable getLayerAdaptiveDrawable(LauncherActivityInfo activityInfo, AdaptiveIconDrawable iconDrawable, Drawable badgeDrawable) {
        // With a monochrome layer, the icon is rebuilt as that layer tinted black over a solid
        // MonochromeUtils color. Otherwise the original adaptive icon is wrapped as is.
        Drawable monochrome = MonochromeUtils.getMonochrome(iconDrawable);
        if (monochrome == null) {
            return new LayerAdaptiveIconDrawable(iconDrawable, badgeDrawable, activityInfo.getComponentName());
        }
        Drawable background = new ColorDrawable(MonochromeUtils.getColor());
        // mutate keeps the tint from reaching other drawables that share the same constant state.
        Drawable foreground = monochrome.mutate();
        foreground.setTint(Color.BLACK);
        return new LayerAdaptiveIconDrawable(background, foreground, badgeDrawable, activityInfo.getComponentName());
    }

    public Drawable getDefaultActivityIcon(UserHandle user) {
        // Oreo and later read the drawable resource, and earlier releases read the mipmap one.
        int resource = SdkVersion.ATLEAST_OREO ? android.R.drawable.sym_def_app_icon
                : android.R.mipmap.sym_def_app_icon;
        return Resources.getSystem().getDrawable(resource);
    }

    public Drawable getRawIcon(String path) {
        return IconCustomizer.getRawIconDrawable(path);
    }

    private static Drawable getCustomizedIcon(Context context, String componentName, String activityName, int iconRes, ApplicationInfo applicationInfo, boolean isDefaultIcon) {
        // Reflectively calls the six-argument IconCustomizer.getIcon. When that yields null, it
        // falls back to getCustomizedIcon without an icon resource.
        Drawable result = (Drawable) ReflectUtils.invokeObject(IconCustomizer.class, null, "getIcon", Drawable.class,
                new Class[]{Context.class, String.class, String.class, int.class, ApplicationInfo.class, boolean.class},
                context, componentName, activityName, iconRes, applicationInfo, isDefaultIcon);
        return result == null ? IconCustomizer.getCustomizedIcon(context, componentName, activityName, null) : result;
    }

    public Pair<Drawable, Integer> getBigIconDrawable(String packageName, String className, UserHandle user,
                                                      int bigIconWidth, int bigIconHeight, String splitScreenPackage) {
        return BigIconUtils.getDisplayBigIconDrawable(packageName, className, user, bigIconWidth, bigIconHeight, splitScreenPackage, mContext);
    }

    /**
     * Set only by setIconStroke: true once the framework call succeeded, false after it threw.
     */
    private static boolean sRemoveIconStroke;

    public static boolean shouldRemoveIconStroke() {
        return sRemoveIconStroke;
    }

    public static boolean isThemeManagerSupportControlIconStroke() {
        boolean isIconStrokeSupported = true;
        try {
            Class<?> iconCustomizerCls = Class.forName("miui.content.res.IconCustomizer");
            // Support means setIsIconStroke(boolean) is found reflectively. A null lookup, a
            // missing class or any exception counts as unsupported.
            isIconStrokeSupported = ReflectUtils.getMethod(iconCustomizerCls, "setIsIconStroke", ReflectUtils.getMethodSignature(boolean.class), new Class[]{boolean.class}) != null;
        } catch (Exception e) {
            MiuiHomeLog.logE("IconProvider", "Framework is not support disable iconStroke \n" + e);
            isIconStrokeSupported = false;
        }
        return isIconStrokeSupported;
    }

    public static void setIconStroke(boolean iconStroke) {
        try {
            ReflectUtils.callStaticMethod("miui.content.res.IconCustomizer", void.class, "setIsIconStroke", new Class[]{boolean.class}, iconStroke);
            // Records that the call succeeded, whatever iconStroke value was passed. For example,
            // setIconStroke(false) that succeeds still sets true.
            sRemoveIconStroke = true;
        } catch (Exception e) {
            MiuiHomeLog.logE("IconProvider", "setIconStrokeDisable failed" + e);
            sRemoveIconStroke = false;
        }
    }

    /**
     * volatile so a parsed path is visible to other threads. Concurrent first calls may each
     * parse, and the last write wins.
     */
    private static volatile Path sIconStrokePath;
    public static Path getIconStrokeMaskPath() {
        if (sIconStrokePath != null) {
            return sIconStrokePath;
        }
        String iconValue = null;
        try {
            iconValue = ReflectUtils.callStaticMethod("miui.content.res.IconCustomizer", String.class, "getConfigIconMaskValue", null);
        } catch (Exception e) {
            MiuiHomeLog.logE("IconProvider", "getIconStrokePath failed" + e);
        }
        // A null config leaves the cache empty, so the next call tries again.
        if (iconValue == null) {
            return null;
        }
        // The config value is parsed as SVG path data and cached for later calls.
        Path result = PathParser.createPathFromPathData(iconValue);
        sIconStrokePath = result;
        return sIconStrokePath;
    }

    public static void onDestroy() {
        // The next getIconStrokeMaskPath call reads the config again.
        sIconStrokePath = null;
    }
}
