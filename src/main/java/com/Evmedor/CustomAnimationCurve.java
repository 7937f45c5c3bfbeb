/*
 * Turns percentage settings from SmaliDedicatedSettingManager4 into spring stiffness and damping
 * values for the app close and open animations. Each getter divides its setting by 100 through
 * Calculate.PercentTransition and multiplies the result by a fixed base. A setting of 100 returns
 * exactly that base, and 0 returns 0. The close side keeps separate start and end values for
 * center X, center Y and scale, while the open side has one stiffness and damping pair per
 * property.
 */
package com.Evmedor;

import com.SmaliDedicatedSettingManager4;

public class CustomAnimationCurve {

    public static float getCloseAppCenterXStartStiffness() {
        // A setting of 200 doubles the 0.45 base, giving 0.9.
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mCloseAppCenterXStartStiffness) * 0.45f;
    }

    public static float getCloseAppCenterXStartDamping() {
        // Subtracting zero leaves the base at 0.95, so 50 gives 0.475.
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mCloseAppCenterXStartDamping) * (0.95f - 0.0f);
    }

    public static float getCloseAppCenterXEndStiffness() {
        // End stiffness uses a 0.5 base for both centers, above the 0.45 start base.
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mCloseAppCenterXEndStiffness) * (0.5f - 0.0f);
    }

    public static float getCloseAppCenterXEndDamping() {
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mCloseAppCenterXEndDamping) * (0.82f - 0.0f);
    }

    public static float getCloseAppCenterYStartStiffness() {
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mCloseAppCenterYStartStiffness) * 0.45f;
    }

    public static float getCloseAppCenterYStartDamping() {
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mCloseAppCenterYStartDamping) * (0.9f - 0.0f);
    }

    public static float getCloseAppCenterYEndStiffness() {
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mCloseAppCenterYEndStiffness) * (0.5f - 0.0f);
    }

    public static float getCloseAppCenterYEndDamping() {
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mCloseAppCenterYEndDamping) * (0.9f - 0.0f);
    }

    public static float getCloseAppScaleStartStiffness() {
        // The base is the difference 0.375, so 100 gives 0.375 and 50 gives 0.1875.
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mCloseAppScaleStartStiffness) * (0.75f - 0.375f);
    }

    public static float getCloseAppScaleStartDamping() {
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mCloseAppScaleStartDamping) * (1f - 0.0f);
    }

    public static float getCloseAppScaleEndStiffness() {
        // Scale end stiffness uses a 0.35 base, e.g. 80 gives 0.28.
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mCloseAppScaleEndStiffness) * 0.35f;
    }

    public static float getCloseAppScaleEndDamping() {
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mCloseAppScaleEndDamping) * (1.0f - 0.0f);
    }

    public static float getOpenAppCenterXStiffness() {
        // Each open stiffness getter uses a 0.32 base and each open damping getter uses 1.1, so a
        // damping setting of 100 gives 1.1.
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mOpenAppCenterXStiffness) * 0.32f;
    }

    public static float getOpenAppCenterXDamping() {
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mOpenAppCenterXDamping) * (1.1f - 0.0f);
    }

    public static float getOpenAppCenterYStiffness() {
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mOpenAppCenterYStiffness) * 0.32f;
    }

    public static float getOpenAppCenterYDamping() {
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mOpenAppCenterYDamping) * (1.1f - 0.0f);
    }

    public static float getOpenAppScaleStiffness() {
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mOpenAppScaleStiffness) * 0.32f;
    }

    public static float getOpenAppScaleDamping() {
        return Calculate.PercentTransition(SmaliDedicatedSettingManager4.mOpenAppScaleDamping) * (1.1f - 0.0f);
    }

}
