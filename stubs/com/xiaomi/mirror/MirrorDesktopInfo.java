package com.xiaomi.mirror;

import android.os.Bundle;

/** Stand-in for the mirror service's desktop description (not served): reads its values from a bundle. */
public class MirrorDesktopInfo {
    private final Bundle mBundle;

    public MirrorDesktopInfo(Bundle bundle) {
        mBundle = bundle;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public boolean isShow() {
        return mBundle.getBoolean("desktop_show");
    }

    public int getDesktopOrientation() {
        return mBundle.getInt("desktop_orientation");
    }

    public int getDesktopSeat() {
        return mBundle.getInt("desktop_seat");
    }

    public int getDesktopWidth() {
        return mBundle.getInt("desktop_width");
    }

    @Override
    public String toString() {
        return "MirrorDesktopInfo" + mBundle;
    }
}
