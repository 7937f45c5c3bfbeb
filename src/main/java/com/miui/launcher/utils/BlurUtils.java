/*
 * Sets a background blur on a window's surface through one SurfaceControl transaction. It maps a
 * 0..1 blur ratio onto the reflected SurfaceControl.Transaction methods that the platform level
 * has. On S and later, the ratio becomes an integer radius via blurRadiusOfRatio. Earlier releases
 * get a blur on/off flag plus a ratio and a mode. The public setBlur always passes the
 * black-saturation mode.
 */
package com.miui.launcher.utils;

import android.os.Build;
import android.util.Log;
import android.view.SurfaceControl;
import android.view.ViewRootImpl;

import java.util.function.Consumer;

/**
 * Utilities for blur related work.
 */
public class BlurUtils {

    public static final int BLUR_MODE_BLACK_SATURATION = 0;

    private static final String TAG = "BlurUtils";

    private BlurUtils() {
    }

    public static void setBlur(Object viewRootImplObj, float blurRatio, Consumer<Float> callback) {
        setBlur(viewRootImplObj, blurRatio, BLUR_MODE_BLACK_SATURATION, callback);
    }

    public static boolean atLeastAndroidS() {
        // True past R, or on a preview build whose codename is a single letter from S to Z, such
        // as "S" but not "REL".
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.R || isAtLeastSByCodeName();
    }

    private static boolean isAtLeastSByCodeName() {
        return Build.VERSION.CODENAME.length() == 1
                && Build.VERSION.CODENAME.charAt(0) >= 'S' && Build.VERSION.CODENAME.charAt(0) <= 'Z';
    }

    private static void setBlur(Object viewRootImplObj, float blurRatio, int blurMode, Consumer<Float> callback) {
        try {
            // On S and later, the callback gets the raw, unclamped ratio before the target is
            // checked, so it still runs when the object is not a ViewRootImpl.
            if (atLeastAndroidS() && callback != null) {
                callback.accept(blurRatio);
            }
            if (!(viewRootImplObj instanceof ViewRootImpl)) {
                Log.d(TAG, "setBlur, viewRootImplObj isn't ViewRootImpl Class");
                return;
            }
            ViewRootImpl viewRootImpl = (ViewRootImpl) viewRootImplObj;
            SurfaceControl surfaceControl = viewRootImpl.getSurfaceControl();
            if (surfaceControl.isValid()) {
                // Clamps the ratio into 0..1, so 1.5 becomes 1 and -0.2 becomes 0.
                float blurRatioNormalized = Math.max(0, Math.min(1, blurRatio));
                SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
                if (BlurUtils.atLeastAndroidS()) {
                    ReflectUtils.invokeObject(SurfaceControl.Transaction.class, transaction,
                            "setBackgroundBlurRadius", SurfaceControl.Transaction.class,
                            new Class<?>[]{SurfaceControl.class, int.class}, surfaceControl,
                            blurRadiusOfRatio(blurRatioNormalized));
                } else {
                    // Before S, a zero ratio turns blur off and skips the ratio and mode setters.
                    boolean blurEnabled = blurRatioNormalized > 0;
                    ReflectUtils.invokeObject(SurfaceControl.Transaction.class, transaction, "setBlur",
                            SurfaceControl.Transaction.class,
                            new Class<?>[]{SurfaceControl.class, boolean.class}, surfaceControl, blurEnabled);
                    if (blurEnabled) {
                        ReflectUtils.invokeObject(SurfaceControl.Transaction.class, transaction, "setBlurRatio",
                                SurfaceControl.Transaction.class,
                                new Class<?>[]{SurfaceControl.class, float.class}, surfaceControl,
                                blurRatioNormalized);
                        ReflectUtils.invokeObject(SurfaceControl.Transaction.class, transaction, "setBlurMode",
                                SurfaceControl.Transaction.class,
                                new Class<?>[]{SurfaceControl.class, int.class}, surfaceControl, blurMode);
                    }
                }
                // Nothing reaches the surface until the transaction is applied; any exception in
                // the steps above is printed and swallowed.
                transaction.apply();
            } else {
                Log.d(TAG, "setBlur, surfaceControl is invalid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int blurRadiusOfRatio(float ratio) {
        // A zero ratio maps to radius 0, not to the lerp start of 1.
        if (ratio == 0) {
            return 0;
        }
        // Maps into 1..100 and truncates: 0.5 gives 1 + 99 × 0.5 = 50.5, returned as 50.
        return (int) lerp(1, 100, ratio);
    }

    private static float lerp(float start, float stop, float amount) {
        return start + (stop - start) * amount;
    }
}
