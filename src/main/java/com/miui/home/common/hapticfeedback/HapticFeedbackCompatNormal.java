/*
 * Gives haptic feedback on devices without a linear motor, and getInstance picks it when neither
 * haptic 2.0 nor linear vibration is reported. Only entering edit mode, starting a drag and
 * entering recents produce feedback. They use the platform View.performHapticFeedback with
 * LONG_PRESS or VIRTUAL_KEY, posted through performBackground. Every other action is an empty
 * method, and gesture-back support reports false.
 */
package com.miui.home.common.hapticfeedback;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.miui.home.state.api.EditStateChangeReason;

/**
 * Haptic feedback compatible for non-linear motor devices
 */
public class HapticFeedbackCompatNormal extends HapticFeedbackCompat {
    @Override
    public void performInjectKeyEvent(View view) {
    }

    @Override
    public void performEnterEditMode(View view, EditStateChangeReason reason) {
        // The view is used only when the runnable runs on the background thread. A null view
        // therefore fails there, where performBackground catches and logs the error instead of
        // throwing it to the caller.
        performBackground(()-> view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS));
    }

    @Override
    public void performStartDrag(View view) {
        performBackground(()-> view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS));
    }

    @Override
    public void performUninstall() {
    }

    @Override
    public void performEnterOrCreateFolder(View view) {
    }

    @Override
    public void performRecentViewLockChanged(View view, boolean isLock) {
    }

    @Override
    public void performEnterRecent(View view) {
        performBackground(()-> view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY));
    }

    @Override
    public void performHomeGestureAccessibilitySwitch(View view) {
    }

    @Override
    public void performClearAllRecentTasks() {
    }

    @Override
    public void performStopScreenPinning(View view) {
    }

    @Override
    public void performBoom() {
    }

    @Override
    public void performHold(View view) {
    }

    @Override
    public boolean isSupportEffectGestureBackLinear() {
        // Always false, in line with the empty gesture-back methods below.
        return false;
    }

    @Override
    public void performGestureReadyBack() {
    }

    @Override
    public void performGestureBackHandUp() {
    }

    @Override
    public void performSqueezePosition(View view) {
    }

    @Override
    public void performCheckedStateInEditMode(View view) {
    }

    @Override
    public void performReadyDrop(View view) {
    }

    @Override
    public void performMeshNormal(View view) {
    }

    @Override
    public void performEnterHotSeat(View view) {
    }

    @Override
    public void performFastScrollSection(View view) {
    }

    @Override
    public void performClickNavBarTypePreference(View view) {
    }

    @Override
    public void performNotEnough() {
    }

    @Override
    public void performEnough() {
    }
}
