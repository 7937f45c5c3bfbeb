/*
 * Resolves the launcher icon for an activity by trying a chain of sources in order: a MAML icon,
 * then a themed customized icon (only when Utilities.ATLEAST_T is false), then the system icon
 * from LauncherActivityInfo. When layered adaptive icons are supported, an adaptive result is
 * rewrapped in a LayerAdaptiveIconDrawable, with a profile badge and a monochrome variant where
 * they apply. Icons that MarketCustomizeIconManager recognises are registered before being
 * returned. The remaining public methods delegate to IconCustomizer, BigIconUtils or the system
 * resources, using the context given at construction.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.DrawableRes;

import com.miui.home.R;
import com.miui.home.common.utils.BigIconUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.icon.MonochromeUtils;
import com.miui.home.launcher.graphics.drawable.LayerAdaptiveIconDrawable;
import com.miui.home.launcher.graphics.drawable.LayerAdaptiveIconDrawableUtils;
import com.miui.home.launcher.operationicon.MarketCustomizeIconManager;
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
    private List<String> mLiteFancyIconList;

    public static IconProvider newInstance(Context context) {
        return new IconProvider(context);
    }

    public IconProvider(Context context) {
        mContext = context;
        mLauncherApps = LauncherAppsCompat.getInstance(context);
        // The allow-list is read from resources once, at construction; getActivityIcon consults it
        // on every call to decide whether lite or middle devices still get MAML icons.
        mLiteFancyIconList = Arrays.asList(mContext.getResources().getStringArray(
                R.array.miui_lite_fancy_icon_app));
    }

    public Drawable getActivityIcon(LauncherActivityInfo launcherActivityInfo) {
        Drawable iconDrawable = null;
        if (launcherActivityInfo == null || launcherActivityInfo.getComponentName() == null) {
            return null;
        }
        String packageName = launcherActivityInfo.getComponentName().getPackageName();
        String className = launcherActivityInfo.getComponentName().getClassName();
        try {
            // The MAML lookup is skipped only on lite or middle devices for packages missing from
            // the list; every other device tries it first.
            if (!DeviceConfig.isMiuiLiteOrMiddleVersion() || mLiteFancyIconList.contains(packageName)) {
                iconDrawable = MamlUtils.getIconDrawable(mContext, packageName, className,
                        1000 * 60 * 60, launcherActivityInfo.getUser());
            }
            if (!Utilities.ATLEAST_T) {
                if (iconDrawable == null) {
                    iconDrawable = getCustomizedIcon(mContext, packageName, className,
                            LauncherActivityInfoCompat.getIconResource(launcherActivityInfo),
                            launcherActivityInfo.getApplicationInfo(), false);
                }
                // This falls back to a package-wide themed icon (null class name, isSingleApp
                // true) only when the package has exactly one launchable activity for this user.
                // For example, a package with two launcher activities skips this step and goes
                // straight to the system icon.
                if (iconDrawable == null
                        && mLauncherApps.getActivityList(packageName,
                        launcherActivityInfo.getUser()).size() == 1) {
                    iconDrawable = getCustomizedIcon(mContext, packageName, null,
                            LauncherActivityInfoCompat.getIconResource(launcherActivityInfo),
                            launcherActivityInfo.getApplicationInfo(), true);
                }
            }
            if (iconDrawable == null) {
                // A density of 0 asks LauncherActivityInfo for the icon at the default density.
                iconDrawable = launcherActivityInfo.getIcon(0);
            }
            if (LayerAdaptiveIconDrawableUtils.isSupport()
                    && iconDrawable instanceof AdaptiveIconDrawable) {
                AdaptiveIconDrawable adaptiveDrawable = (AdaptiveIconDrawable) iconDrawable;
                Drawable badgeDrawable = null;
                // The badge is attached only when the activity belongs to a user other than the
                // one this process runs as, such as a managed profile.
                if (!Process.myUserHandle().equals(launcherActivityInfo.getUser())) {
                    badgeDrawable = LayerAdaptiveIconDrawableUtils.getBadgeDrawable(mContext,
                            launcherActivityInfo.getUser());
                }
                iconDrawable = getLayerAdaptiveDrawable(launcherActivityInfo, adaptiveDrawable,
                        badgeDrawable);
            }
        } catch (Exception e) {
            // Any exception thrown along the chain ends the lookup, and iconDrawable keeps
            // whatever was assigned before the failure, possibly null; registration and the return
            // below still run.
            Log.d("IconProvider", "getActivityIcon: Fail! " + e);
        }
        if (iconDrawable != null && MarketCustomizeIconManager.isCustomizeIcon(iconDrawable)) {
            MarketCustomizeIconManager.registerCustomizeIcon(iconDrawable);
        }
        return iconDrawable;
    }

    private Drawable getLayerAdaptiveDrawable(LauncherActivityInfo launcherActivityInfo,
                                              AdaptiveIconDrawable iconDrawable, Drawable badgeDrawable) {
        LayerAdaptiveIconDrawable layerAdaptiveIconDrawable = null;
        // Without a monochrome layer the adaptive icon is wrapped as it is. With one, the icon is
        // rebuilt from a solid background in MonochromeUtils.getColor() and the monochrome layer
        // tinted black.
        Drawable monochrome = MonochromeUtils.getMonochrome(iconDrawable);
        if (monochrome == null) {
            layerAdaptiveIconDrawable = new LayerAdaptiveIconDrawable(iconDrawable,
                    badgeDrawable,
                    launcherActivityInfo.getComponentName());
        } else {
            // mutate() gives this drawable its own state, so the black tint does not leak into
            // other drawables that share the same constant state.
            Drawable adaptiveForegroundDrawable = monochrome.mutate();
            ColorDrawable adaptiveMonochromeBgDrawable = new ColorDrawable(MonochromeUtils.getColor());
            adaptiveForegroundDrawable.setTint(Color.BLACK);
            layerAdaptiveIconDrawable = new LayerAdaptiveIconDrawable(adaptiveMonochromeBgDrawable,
                    adaptiveForegroundDrawable,
                    badgeDrawable, launcherActivityInfo.getComponentName());
        }
        return layerAdaptiveIconDrawable;
    }

    public Drawable getDefaultActivityIcon(UserHandle user) {
        // Below Oreo the default app icon is taken from the mipmap resource instead of the
        // drawable one.
        int defaultIcon = SdkVersion.ATLEAST_OREO ?
                android.R.drawable.sym_def_app_icon : android.R.mipmap.sym_def_app_icon;
        return Resources.getSystem().getDrawable(defaultIcon);
    }

    public Drawable getRawIcon(String app) {
        return IconCustomizer.getRawIconDrawable(app);
    }

    private static Drawable getCustomizedIcon(Context context, String packageName,
                                              String className, @DrawableRes int iconId,
                                              ApplicationInfo appInfo, boolean isSingleApp) {
        // The six-argument IconCustomizer.getIcon is invoked through reflection. If it yields
        // null, the lookup retries IconCustomizer.getCustomizedIcon with the same package and
        // class.
        final Drawable iconDrawable = (Drawable) ReflectUtils.invokeObject(IconCustomizer.class,
                null, "getIcon", Drawable.class,
                new Class[]{Context.class, String.class, String.class, int.class,
                        ApplicationInfo.class, boolean.class}, context, packageName, className, iconId,
                appInfo, isSingleApp);
        return (iconDrawable != null) ? iconDrawable
                : IconCustomizer.getCustomizedIcon(context, packageName, className, null);
    }

    public Pair<Drawable, Integer> getBigIconDrawable(String fp, String packageName, UserHandle user,
                                                      int targetWidth, int targetHeight, final String type) {
        // The context stored at construction is passed along so BigIconUtils can resolve the icon;
        // the returned pair comes straight from that call.
        return BigIconUtils.getDisplayBigIconDrawable(fp, packageName, user, targetWidth, targetHeight, type,
                mContext);
    }

}
