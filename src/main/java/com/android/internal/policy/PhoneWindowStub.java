/*
 * Base stub for window hooks, with do-nothing or pass-through defaults. It allows the menu key,
 * uses a zero dim amount and leaves the navigation color unchanged. When the class loads, the
 * static block initializes the registry for this class and then stores the object that
 * MiuiStubUtil.getInstance yields. getInstance returns that stored object.
 */
package com.android.internal.policy;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.KeyEvent;

import com.miui.base.MiuiStubRegistry;
import com.miui.base.MiuiStubUtil;
import com.miui.base.annotations.MiuiStubHead;

@MiuiStubHead(manifestName = "com.android.internal.policy.PhoneWindowStub$$")
public class PhoneWindowStub {
    public void onNavigationBarColorChange(PhoneWindow w) {}

    /**
     * The default returns true for every key, whatever its key code.
     */
    boolean interceptMenuOnXLagerScreen(KeyEvent event) {
        return true;
    }

    float getDimAmount(Context context, TypedArray a) {
        return 0f;
    }

    int isBlackNavigationBar(Context context, int currentNavigationBarColor) {
        return currentNavigationBarColor;
    }

    public void updateNavigationBarColorByDockMode() {
    }

    public static final PhoneWindowStub sInstance;

    static {
        // Registry initialization runs before the instance lookup. sInstance is assigned once and
        // stays fixed for the life of the class.
        MiuiStubRegistry.init(PhoneWindowStub.class);
        sInstance = MiuiStubUtil.getInstance(PhoneWindowStub.class);
    }

    public static PhoneWindowStub getInstance() {
        return sInstance;
    }
}
