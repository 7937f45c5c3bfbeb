/*
 * Reports wallpaper offset errors as MiSight events. The constructor fixes the device kind (fold,
 * tablet, flip or plain phone). checkWallpaperOffsetIsError decides whether an offset is wrong for
 * that kind. saveWallpaperOffsetInfo stores a window's latest layout flags, and
 * trackWallpaperOffsetError sends them only when its window name matches the last saved one. So
 * the save for a window must come before its track call.
 */
package android.window;

import android.os.Bundle;
import android.os.SystemProperties;

import com.miui.misight.MiEventStub;
import com.miui.misight.MiSightStub;

import miui.util.MiuiMultiDisplayTypeInfo;

public class MiSightHelperImpl implements MiSightHelperStub {
    private static final int MISIGHT_WALLPAPER_OFFSET_ERROR = 907409001;
    public Bundle mWallpaperOffsetInfo;
    boolean IS_FOLD;
    boolean IS_TABLET;
    boolean IS_FLIP;
    public MiSightHelperImpl() {
        mWallpaperOffsetInfo = new Bundle();
        // Read once per instance, so later property changes are not seen by this object.
        IS_FOLD = SystemProperties.getInt("persist.sys.muiltdisplay_type", 0) == 2;
        IS_TABLET = "tablet".equals(SystemProperties.get("ro.build.characteristics", ""));
        IS_FLIP = MiuiMultiDisplayTypeInfo.isFlipDevice();
    }
    /**
     * On a tablet in rotation 0 or 2, x == 0 with y != 0 is an error: (0, 120) gives true but (50,
     * 120) gives false. Rotation 1 or 3 mirrors this. Fold, flip and other tablet rotations always
     * return false.
     */
    public boolean checkWallpaperOffsetIsError(int displayRotation, int xOffset, int yOffset) {
        if (IS_FOLD || IS_TABLET || IS_FLIP) {
            if (IS_TABLET) {
                if (displayRotation == 0 || displayRotation == 2) {
                    return xOffset == 0 && yOffset != 0;
                }
                if (displayRotation == 1 || displayRotation == 3) {
                    return yOffset == 0 && xOffset != 0;
                }
            }
            return false;
        }
        // normal phone: any non-zero xOffset or yOffset is an error
        return xOffset != 0 || yOffset != 0;
    }
    public void saveWallpaperOffsetInfo(String windowName, boolean didFrameInsetsChange, boolean
            configChanged, boolean insetsChanged, boolean shouldSendRedrawForSync, boolean attachedFrameChanged) {
        // A new bundle replaces the old one, so only the most recently saved window is kept.
        Bundle bundle = new Bundle();
        bundle.putString("windowName", windowName);
        bundle.putBoolean("didFrameInsetsChange", didFrameInsetsChange);
        bundle.putBoolean("configChanged", configChanged);
        bundle.putBoolean("insetsChanged", insetsChanged);
        bundle.putBoolean("shouldSendRedrawForSync", shouldSendRedrawForSync);
        bundle.putBoolean("attachedFrameChanged", attachedFrameChanged);
        mWallpaperOffsetInfo = bundle;
    }

    public void trackWallpaperOffsetError(String windowName, int xOffset, int yOffset) {
        // Before any save the bundle holds no name, so nothing is sent. windowName must be
        // non-null because equals is called on it. Booleans missing from the bundle read as false.
        if(windowName.equals(mWallpaperOffsetInfo.getString("windowName"))) {
            MiEventStub event = MiEventStub.newInstance().init(MISIGHT_WALLPAPER_OFFSET_ERROR);
            event.addStr("windowName", windowName)
                    .addInt("xOffset", xOffset)
                    .addInt("yOffset", yOffset)
                    .addBool("didFrameInsetsChange", mWallpaperOffsetInfo.getBoolean("didFrameInsetsChange"))
                    .addBool("configChanged", mWallpaperOffsetInfo.getBoolean("configChanged"))
                    .addBool("insetsChanged", mWallpaperOffsetInfo.getBoolean("insetsChanged"))
                    .addBool("shouldSendRedrawForSync", mWallpaperOffsetInfo.getBoolean("shouldSendRedrawForSync"))
                    .addBool("attachedFrameChanged", mWallpaperOffsetInfo.getBoolean("attachedFrameChanged"));
            MiSightStub.get().sendEvent(event);
        }
    }

}
