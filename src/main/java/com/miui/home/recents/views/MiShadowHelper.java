/*
 * Calls View.setMiShadow through reflection. The static block looks the method up once, preferring
 * the seven-argument form with a shadow type and falling back to the six-argument form.
 * setMiShadow then calls whichever form was found. Lookup and call failures are logged, not
 * thrown.
 */
package com.miui.home.recents.views;

import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;

class MiShadowHelper {

    private static Method miShadowMethod;
    private static boolean shadowOptimizeSupported;

    static {
        try {
            miShadowMethod = View.class.getMethod("setMiShadow",
                    new Class[] { int.class, float.class, float.class, float.class, float.class, boolean.class, int.class });
            // Set only when the seven-argument form exists; it also picks which argument list
            // setMiShadow passes.
            shadowOptimizeSupported = true;
        } catch (NoSuchMethodException ignore) {
            shadowOptimizeSupported = false;
        }

        if (!shadowOptimizeSupported) {
            try {
                miShadowMethod = View.class.getMethod("setMiShadow",
                        new Class[] { int.class, float.class, float.class, float.class, float.class, boolean.class });
            } catch (NoSuchMethodException e) {
                // If neither form exists, miShadowMethod stays null and every later call ends in
                // the logged catch below.
                android.util.Log.e("MiShadowHelper", "get setMiShadow error", e);
            }
        }
    }

    public static void setMiShadow(View view, int radius, float offsetX, float offsetY, float alpha, float colorAlpha, boolean forceSoftware, int shadowType) {
        try {
            if (shadowOptimizeSupported) {
                miShadowMethod.invoke(view, radius, offsetX, offsetY, alpha, colorAlpha, forceSoftware, shadowType);
            } else {
                // The fallback form takes no shadowType, so that argument is dropped.
                miShadowMethod.invoke(view, radius, offsetX, offsetY, alpha, colorAlpha, forceSoftware);
            }
        } catch (Exception e) {
            android.util.Log.e("MiShadowHelper", "invoke setMiShadow error", e);
        }
    }
}
