package android.view.animation;

import android.content.Context;

import miui.util.MiuiMultiDisplayTypeInfo;

/** Stand-in for the OS device-form helper of the animation scale code. */
class DeviceHelper {

    static boolean isFoldDevice() {
        return MiuiMultiDisplayTypeInfo.isFoldDevice();
    }

    /** A large screen: at least 600dp on its shortest side. */
    static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
