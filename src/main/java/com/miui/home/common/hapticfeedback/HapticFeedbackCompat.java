package com.miui.home.common.hapticfeedback;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.state.api.EditStateChangeReason;
import com.miui.launcher.utils.SystemProperties;

import miui.util.HapticFeedbackUtil;

/**
 * Compatible with haptic linear motor vibration and non-linear motor vibration
 */
public abstract class HapticFeedbackCompat {

    private static final Object sInstanceLock = new Object();
    private static HapticFeedbackCompat sInstance;
    /**
     * Read once when the class is initialised, so a change to the haptic version property is seen
     * only after the process restarts.
     */
    public static boolean sIsSupportHapticV2 = doesSupportHapticV2();

    private static final String KEY_IS_REMOVE_SCREEN_READER_VIBRATOR = "is_remove_screen_reader_vibrator";
    protected static final String BLOCKER_ID_FOR_HAPTIC_GESTURE_BACK = "BLOCKER_ID_FOR_HAPTIC_GESTURE_BACK";

    /**
     * Get the singleton instance of HapticFeedbackCompat
     * @return instance of HapticFeedbackCompat
     */
    public static HapticFeedbackCompat getInstance() {
        // Lock guards the lazy creation so two threads calling at once cannot build two instances
        // of different subclasses.
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                // Haptic 2.0 takes priority over the linear-motor check; a device reporting both
                // always gets the V2 implementation.
                if (sIsSupportHapticV2) {
                    sInstance = new HapticFeedbackCompatV2();
                } else {
                    if (HapticFeedbackUtil.isSupportLinearMotorVibrate()) {
                        sInstance = new HapticFeedbackCompatLinear();
                    } else {
                        sInstance = new HapticFeedbackCompatNormal();
                    }
                }
            }
            // The chosen subclass is fixed for the life of the process; later changes in device
            // support are not re-evaluated.
            return sInstance;
        }
    }

    /**
     * Runs the feedback on the background thread ahead of queued work, so a late vibration does
     * not lag behind the gesture.
     */
    protected void performBackground(Runnable runnable) {
        BackgroundThread.postAtFrontOfQueue(() ->{
            try {
                runnable.run();
            } catch (Exception e) {
                Log.e("Launcher.Haptic", "performHapticFeedback error", e);
            }
        });
    }

    /**
     * Only the exact value 1 counts as enabled; a missing setting reads as 0 and yields false.
     */
    protected static boolean isRemoveScreenReaderVibrator(Context context) {
        return Settings.Secure.getInt(
                context.getContentResolver(), KEY_IS_REMOVE_SCREEN_READER_VIBRATOR, 0) == 1;
    }

    /**
     * Any property value other than exactly "2.0", including an absent one defaulting to "1.0",
     * means haptic 2.0 is unsupported.
     */
    protected static boolean doesSupportHapticV2() {
        return "2.0".equals(SystemProperties.get("sys.haptic.version", "1.0"));
    }

    /**
     * Null-safe for a missing accessibility service; touch exploration counts only when
     * accessibility as a whole is also enabled.
     */
    public static boolean isTouchExplorationEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

    /**
     * Feedback for an injected key event
     * @param view the View from which the haptic feedback originate
     */
    public abstract void performInjectKeyEvent(View view);

    /**
     * Feedback to enter edit mode
     * @param view the View from which the haptic feedback originate
     * @param reason the reason for entering edit mode
     */
    public abstract void performEnterEditMode(View view, EditStateChangeReason reason);

    /**
     * Feedback as soon as you start dragging the App/widget Item
     * @param view the View from which the haptic feedback originate
     */
    public abstract void performStartDrag(View view);

    /**
     * Feedback as soon as you start uninstalling app
     */
    public abstract void performUninstall();

    /**
     * Feedback on Folder entry and creation
     * @param view the View from which the haptic feedback originate
     */
    public abstract void performEnterOrCreateFolder(View view);

    /**
     *Feedback for Locking and unlocking recentTask
     * @param view the View from which the haptic feedback originate
     * @param isLock true if locking, false if cancelling lock
     */
    public abstract void performRecentViewLockChanged(View view, boolean isLock);

    /**
     * Feedback after entering recent view
     * @param view the View from which the haptic feedback originate
     */
    public abstract void performEnterRecent(View view);

    /**
     * Feedback for the home gesture accessibility switch
     * @param view the View from which the haptic feedback originate
     */
    public abstract void performHomeGestureAccessibilitySwitch(View view);

    /**
     * Feedback when clear all recent tasks
     */
    public abstract void performClearAllRecentTasks();

    /**
     * Feedback when screen pinning stops
     * @param view the View from which the haptic feedback originate
     */
    public abstract void performStopScreenPinning(View view);

    /**
     * Feedback for the boom effect
     */
    public abstract void performBoom();

    /**
     * Feedback for a hold
     * @param view the View from which the haptic feedback originate
     */
    public abstract void performHold(View view);

    /**
     * Whether haptic feedback during GestureBack is supported
     * @return boolean whether it is supported or not
     */
    public abstract boolean isSupportEffectGestureBackLinear();

    /**
     * Feedback when the gesture is ready to return
     */
    public abstract void performGestureReadyBack();

    /**
     * Feedback when the hand is lifted during the back gesture
     */
    public abstract void performGestureBackHandUp();

    /**
     * Feedback when squeezing into a position
     * @param view the View from which the haptic feedback originate
     */
    public abstract void performSqueezePosition(View view);

    /**
     * Feedback for Checked state in edit mode
     * @param view the View from which the haptic feedback originate
     */
    public abstract void performCheckedStateInEditMode(View view);

    /**
     * Feedback when drag drop ready
     * @param view the View from which the haptic feedback originate
     */
    public abstract void performReadyDrop(View view);

    /**
     * Feedback when a dragged item enters a drop target
     * @param view the View from which the haptic feedback originate
     */
    public abstract void performMeshNormal(View view);

    /**
     * Feedback when entering hotseat
     * @param view the View from which the haptic feedback originate
     */
    public abstract void performEnterHotSeat(View view);

    /**
     * Feedback when fast scrolling reaches a section
     * @param view the View from which the haptic feedback originate
     */
    public abstract void performFastScrollSection(View view);

    /**
     * Feedback when a navigation bar type preference is clicked
     * @param view the View from which the haptic feedback originate
     */
    public abstract void performClickNavBarTypePreference(View view);

    /**
     * Feedback when a gesture has not gone far enough
     */
    public abstract void performNotEnough();

    /**
     * Feedback when a gesture has gone far enough
     */
    public abstract void performEnough();

}
