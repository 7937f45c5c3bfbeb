/*
 * Wraps a PackageManager ActivityInfo as a shortcut provider. The component is built from the
 * package and activity name, and the icon and label are loaded through the stored PackageManager.
 */
package com.miui.home.launcher.compat;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.miui.home.launcher.ShortcutProviderInfo;

public class ShortcutProviderInfoCompatVL extends ShortcutProviderInfo {

    private ActivityInfo mActivityInfo;
    private PackageManager mPackageManager;

    public ShortcutProviderInfoCompatVL(ActivityInfo activityInfo, PackageManager packageManager) {
        super(new ComponentName(activityInfo.packageName, activityInfo.name));
        mActivityInfo = activityInfo;
        mPackageManager = packageManager;
    }

    @Override
    public Drawable getIcon() {
        // Loaded on each call; nothing is cached here.
        return mActivityInfo.loadIcon(mPackageManager);
    }

    @Override
    public CharSequence getLabel() {
        return mActivityInfo.loadLabel(mPackageManager);
    }
}
