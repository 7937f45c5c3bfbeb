package com.miui.home.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.miui.home.model.api.ItemInfo;

/**
 * An activity that creates shortcuts (ACTION_CREATE_SHORTCUT), as the widget picker lists it.
 */
public abstract class ShortcutProviderInfo extends ItemInfo {
    private final ComponentName mComponentName;

    public ShortcutProviderInfo(ComponentName componentName) {
        mComponentName = componentName;
        itemType = 1;
    }

    public ComponentName getComponentName() {
        return mComponentName;
    }

    public String getPackageName() {
        return mComponentName.getPackageName();
    }

    public abstract Drawable getIcon();

    @Override
    public abstract CharSequence getLabel();

    /** Opens the provider's activity to configure a new shortcut; false when it can't start. */
    public boolean startConfigActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(mComponentName);
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
