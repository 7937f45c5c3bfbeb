/*
 * Static helpers that play launcher haptic effects through one shared HapticFeedbackUtil. The
 * choice of effect depends on whether the sys.haptic.motor property reports a linear motor. Some
 * effects have a fallback for other motors and some do nothing without one. Most play on the
 * background thread and jump ahead of queued work; performPickUp on a linear motor and
 * performEnterEditMode run on the caller's thread.
 */
package com.miui.home.launcher.common;

import android.view.HapticFeedbackConstants;

import com.miui.home.launcher.Application;

import miui.os.SystemProperties;
import miui.util.HapticFeedbackUtil;

public class HapticFeedbackUtils {
    /**
     * Created once when the class loads, using the application instance, so Application must
     * already exist by then.
     */
    private static HapticFeedbackUtil sHapticFeedbackUtil = new HapticFeedbackUtil(Application.getInstance(), false);
    /**
     * Read once when the class loads; a later change to the property is not seen.
     */
    public static final boolean SUPPORT_LINEAR_MOTOR_VIBRATE = "linear".equals(SystemProperties.get("sys.haptic.motor"));

    public static void performMeshNormal() {
        if (SUPPORT_LINEAR_MOTOR_VIBRATE) {
            performHapticAsync(268435461);
        }
    }

    public static void performEnterEditMode() {
        if (SUPPORT_LINEAR_MOTOR_VIBRATE) {
            try {
                sHapticFeedbackUtil.performExtHapticFeedback(87);
            } catch (Exception e) {
                // Failures of the extended effect are logged, not rethrown, so haptics can't break
                // entering edit mode.
                HapticFeedbackUtils$_lancet.com_miui_home_launcher_aop_LogHooker_adt("Launcher.HapticFeedbackUtils", "performEnterEditMode", e);
            }
        } else {
            performHapticAsync(HapticFeedbackConstants.LONG_PRESS);
        }
    }

    public static void performPickUp() {
        if (SUPPORT_LINEAR_MOTOR_VIBRATE) {
            // Runs on the caller's thread, unlike the queued fallback.
            sHapticFeedbackUtil.performHapticFeedback(268435466, false);
        } else {
            performHapticAsync("home_pickup_start");
        }
    }

    public static void performDropFinishVibration() {
        performHapticAsync("home_drop_finish");
    }

    public static void performHapticAsync(int effect) {
        // postAtFrontOfQueue puts the effect ahead of other pending background work so it stays
        // close to the gesture.
        BackgroundThread.postAtFrontOfQueue(() -> sHapticFeedbackUtil.performHapticFeedback(effect, false));
    }

    private static void performHapticAsync(String effect) {
        BackgroundThread.postAtFrontOfQueue(() -> sHapticFeedbackUtil.performHapticFeedback(effect, false));
    }

    /**
     * Does nothing without a linear motor, so callers such as performUninstall and
     * performClickCheckBox play no fallback.
     */
    private static void performExtAsync(final int feedbackConstant) {
        if (SUPPORT_LINEAR_MOTOR_VIBRATE) {
            BackgroundThread.postAtFrontOfQueue(() -> {
                try {
                    sHapticFeedbackUtil.performExtHapticFeedback(feedbackConstant);
                } catch (Exception e) {
                    // Logging the constant identifies which extended effect failed.
                    HapticFeedbackUtils$_lancet.com_miui_home_launcher_aop_LogHooker_adt("Launcher.HapticFeedbackUtils", "performExtAsync=" + feedbackConstant, e);
                }
            });
        }
    }

    public static void performClickCheckBox() {
        performExtAsync(88);
    }

    public static void performEnterOrCreateFolder() {
        performHapticAsync(268435470);
    }

    public static void performUninstall() {
        performExtAsync(83);
    }

    public static void performMeshHeavy() {
        if (SUPPORT_LINEAR_MOTOR_VIBRATE) {
            performHapticAsync(268435460);
        }
    }

    /**
     * Locking and unlocking both use "switch"; the unlock path passes an extra argument of 1 to
     * tell them apart.
     */
    public static void performRecentViewLockChanged(boolean locked) {
        if (!SUPPORT_LINEAR_MOTOR_VIBRATE) {
            return;
        }
        BackgroundThread.postAtFrontOfQueue(() -> {
                    if (locked) {
                        sHapticFeedbackUtil.performHapticFeedback("switch", false);
                    } else {
                        sHapticFeedbackUtil.performHapticFeedback("switch", false, 1);
                    }
                }
        );
    }

    public static void performEnterRecent() {
        if (SUPPORT_LINEAR_MOTOR_VIBRATE) {
            performHapticAsync("hold");
        } else {
            performHapticAsync(HapticFeedbackConstants.VIRTUAL_KEY);
        }

    }

    public static void performClearAllRecentTasks() {
        if (SUPPORT_LINEAR_MOTOR_VIBRATE) {
            performExtAsync(90);
        }
    }
}
