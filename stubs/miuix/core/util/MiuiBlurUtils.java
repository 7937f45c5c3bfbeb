package miuix.core.util;

import android.graphics.Point;
import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Stand-in for the miuix core utilities (not served): view blur settings. They reach the OS's
 * blur members of View by reflection and do nothing on a platform that lacks them.
 */
public class MiuiBlurUtils {
    /** Whether the platform's View can blend colours over its blurred background. */
    public static boolean isBlurSupported() {
        return findViewMethod("setMiBackgroundBlendColors", ArrayList.class) != null;
    }

    public static boolean setViewBlurMode(View view, int mode) {
        return invoke(view, "setMiViewBlurMode", int.class, mode);
    }

    public static boolean setPassWindowBlurEnabled(View view, boolean enabled) {
        return invoke(view, "setPassWindowBlurEnabled", boolean.class, enabled);
    }

    public static boolean setBackgroundBlurRadius(View view, int radius) {
        return invoke(view, "setMiBackgroundBlurRadius", int.class, radius);
    }

    /** Blends colours[i] with blend mode modes[i] over the view's blurred background; null clears. */
    public static boolean setBackgroundBlendConfig(View view, int[] colors, int[] modes) {
        ArrayList<Point> blend = null;
        if (colors != null && modes != null) {
            blend = new ArrayList<>();
            for (int i = 0; i < Math.min(colors.length, modes.length); i++) {
                blend.add(new Point(colors[i], modes[i]));
            }
        }
        return invoke(view, "setMiBackgroundBlendColors", ArrayList.class, blend);
    }

    private static Method findViewMethod(String name, Class<?> param) {
        try {
            return View.class.getMethod(name, param);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static boolean invoke(View view, String name, Class<?> param, Object arg) {
        Method method = findViewMethod(name, param);
        if (view == null || method == null) {
            return false;
        }
        try {
            method.invoke(view, arg);
            return true;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
