/*
 * Overrides the window hooks in PhoneWindowStub. It keeps an extra window flag in sync with a
 * white navigation bar and zeroes the dim amount for certain intents. It also chooses the
 * navigation bar color from a component list, dark-mode state and the fold state, and re-applies
 * colors to every decor window. isBlackNavigationBar and updateNavigationBarColorByDockMode both
 * use modifyNavigationBarColorIfNeeded, so they follow the same dark-mode rule.
 */
package com.android.internal.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.hardware.devicestate.DeviceStateManagerGlobal;
import android.util.ArraySet;
import android.util.Slog;
import android.view.ForceDarkHelperStub;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.miui.base.annotations.MiuiStubHead;

import java.util.ArrayList;

import miui.util.MiuiMultiDisplayTypeInfo;

@MiuiStubHead(manifestName = "com.android.internal.policy.PhoneWindowStub$$")
public class PhoneWindowStubImpl extends PhoneWindowStub {
    public static final String TAG = "PhoneWindowStubImpl";

    /**
     * Only exactly Color.WHITE sets the 0x100000 extra flag, and any other color, even a
     * near-white one, clears it. The bit tests avoid calling addExtraFlags or clearExtraFlags when
     * the flag already matches.
     */
    @Override
    public void onNavigationBarColorChange(PhoneWindow w) {
        if (w.getNavigationBarColor() == Color.WHITE) {
            if ((w.getAttributes().extraFlags & 0x100000) == 0) {
                w.addExtraFlags(0x100000);
            }
        } else {
            if ((w.getAttributes().extraFlags & 0x100000) != 0) {
                w.clearExtraFlags(0x100000);
            }
        }
    }

    @Override
    float getDimAmount(Context context, TypedArray a) {
        // A dim amount of zero applies only to an Activity whose intent has MIUI flag bit 4 set.
        // Otherwise the value at index 0 of the TypedArray is read, and 0.5 is used when it is
        // missing.
        if (context instanceof Activity) {
            Intent i = ((Activity)context).getIntent();
            if (i != null && (i.getMiuiFlags() & 4) != 0) {
                return 0f;
            }
        }
        return a.getFloat(0, 0.5f);
    }

    @Override
    public boolean interceptMenuOnXLagerScreen(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Entries are compared with ComponentName.flattenToString, so each one takes the form
     * package/class.
     */
    private static final ArraySet<String> BLACK_NAVIGATIONBAR_COLOR = new ArraySet<>();
    static {
        BLACK_NAVIGATIONBAR_COLOR.add("com.miHoYo.Yuanshen/com.miHoYo.GetMobileInfo.MainActivity"); // 原神对应包名
        BLACK_NAVIGATIONBAR_COLOR.add("com.miHoYo.ys.mi/com.miHoYo.GetMobileInfo.MainActivity");     // 原神对应包名
    }

    @Override
    public int isBlackNavigationBar(Context context, int currentNavigationBarColor) {
        // The checks run in a fixed order. A listed component returns black at once and skips the
        // dark-mode and fold checks. Otherwise the dark-mode rewrite runs first and the fold check
        // can then override it. For example, a black bar in dark mode becomes white, and turns
        // black again on a flip device in state 0.
        if (context != null && context instanceof Activity) {
            Intent i = ((Activity)context).getIntent();
            if (i != null && i.getComponent() != null
                    && BLACK_NAVIGATIONBAR_COLOR.contains(i.getComponent().flattenToString())) {
                return Color.BLACK;
            }
        }

        int navigationBarColor = modifyNavigationBarColorIfNeeded(currentNavigationBarColor);

        // 此处判断折叠屏小屏打开，底部导航条需要黑色
        DeviceStateManagerGlobal mDeviceStateManagerGlobal = DeviceStateManagerGlobal.getInstance();
        // When no DeviceStateManagerGlobal is available the fold check is skipped and the
        // dark-mode result stands.
        if (mDeviceStateManagerGlobal != null) {
            boolean isCloseState = MiuiMultiDisplayTypeInfo.isFlipDevice()
                    && mDeviceStateManagerGlobal.getCurrentState() == 0;
            if (isCloseState) {
                // 处于小屏打开下，底部导航条使用黑色
                navigationBarColor = Color.BLACK;
            }
        }

        return navigationBarColor;
    }

    @Override
    public void updateNavigationBarColorByDockMode() {
        // Re-apply the navigation bar color of every decor view window
        ArrayList<View> windowViews = WindowManagerGlobal.getInstance().getWindowViews();
        for (View rootView : windowViews) {
            if (rootView instanceof DecorView) {
                PhoneWindow window = ((DecorView) rootView).getPhoneWindow();
                // Decor views that have no PhoneWindow are skipped.
                if (window == null) {
                    continue;
                }
                int navigationBarColor = window.getNavigationBarColor();
                // Only bars that are exactly black can change here, and they turn white under the
                // dark-mode conditions. Colors that are already white are never turned back to
                // black.
                window.setNavigationBarColor(modifyNavigationBarColorIfNeeded(navigationBarColor));
            }
        }
    }

    /**
     * Turns a black navigation bar white when dark mode is enabled without force dark origin
     * and without app dark mode.
     * @return the color to use for the navigation bar.
     */
    private int modifyNavigationBarColorIfNeeded(int navigationBarColor) {
        int reverseNavigationBarColor = navigationBarColor;
        // All three dark-mode conditions must hold and the color must be exactly Color.BLACK. Any
        // other input is returned unchanged.
        if (ForceDarkHelperStub.getInstance().isDarkModeEnabled() && !ForceDarkHelperStub.getInstance().isForceDarkOrigin()
                && !ForceDarkHelperStub.getInstance().isAppDarkModeEnable() && navigationBarColor == Color.BLACK) {
            reverseNavigationBarColor = Color.WHITE;
            Slog.v(TAG, "modifyNavigationBarColor from " + navigationBarColor + " to " + reverseNavigationBarColor);
        }
        return reverseNavigationBarColor;
    }
}
