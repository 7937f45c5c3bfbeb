/*
 * Plays the unlock animation on a foldable device, on top of the Folme-based parent. On a fold
 * mode change, prepareAnimation calls updateAnimMode, which recalibrates the current screen index
 * and pivot and clears prepared state. It may then prepare a whole-DragLayer "open fold"
 * animation, which showAnimation plays in place of the per-icon one. On a large fold screen it
 * also prepares the children of a neighbouring screen. mPreparedNextScreenId records that screen
 * until showAnimation, resetAnimation or clearPrepareAnim shows or resets it and sets it back to
 * -1.
 */
package com.miui.home.launcher.compat;

import android.provider.MiuiSettings;
import android.util.Log;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.common.FoldScreenModeObserver;
import com.miui.home.launcher.common.Utilities;

import java.util.function.Consumer;

import miui.os.UserHandle;

import miuix.animation.Folme;
import miuix.animation.IStateStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.controller.FolmeState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;
import miuix.animation.utils.EaseManager;

public class UserPresentAnimationCompatV12FolmeFold extends UserPresentAnimationCompatV12Folme {
    /**
     * Target of the open-fold animation, which takes the DragLayer from the 0.9 scale and zero
     * alpha set in prepareOpenFoldAnim to full opacity, unit scale and no translation.
     */
    private final AnimState STATE_END = new AnimState("openFold")
            .add(ViewProperty.ALPHA, 1.0)
            .add(ViewProperty.SCALE_X, 1.0)
            .add(ViewProperty.SCALE_Y, 1.0)
            .add(ViewProperty.TRANSLATION_X, 0.0)
            .add(ViewProperty.TRANSLATION_Y, 0.0);

    /**
     * Scale and translation share showStyle, while alpha gets its own style that differs only in
     * the last parameter (0.4 instead of 0.6).
     */
    private final EaseManager.EaseStyle showStyle = new EaseManager.EaseStyle(-2, 1.0f, 0.6f);
    private final EaseManager.EaseStyle alphaStyle = new EaseManager.EaseStyle(-2, 1.0f, 0.4f);
    private final AnimConfig config = new AnimConfig()
            .setSpecial(ViewProperty.ALPHA, alphaStyle)
            .setSpecial(ViewProperty.SCALE_X, showStyle)
            .setSpecial(ViewProperty.SCALE_Y, showStyle)
            .setSpecial(ViewProperty.TRANSLATION_X, showStyle)
            .setSpecial(ViewProperty.TRANSLATION_Y, showStyle)
            .setDelay(0);

    /**
     * Set by updateAnimMode and cleared at the end of prepareAnimation, so
     * prepareUserPresentAnimation cleans delay-tagged views only during the first preparation
     * after a mode change.
     */
    private boolean mIsScreenSizeChange = false;
    /**
     * True when calibration moved the current screen index; it selects the left-edge pivot until
     * the next prepareAnimation consumes it.
     */
    private boolean mIsUpdateCurrentIndex = false;
    /**
     * Makes the next checkMissingIcon call a no-op after an index change; prepareAnimation clears
     * it when the open-fold animation was prepared instead.
     */
    private boolean mIsNotCheckMissingIcon = false;

    /**
     * -1 means no neighbouring screen is prepared; any other value is the screen id whose children
     * were handed to mPrepareConsumer.
     */
    private long mPreparedNextScreenId = -1;

    private final FoldScreenModeObserver mScreenModeObserver = new FoldScreenModeObserver();

    UserPresentAnimationCompatV12FolmeFold(Launcher launcher) {
        super(launcher);
    }

    @Override
    public void prepareAnimation() {
        // A screen mode change refreshes the animation state first; in multi window mode nothing is prepared.
        if (mScreenModeObserver.runWhenScreenModeChange(() -> {
            updateAnimMode();
            return null;
        })) {
            if (mLauncher.isInMultiWindowMode()) {
                return;
            }

            // Once the open-fold animation is prepared, per-icon preparation for this pass is
            // skipped entirely.
            if (prepareOpenFoldAnim()) {
                mIsNotCheckMissingIcon = false;
                return;
            }
        } else if (mIsUpdateCurrentIndex) {
            // The flag is cleared before updateScalePivot, so the pivot reverts to the horizontal
            // centre on the first prepare after an index change.
            mIsUpdateCurrentIndex = false;
            updateScalePivot();
        } else if (isPrepareOpenFoldAnim) {
            // An open-fold animation is still pending, so icons are not prepared; showAnimation
            // will play the DragLayer animation instead.
            return;
        }

        // The -1 guard means the neighbouring screen is prepared at most once until it is shown or
        // reset.
        if (mPreparedNextScreenId == -1 && Application.getInstance().isInFoldLargeScreen()) {
            CellLayout prepareCellLayout = mLauncher.getWorkspace().getCellLayout(getNextScreenIndex());
            // getNextScreenIndex returns -1 with a single screen; isCellLayoutCanPrepare rejects a
            // null or unmeasured layout, so nothing is prepared then.
            if (isCellLayoutCanPrepare(prepareCellLayout)) {
                operateNextScreenViews(mPrepareConsumer, prepareCellLayout);
                // Stored by id rather than index, so show and reset find the same layout even if
                // the current index changes in between.
                mPreparedNextScreenId = prepareCellLayout.getScreenId();
            }
        }

        super.prepareAnimation();
        mIsScreenSizeChange = false;
    }

