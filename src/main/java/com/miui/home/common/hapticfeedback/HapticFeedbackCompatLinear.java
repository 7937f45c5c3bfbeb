/*
 * Plays launcher haptic effects on devices with a linear motor, and getInstance picks it when
 * haptic 2.0 is not reported. Each action takes one of two paths. Effects tied to a view constant
 * go through HapticCompat.performHapticFeedbackAsync on the calling view. Numbered extended
 * effects go through the shared mHapticHelper inside performBackground, which runs them at the
 * front of the background queue and logs any exception. The gesture-back pair shares a timeout
 * blocker, so performGestureReadyBack must run before performGestureBackHandUp for the hand-up
 * effect to be held back.
 */
package com.miui.home.common.hapticfeedback;

import android.view.View;

import com.miui.home.common.ContextProvider;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.utils.TimeOutBlocker;
import com.miui.home.state.api.EditStateChangeReason;

import miuix.view.HapticCompat;
import miuix.view.HapticFeedbackConstants;

/**
 * Haptic feedback compatible for linear motor devices
 */
public class HapticFeedbackCompatLinear extends HapticFeedbackCompat {
    /**
     * Built from the application context rather than a view, so it holds no view and serves every
     * call made on the singleton.
     */
    private final miuix.util.HapticFeedbackCompat mHapticHelper;
    /**
     * Computed once in the constructor: true only when the helper supports both id 162 and id 163,
     * the two effects the gesture-back methods play.
     */
    private final boolean mSupportEffectGestureBackLinear;

    protected HapticFeedbackCompatLinear() {
        mHapticHelper = new miuix.util.HapticFeedbackCompat(ContextProvider.INSTANCE.getAppContext());
        mSupportEffectGestureBackLinear = mHapticHelper.isSupportExtHapticFeedback(162)
                && mHapticHelper.isSupportExtHapticFeedback(163);
    }

    @Override
    public void performInjectKeyEvent(View view) {
        HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_MESH_HEAVY);
    }

    @Override
    public void performEnterEditMode(View view, EditStateChangeReason reason) {
        performBackground(()-> mHapticHelper.performExtHapticFeedback(87));
    }

    @Override
    public void performStartDrag(View view) {
        HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_PICK_UP);
    }

    @Override
    public void performUninstall() {
        performBackground(()-> mHapticHelper.performExtHapticFeedback(83));
    }

    @Override
    public void performEnterOrCreateFolder(View view) {
        HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_HOLD);
    }

    @Override
    public void performRecentViewLockChanged(View view, boolean isLock) {
        if (isLock) {
            HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_SWITCH);
        } else {
            // Unlocking takes the helper path on the background thread rather than the view path
            // used for locking, passing the same MIUI_SWITCH constant with an extra argument of 1.
            performBackground(()-> mHapticHelper.performHapticFeedback(HapticFeedbackConstants.MIUI_SWITCH, 1));
        }
    }

    @Override
    public void performEnterRecent(View view) {
        HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_HOLD);
    }

    @Override
    public void performHomeGestureAccessibilitySwitch(View view) {
        performBackground(()-> {
            // Both checks run on the background thread when the effect plays, not when the method
            // is called. Id 191 plays only when the secure setting equals 1 and touch exploration
            // is on; with either off, the call has no effect.
            if (isRemoveScreenReaderVibrator(view.getContext())
                    && isTouchExplorationEnabled(view.getContext())) {
                mHapticHelper.performExtHapticFeedback(191);
            }
        });
    }

    @Override
    public void performClearAllRecentTasks() {
        performBackground(()-> mHapticHelper.performExtHapticFeedback(90));
    }

    @Override
    public void performStopScreenPinning(View view) {
        HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_MESH_NORMAL);
    }

    @Override
    public void performBoom() {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(172));
    }

    @Override
    public void performHold(View view) {
        HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_HOLD);
    }

    @Override
    public boolean isSupportEffectGestureBackLinear() {
        return mSupportEffectGestureBackLinear;
    }

    @Override
    public void performGestureReadyBack() {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(162));
        // Starts a 140 ms countdown on the background handler under the shared blocker id.
        // performGestureBackHandUp checks the same id and plays nothing while TimeOutBlocker
        // reports it as blocked.
        TimeOutBlocker.startCountDown(BackgroundThread.getHandler(),
                140L, BLOCKER_ID_FOR_HAPTIC_GESTURE_BACK);
    }

    @Override
    public void performGestureBackHandUp() {
        if (!TimeOutBlocker.isBlocked(BLOCKER_ID_FOR_HAPTIC_GESTURE_BACK)) {
            performBackground(() -> mHapticHelper.performExtHapticFeedback(163));
        }
    }

    @Override
    public void performSqueezePosition(View view) {
        HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_MESH_NORMAL);
    }

    @Override
    public void performCheckedStateInEditMode(View view) {
        HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_MESH_NORMAL);
    }

    @Override
    public void performReadyDrop(View view) {
        HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_MESH_NORMAL);
    }

    @Override
    public void performMeshNormal(View view) {
        HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_MESH_NORMAL);
    }

    @Override
    public void performEnterHotSeat(View view) {
        HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_MESH_NORMAL);
    }

    @Override
    public void performFastScrollSection(View view) {
        HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_MESH_NORMAL);
    }

    @Override
    public void performClickNavBarTypePreference(View view) {
        HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_MESH_NORMAL);
    }

    /**
     * Left empty, so a gesture that falls short gives no feedback on linear devices; only
     * performEnough plays an effect, id 165.
     */
    @Override
    public void performNotEnough() {
    }

    @Override
    public void performEnough() {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(165));
    }
}
