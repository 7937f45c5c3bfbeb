package com.miui.home.launcher.widget;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.ShortcutProviderInfo;

/**
 * A shortcut provider known only by its activity's component: icon and label are read from the
 * package manager, and are null while that activity is not installed.
 */
public class ActivityShortcutProviderInfo extends ShortcutProviderInfo {

    public ActivityShortcutProviderInfo(ComponentName componentName) {
        super(componentName);
    }

    private ActivityInfo getActivityInfo() {
        try {
            return Application.getInstance().getPackageManager().getActivityInfo(getComponentName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public Drawable getIcon() {
        ActivityInfo info = getActivityInfo();
        return info == null ? null : info.loadIcon(Application.getInstance().getPackageManager());
    }

    @Override
    public CharSequence getLabel() {
        ActivityInfo info = getActivityInfo();
        return info == null ? null : info.loadLabel(Application.getInstance().getPackageManager());
    }
}
