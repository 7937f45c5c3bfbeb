/*
 * Starts and cancels androidx spring animations by reflectively calling DynamicAnimation's
 * non-public internals, caching each looked-up Method in a static field so each lookup happens
 * once. start first copies the animation's value threshold into its SpringForce, then runs
 * startAnimationInternal only when the animation is not running; cancel runs
 * endAnimationInternal(true) only when it is running. Each reflective failure is logged and
 * swallowed rather than thrown, and a failed threshold copy does not stop the start.
 */
package com.miui.home.launcher.animate;

import android.util.Log;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import java.lang.reflect.Method;

public class SpringAnimationReflectUtils {

    private static Method sStartAnimationInternalMethod;
    private static Method sEndAnimationInternalMethod;
    private static Method sGetValueThresholdMethod;
    private static Method sSetValueThresholdMethod;

    /**
     * 将动画的阈值同步到SpringForce后，通过反射直接调用startAnimationInternal启动动画
     */
    public static void start(SpringAnimation springAnimation) {
        if (springAnimation != null) {
            resetForceValueThreshold(springAnimation);

            startAnimationInternal(springAnimation);
        }
    }

    private static void resetForceValueThreshold(SpringAnimation springAnimation) {
        try {
            // If no spring force is set, the copy fails inside this try and is only logged.
            SpringForce springForce = springAnimation.getSpring();
            if (sGetValueThresholdMethod == null) {
                sGetValueThresholdMethod = DynamicAnimation.class.getDeclaredMethod("getValueThreshold");
                sGetValueThresholdMethod.setAccessible(true);
            }
            // The boxed result is passed on as is; Method.invoke unwraps it and widens it if
            // needed for the double parameter.
            Object valueThreshold = sGetValueThresholdMethod.invoke(springAnimation);
            setValueThresholdInvoke(springForce, valueThreshold);
        } catch (Exception e) {
            Log.e("SpringAnimationReflectUtils", "resetForceValueThreshold error", e);
        }
    }

    public static void setValueThresholdInvoke(SpringForce springForce, Object mValueThreshold) {
        try {
            if (sSetValueThresholdMethod == null) {
                // Looked up on the runtime class of the first force passed, and that Method is
                // reused for all later calls.
                sSetValueThresholdMethod = springForce.getClass().getDeclaredMethod("setValueThreshold", double.class);
                sSetValueThresholdMethod.setAccessible(true);
            }
            sSetValueThresholdMethod.invoke(springForce, mValueThreshold);
        } catch (Exception e) {
            Log.e("SpringAnimationReflectUtils", "setValueThreshold error", e);
        }
    }

    private static void startAnimationInternal(SpringAnimation springAnimation) {
        try {
            // An already running animation is left alone, so repeated starts do not restart it.
            if (!springAnimation.isRunning()) {
                if (sStartAnimationInternalMethod == null) {
                    sStartAnimationInternalMethod = DynamicAnimation.class.getDeclaredMethod("startAnimationInternal");
                    sStartAnimationInternalMethod.setAccessible(true);
                }
                sStartAnimationInternalMethod.invoke(springAnimation);
            }
        } catch (Exception e) {
            Log.e("SpringAnimationReflectUtils", "startAnimationInternal error", e);
        }
    }

    public static void cancel(SpringAnimation springAnimation) {
        try {
            // A null animation throws here and is only logged by the catch below.
            if (springAnimation.isRunning()) {
                if (sEndAnimationInternalMethod == null) {
                    Class[] parameterTypes = new Class[]{boolean.class};
                    Class[] finalParameterTypes = parameterTypes;
                    sEndAnimationInternalMethod = DynamicAnimation.class.getDeclaredMethod("endAnimationInternal", finalParameterTypes);
                    sEndAnimationInternalMethod.setAccessible(true);
                }

                sEndAnimationInternalMethod.invoke(springAnimation, true);
            }
        } catch (Exception e) {
            Log.e("SpringAnimationReflectUtils", "cancel error", e);
        }

    }
}