    @Override
    public void checkMissingIcon() {
        // One-shot skip: the flag is consumed here and the following call checks again.
        if (mIsNotCheckMissingIcon) {
            mIsNotCheckMissingIcon = false;
        } else {
            super.checkMissingIcon();
        }
    }

    private void resetSearchBar() {
        resetView(mLauncher.getSearchBar());
    }

    /**
     * Reads the per-user setting "lock_screen_after_fold_screen", defaulting to false when unset.
     */
    private boolean isLockScreenFromLargeScreen() {
        return MiuiSettings.System.getBooleanForUser(mLauncher.getContentResolver(), "lock_screen_after_fold_screen",
                false, UserHandle.myUserId());
    }

    private boolean isPrepareOpenFoldAnim = false;

    /**
     * Returns false while the keyguard is locked, or when the setting is on but the device is not
     * in large-screen mode. Otherwise it hides the DragLayer at 0.9 scale and zero alpha and marks
     * the animation pending.
     */
    private boolean prepareOpenFoldAnim() {
        if (mLauncher == null || Utilities.isKeyguardLocked(mLauncher)) {
            return false;
        }

        if (isLockScreenFromLargeScreen() && !Application.getInstance().isInFoldLargeScreen()) {
            return false;
        }

        isPrepareOpenFoldAnim = true;
        mLauncher.getDragLayer().setScaleX(0.9F);
        mLauncher.getDragLayer().setScaleY(0.9F);
        mLauncher.getDragLayer().setAlpha(0.0F);
        Log.i("Launcher.UserPresentAnimation", "Folding screen opening animation is ready !");
        return true;
    }


    @Override
    protected void prepareUserPresentAnimation(View view) {
        // After a size change, a view still carrying a delay tag from an earlier preparation is
        // snapped back to its resting values and untagged before the parent prepares it again.
        if (mIsScreenSizeChange && view.getTag(R.id.user_present_animation_delay) != null) {
            cleanView(view);
            view.setTag(R.id.user_present_animation_delay, null);
        }
        super.prepareUserPresentAnimation(view);
    }

    /**
     * Compares the calibrated index with the current one; for example, 3 calibrated to 2 sets both
     * flags true, while an unchanged index sets both false. It then recomputes the pivot, drops
     * state prepared on the old layouts, resets the search bar and marks the size change.
     */
    private void updateAnimMode() {
        int currentIndex = mLauncher.getWorkspace().getCurrentScreenIndex();
        mIsNotCheckMissingIcon = mIsUpdateCurrentIndex = mLauncher.getWorkspace().calibrateFoldCurrentScreenIndex(currentIndex,
                Application.getInstance().isInFoldLargeScreen()) != currentIndex;
        updateScalePivot();
        clearPrepareAnim();
        resetSearchBar();
        mIsScreenSizeChange = true;
    }

    private boolean showOpenFoldAnim() {
        // The flag is cleared before animating, so only one showAnimation call plays the DragLayer
        // animation.
        if (isPrepareOpenFoldAnim) {
            isPrepareOpenFoldAnim = false;
            Folme.useAt(mLauncher.getDragLayer()).state().to(STATE_END, config);
            Log.i("Launcher.UserPresentAnimation", "Folding screen opening animation is showing !");
            return true;
        }
        return false;
    }

    @Override
    public void showAnimation() {
        if (showOpenFoldAnim()) {
            return;
        }

        // The neighbour is animated only if the workspace is still on the screen the parent
        // prepared (mPreparedScreenId); otherwise its children are reset.
        if (mPreparedNextScreenId != -1 && Application.getInstance().isInFoldLargeScreen()) {
            if (mLauncher.getWorkspace().getCurrentScreenId() == mPreparedScreenId) {
                operateNextScreenViews(mShowConsumer, getCellLayoutById(mPreparedNextScreenId));
            } else {
                operateNextScreenViews(mResetConsumer, getCellLayoutById(mPreparedNextScreenId));
            }
            mPreparedNextScreenId = -1;
        }

        super.showAnimation();
    }

