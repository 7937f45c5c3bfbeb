/*
 * Adds a one-pixel-tall window of navigation bar type at the bottom of one display, which takes no
 * touch or focus, and uses reflection to make it provide navigation bar, tappable element and
 * mandatory system gesture insets. addToWindow builds the view and layout params and attaches the
 * insets before addView, because the params are handed over at that call. addToWindow and
 * removeFromWindow flip mAdded, so repeated calls in the same direction do nothing. If the
 * reflection fails, the window is still added, just without provided insets.
 */
package com.miui.home.recents;

import android.content.Context;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.miui.launcher.utils.ReflectUtils;

import java.lang.reflect.Array;

public class MiuiTaskbarWindow {

    private static final String WINDOW_TAG = "MiuiTaskbarNavWindow";
    /**
     * Constructor signature used for each InsetsFrameProvider: the owner binder, an int index
     * (always 0 here) and an insets type.
     */
    private static final Class<?>[] INSETS_PROVIDER_CTOR_TYPES = new Class[] {Object.class, int.class, int.class};
    private final int mDisplayId;
    private final WindowManager mWindowManager;
    private final Context mWindowContext;
    /**
     * One owner binder is shared by all three providers this window declares.
     */
    private final Binder mInsetsOwner = new Binder();
    private View mNavBarView;
    private boolean mAdded = false;

    public MiuiTaskbarWindow(int displayId, Context windowContext) {
        mDisplayId = displayId;
        mWindowContext = windowContext;
        // If no WindowManager is available, addToWindow and removeFromWindow both return at once.
        mWindowManager = windowContext.getSystemService(WindowManager.class);
    }

    public void addToWindow() {
        if (mAdded || mWindowManager == null) {
            return;
        }
        try {
            mNavBarView = new View(mWindowContext);

            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, 1,
                    LayoutParams.TYPE_NAVIGATION_BAR,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            layoutParams.setTitle(WINDOW_TAG + "_" + mDisplayId);
            layoutParams.gravity = Gravity.BOTTOM;
            // Zero fit types keep the window from shrinking to avoid any insets, including the
            // ones it provides itself.
            layoutParams.setFitInsetsTypes(0);
            setProvidedInsets(layoutParams);

            mWindowManager.addView(mNavBarView, layoutParams);
            // Set only after addView returns. On an exception it stays false, so a later
            // addToWindow tries again.
            mAdded = true;
            Log.i(WINDOW_TAG, "addToWindow success displayId=" + mDisplayId);
        } catch (Exception e) {
            Log.e(WINDOW_TAG, "addToWindow failed displayId=" + mDisplayId, e);
        }
    }

    public void removeFromWindow() {
        if (!mAdded || mWindowManager == null || mNavBarView == null) {
            return;
        }
        // The immediate variant removes the view synchronously before the fields are cleared.
        mWindowManager.removeViewImmediate(mNavBarView);
        mNavBarView = null;
        mAdded = false;
    }

    private void setProvidedInsets(LayoutParams layoutParams) {
        try {
            Class<?> insetsFrameProviderClass = ReflectUtils.getClass("android.view.InsetsFrameProvider");
            if (insetsFrameProviderClass == null) {
                return;
            }
            Object taskbarProvider = ReflectUtils.createNewInstance(insetsFrameProviderClass, INSETS_PROVIDER_CTOR_TYPES, mInsetsOwner, 0, WindowInsets.Type.navigationBars());
            // Only the navigation bar provider gets an explicit size, one pixel at the bottom; the
            // other two get no explicit size.
            ReflectUtils.callObjectMethod2(taskbarProvider, Object.class, "setInsetsSize", new Class[] { Insets.class }, new Object[] { Insets.of(0, 0, 0, 1) });
            // A typed array of the hidden class is built through Array.newInstance, because the
            // target field is an array of that class and a plain Object[] could not be assigned to
            // it.
            final Object providerArray = Array.newInstance(insetsFrameProviderClass, 3);
            Array.set(providerArray, 0, taskbarProvider);
            Array.set(providerArray, 1, ReflectUtils.createNewInstance(insetsFrameProviderClass, INSETS_PROVIDER_CTOR_TYPES, mInsetsOwner, 0, WindowInsets.Type.tappableElement()));
            Array.set(providerArray, 2, ReflectUtils.createNewInstance(insetsFrameProviderClass, INSETS_PROVIDER_CTOR_TYPES, mInsetsOwner, 0, WindowInsets.Type.mandatorySystemGestures()));

            ReflectUtils.setValue(layoutParams, "providedInsets", providerArray.getClass(), providerArray);
        } catch (Exception e) {
            Log.e(WINDOW_TAG, "setProvidedInsets failed", e);
        }
    }
}
