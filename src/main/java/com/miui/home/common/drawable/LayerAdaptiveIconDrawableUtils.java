/*
 * Icon helpers: a platform check for Android O or later, and building the user badge for a
 * profile.
 */
package com.miui.home.common.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.AndroidVersionUtils;

public class LayerAdaptiveIconDrawableUtils {
    public static boolean isSupport() {
        return AndroidVersionUtils.ATLEAST_OREO;
    }

    public static Drawable getBadgeDrawable(Context context, UserHandle userHandle) {
        Resources resources = context.getResources();
        // Starts from a blank, fully transparent icon-sized bitmap, so the badged result holds
        // only what the package manager draws for userHandle.
        Bitmap bitmap = Bitmap.createBitmap(
                DeviceConfigs.getIconWidth(),
                DeviceConfigs.getIconHeight(),
                Bitmap.Config.ARGB_8888);
        BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
        return context.getPackageManager().getUserBadgedIcon(drawable, userHandle);
    }
}
