/*
 * Gives haptic feedback on devices whose sys.haptic.version property is "2.0", and getInstance
 * prefers it over the other two implementations. Every effect is a numbered id sent through
 * mHapticHelper.performExtHapticFeedback inside performBackground. Playback therefore never runs
 * on the caller's thread, and exceptions are logged rather than thrown. The view arguments are
 * read only for the accessibility checks. Several actions share id 0, and performInjectKeyEvent
 * and performUninstall play nothing.
 */
package com.miui.home.common.hapticfeedback;

import android.view.View;

import com.miui.home.common.ContextProvider;
import com.miui.home.state.api.EditStateChangeReason;

/**
 * Compatible with haptic 2.0
 */
public class HapticFeedbackCompatV2 extends HapticFeedbackCompat {
    private final miuix.util.HapticFeedbackCompat mHapticHelper;
    private final boolean mSupportEffectGestureBackLinear;

    protected HapticFeedbackCompatV2() {
        // Created from the application context, once per singleton, so it never holds a caller's
        // view.
        mHapticHelper = new miuix.util.HapticFeedbackCompat(ContextProvider.INSTANCE.getAppContext());
        // Same test as in the linear class: true only if both id 162 and id 163 are supported. The
        // gesture-back methods here play id 0 whatever this value is.
        mSupportEffectGestureBackLinear = mHapticHelper.isSupportExtHapticFeedback(162)
                && mHapticHelper.isSupportExtHapticFeedback(163);
    }

    @Override
    public void performEnterEditMode(View view, EditStateChangeReason reason) {
        performBackground(()-> mHapticHelper.performExtHapticFeedback(216));
    }

    @Override
    public void performStartDrag(View view) {
        performBackground(()-> mHapticHelper.performExtHapticFeedback(1));
    }

    @Override
    public void performEnterOrCreateFolder(View view) {
        performBackground(()-> mHapticHelper.performExtHapticFeedback(0));
    }

    @Override
    public void performRecentViewLockChanged(View view, boolean isLock) {
        // isLock is captured when the method is called, so the id played later on the background
        // thread is fixed at that point: 206 when locking, 207 when cancelling the lock.
        performBackground(()-> {
            if (isLock) {
                mHapticHelper.performExtHapticFeedback(206);
            } else {
                mHapticHelper.performExtHapticFeedback(207);
            }
        });
    }

    @Override
    public void performEnterRecent(View view) {
        performBackground(()-> mHapticHelper.performExtHapticFeedback(0));
    }

    @Override
    public void performHomeGestureAccessibilitySwitch(View view) {
        performBackground(()-> {
            // Both settings are read when the effect plays. Id 191 plays only when the secure
            // setting equals 1 and touch exploration is enabled.
            if (isRemoveScreenReaderVibrator(view.getContext())
                    && isTouchExplorationEnabled(view.getContext())) {
                mHapticHelper.performExtHapticFeedback(191);
            }
        });
    }

    @Override
    public void performClearAllRecentTasks() {
        performBackground(()-> mHapticHelper.performExtHapticFeedback(213));
    }

    @Override
    public void performStopScreenPinning(View view) {
        performBackground(()-> mHapticHelper.performExtHapticFeedback(0));
    }

    @Override
    public void performBoom() {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(214));
    }

    @Override
    public void performHold(View view) {
        performBackground(()-> mHapticHelper.performExtHapticFeedback(0));
    }

    @Override
    public boolean isSupportEffectGestureBackLinear() {
        return mSupportEffectGestureBackLinear;
    }

    @Override
    public void performGestureReadyBack() {
        // Unlike the linear class, no timeout blocker is started here, so performGestureBackHandUp
        // always posts its effect.
        performBackground(()-> mHapticHelper.performExtHapticFeedback(0));
    }

    @Override
    public void performGestureBackHandUp() {
        performBackground(()-> mHapticHelper.performExtHapticFeedback(0));
    }

    @Override
    public void performSqueezePosition(View view) {
        performBackground(()-> mHapticHelper.performExtHapticFeedback(0));
    }

    @Override
    public void performCheckedStateInEditMode(View view) {
        performBackground(()-> mHapticHelper.performExtHapticFeedback(4));
    }

    @Override
    public void performReadyDrop(View view) {
        performBackground(()-> mHapticHelper.performExtHapticFeedback(0));
    }

    @Override
    public void performMeshNormal(View view) {
        performBackground(()-> mHapticHelper.performExtHapticFeedback(0));
    }

    @Override
    public void performEnterHotSeat(View view) {
        performBackground(()-> mHapticHelper.performExtHapticFeedback(0));
    }

    @Override
    public void performFastScrollSection(View view) {
        performBackground(()-> mHapticHelper.performExtHapticFeedback(5));
    }

    @Override
    public void performClickNavBarTypePreference(View view) {
        performBackground(()-> mHapticHelper.performExtHapticFeedback(2));
    }

    @Override
    public void performNotEnough() {
        // Uses id 207, the same id as cancelling a recent-task lock.
        performBackground(()-> mHapticHelper.performExtHapticFeedback(207));
    }

    @Override
    public void performEnough() {
        performBackground(()-> mHapticHelper.performExtHapticFeedback(165));
    }

    @Override
    public void performInjectKeyEvent(View view) {
    }

    @Override
    public void performUninstall() {
    }
}