    @Override
    public void resetView(View view) {
        // A Folme state style stored on the view is cleaned before the parent resets the view's
        // properties.
        if (view.getTag(R.id.user_present_animation_state_style) instanceof IStateStyle) {
            ((FolmeState) view.getTag(R.id.user_present_animation_state_style)).clean();
        }
        super.resetView(view);
    }

    @Override
    public void resetAnimation() {
        if (mPreparedNextScreenId != -1) {
            operateNextScreenViews(mResetConsumer, getCellLayoutById(mPreparedNextScreenId));
            mPreparedNextScreenId = -1;
        }
        super.resetAnimation();
    }

    /**
     * Resets both the neighbouring and the current prepared layouts and forgets their ids, because
     * after a mode change those ids may no longer match what is shown.
     */
    private void clearPrepareAnim() {
        if (mPreparedNextScreenId != -1) {
            operateNextScreenViews(mResetConsumer, getCellLayoutById(mPreparedNextScreenId));
            mPreparedNextScreenId = -1;
        }
        if (mPreparedScreenId != -1) {
            operateAllPresentAnimationRelatedViews(mResetConsumer, getCellLayoutById(mPreparedScreenId));
            mPreparedScreenId = -1;
        }
    }

    @Override
    protected void addFolmeAnimListener(IStateStyle anim, View view) {
        // The listener removes itself on completion or cancel so listeners do not pile up on a
        // reused style. A cancel also snaps the view to its resting values so no partial alpha or
        // scale remains.
        anim.addListener(new TransitionListener() {
            @Override
            public void onCancel(Object toTag) {
                super.onCancel(toTag);
                anim.removeListener(this);
                cleanView(view);
            }

            @Override
            public void onComplete(Object toTag) {
                super.onComplete(toTag);
                anim.removeListener(this);
            }
        });
    }

    /**
     * Writes only the properties that differ from rest, and leaves translationX alone for views
     * that ignoreTranslation excludes.
     */
    public void cleanView(View view) {
        if(view != null) {
            if (view.getAlpha() != 1.0f) {
                view.setAlpha(1.0f);
            }
            if (view.getTranslationX() != 0.0f && !ignoreTranslation(view)) {
                view.setTranslationX(0);
            }
            if (view.getTranslationY() != 0.0f) {
                view.setTranslationY(0);
            }
            if (view.getScaleX() != 1.0f) {
                view.setScaleX(1.0f);
            }
            if (view.getScaleY() != 1.0f) {
                view.setScaleY(1.0f);
            }
        }
    }

    private void updateScalePivot() {
        if (mIsUpdateCurrentIndex) {
            // On a 1080x2400 display this gives {0, 800}, while the else branch gives {540, 800}.
            mPivot = new int[]{0, Application.getInstance().getResources().getDisplayMetrics().heightPixels / 3};
        } else {
            mPivot = new int[]{Application.getInstance().getResources().getDisplayMetrics().widthPixels / 2,
                    Application.getInstance().getResources().getDisplayMetrics().heightPixels / 3};
        }
    }

    protected void operateNextScreenViews(Consumer<View> consumer, CellLayout prepareCellLayout) {
        if (consumer == null || prepareCellLayout == null) {
            return;
        }

        // Visits direct children only; a null consumer or layout makes the call a no-op.
        for (int i = 0; i < prepareCellLayout.getChildCount(); i++) {
            consumer.accept(prepareCellLayout.getChildAt(i));
        }
    }

    private CellLayout getCellLayoutById(long mPreparedScreenId) {
        return mLauncher.getWorkspace().getCellLayoutById(mPreparedScreenId);
    }

    /**
     * Usable only when the layout is non-null, not deletable, has laid out its children, and has a
     * non-zero measured width or height.
     */
    protected boolean isCellLayoutCanPrepare(CellLayout cellLayout) {
        return cellLayout != null && !cellLayout.canBeDeleted() &&
                cellLayout.isChildrenLaidOut() && (cellLayout.getMeasuredWidth() != 0 || cellLayout.getMeasuredHeight() != 0);
    }

    private int getNextScreenIndex() {
        if (mLauncher.getWorkspace().getScreenCount() > 1) {
            int currentIndex = mLauncher.getWorkspace().getCurrentScreenIndex();
            // In LTR the last screen uses its left neighbour: with 3 screens, index 2 gives 1 and
            // index 0 gives 1. In RTL the result is always currentIndex + 1.
            if (!DeviceConfig.isLayoutRtl() && currentIndex == mLauncher.getWorkspace().getScreenCount() - 1) {
                return currentIndex - 1;
            }
            return currentIndex + 1;
        }
        return -1;
    }
}
