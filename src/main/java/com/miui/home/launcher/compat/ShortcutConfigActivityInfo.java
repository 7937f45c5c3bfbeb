/*
 * Extends ItemInfo with accessors for a shortcut configuration activity. In the code here, the
 * static factory, getLabel, getFullResIcon and getComponent all return null, and
 * startConfigActivity does nothing. Callers must therefore tolerate null results.
 */
package com.miui.home.launcher.compat;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.model.api.ItemInfo;
import com.miui.launcher.common.PinItemRequestCompat;

public class ShortcutConfigActivityInfo extends ItemInfo {
    public static ShortcutInfo tryCreateShortcutInfoFromPinItemRequest(PinItemRequestCompat requestCompat) {
        return null;
    }

    @Override
    public CharSequence getLabel() {
        return null;
    }

    public Drawable getFullResIcon() {
        return null;
    }

    public void startConfigActivity(BaseLauncher launcher, int requestCode) {

    }

    public ComponentName getComponent() {
        return null;
    }
}
