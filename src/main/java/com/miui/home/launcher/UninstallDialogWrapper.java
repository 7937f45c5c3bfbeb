/*
 * Runs the top uninstall dialog that sits in the drop target bar. Showing the dialog grows its
 * height while the workspace screen, or the open folder's content, is pushed down by the same
 * amount and faded. Hiding runs the same animator back to zero. A show request does not animate at
 * once: it asks the tip conflicts manager for a lock, and the animation starts only in the
 * listener's onGainLock. The lock is released, and multi-select is notified, only when a hide
 * animation ends. The OK button checks the apps in the background and then either hides the dialog
 * as confirmed or opens a second confirmation dialog.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.miui.home.app.R;
import com.miui.home.common.messages.LauncherShowUninstallDialogMessage;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.launcher.common.ConflictsListenerAdapter;
import com.miui.home.launcher.common.ConflictsManager;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.multiselect.MultiSelectMonitor;
import com.miui.home.launcher.uninstall.SecondConfirmDialog;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.List;

import miuix.animation.utils.SpringInterpolator;
import miuix.appcompat.app.AlertDialog;

public class UninstallDialogWrapper implements View.OnClickListener {
    private final String TAG = "UninstallDialogWrapper";
    private DropTargetBar mDropTargetBar;
    private BaseLauncher mLauncher;
    private UninstallDialog mUninstallDialog;
    private UninstallDialog.DeleteIconContainer mIconContainer;
    /**
     * Run at the end of every show or hide animation when non-null, and cleared each time a show
     * animation starts. While it is non-null, the cancel button does nothing.
     */
    private Runnable mConfirmUninstall;
    private AlertDialog mUninstallConfirmAppDialog;
    /**
     * When true, a hide runs the blur change without animation. The end listener resets it to
     * false after every show or hide animation.
     */
    private boolean mIsUninstallDialogBlackoutEffectWithoutAnim = false;

    /**
     * Resource value exposed by the getter below. The animator's real duration is replaced by the
     * spring interpolator's duration each time an animation starts.
     */
    private int mShowUninstallDialogAnimDuration;
    private ValueAnimator mShowUninstallDialogAnimator = new ValueAnimator();
    private final SpringInterpolator mShowUninstallDialogInterpolator = new SpringInterpolator(0.95f, 0.4f);
    /**
     * Height that animation progress is measured from: the dialog's current height when showing,
     * and 0 when hiding.
     */
    private int mShowUninstallDialogStartSize;
    /**
     * Logical visible state, changed only in showUninstallDialog. mUninstallAnimShowing is true
     * only while an animation is running.
     */
    private boolean mUninstallDialogShowing = false;
    private boolean mUninstallAnimShowing = false;
    private boolean mUninstallDialogCanceled = false;
    private boolean mIsUninstallDialogHideAnimRunning = false;
    /**
     * Lock callback that starts the deferred show animation once the tip conflicts manager grants
     * the lock.
     */
    private ConflictsManager.ConflictsListener mUninstallDialogConflictsListener = new ConflictsListenerAdapter() {
        @Override
        public void onGainLock() {
            showUninstallDialogAnim(true, null, false);
        }
    };

    UninstallDialogWrapper(DropTargetBar dropTargetBar) {
        mDropTargetBar = dropTargetBar;
        mLauncher = BaseLauncher.getLauncher(mDropTargetBar);
        mUninstallDialog = mDropTargetBar.findViewById(R.id.uninstall_dialog);
        mUninstallDialog.setLauncher(mLauncher);
        mUninstallDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
        mUninstallDialog.findViewById(R.id.btnOk).setOnClickListener(this);
        mShowUninstallDialogAnimDuration = mLauncher.getResources().getInteger(R.integer.config_top_uninstall_dialog_visibility_anim_duration);

        mIconContainer = mUninstallDialog.findViewById(R.id.delete_icon_container);
        mShowUninstallDialogAnimator.setDuration(mShowUninstallDialogAnimDuration);
        mShowUninstallDialogAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                final View screen = mLauncher.getScreen();
                // Fraction of the dialog's full measured height that is reached. For example, with
                // start 0, measured height 400 and current value 200, progress is 0.5 and alpha is
                // 1 - 0.35 = 0.65, so the screen fades to at most 0.3 alpha.
                float progress = (float) (currentValue - mShowUninstallDialogStartSize) / (mUninstallDialog.getMeasuredHeight() - mShowUninstallDialogStartSize);
                float alpha = 1 - progress * 0.7f;
                if (mLauncher.isFolderOpened()) {
                    mLauncher.getFolderCling().setContentAlpha(alpha);
                }
                mLauncher.getScreenContent().setAlpha(alpha);
                // With a folder open, the folder content is moved instead of the workspace screen,
                // so only one of them follows the dialog's height.
                if (mLauncher.isFolderOpened()) {
                    mLauncher.getFolderCling().setContentTranslationY(currentValue);
                } else {
                    screen.setTranslationY(currentValue);
                }
                mUninstallDialog.setContentAlpha(progress);
                mUninstallDialog.stretctHeightTo(currentValue);
            }
        });
        mShowUninstallDialogAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isUninstallDialogBlackoutEffectWithoutAnim(false);
                if (mConfirmUninstall != null) {
                    mConfirmUninstall.run();
                }
                // After a show, TalkBack focus moves to the description. After a hide, icons left
                // at zero scale or alpha are restored.
                if (mUninstallDialogShowing) {
                    ViewUtils.focusTalkBackToView(mUninstallDialog.findViewById(R.id.description_text));
                } else {
                    resetIconContainerState();
                }
                mUninstallAnimShowing = false;
                // Set only by a hide, so the lock taken on show is released exactly once, after
                // the dialog has fully collapsed.
                if (mIsUninstallDialogHideAnimRunning) {
                    mLauncher.getTipConflictsManager().releaseLock(mUninstallDialogConflictsListener);
                    MultiSelectMonitor.getMonitor().onShowOrHideUninstallDialog(false);
                    mIsUninstallDialogHideAnimRunning = false;
                }
            }
        });
    }

    /**
     * Restores only the components that are exactly 0, so a partially scaled or faded container is
     * left unchanged.
     */
    private void resetIconContainerState() {
        if (mIconContainer == null) {
            return;
        }
        if (mIconContainer.getScaleX() == 0f) {
            mIconContainer.setScaleX(1f);
        }
        if (mIconContainer.getScaleY() == 0f) {
            mIconContainer.setScaleY(1f);
        }
        if (mIconContainer.getAlpha() == 0f) {
            mIconContainer.setAlpha(1f);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        List<ShortcutInfo> infos = mUninstallDialog.getAllInfos();
        Pair<Boolean, Boolean> status = ViewUtils.getCheckboxStatus(mUninstallDialog.getConfirmCheckbox());
        // Cancel is ignored while a pending confirm runnable exists. Only a cancel that is
        // actually handled is tracked.
        if (id == R.id.btnCancel) {
            if (mConfirmUninstall == null) {
                onCancelUninstall();
                AnalyticalDataCollector.trackClickUninstallDialog(mDropTargetBar.getContext(), infos, "取消", status);
            }
        } else if (id == R.id.btnOk) {
            // A confirm checkbox that is visible but unticked blocks OK with a toast, and nothing
            // is confirmed or tracked.
            if (ViewUtils.isCheckBoxShownButNotChecked(mUninstallDialog.getConfirmCheckbox())) {
                Toast.makeText(Application.getInstance(),
                        R.string.uninstall_app_reminder_toast, Toast.LENGTH_SHORT).show();
                return;
            }

            confirmUninstall();
            AnalyticalDataCollector.trackClickUninstallDialog(mDropTargetBar.getContext(), infos, "卸载", status);
        }
    }

    public boolean onCancelUninstall() {
        return onCancelUninstall(true, false);
    }

    /**
     * Acts only if the dialog was logically showing: it hides with the cancel flag set, closes any
     * second confirm dialog, and returns items according to needRemoveItem. skipAnim becomes the
     * zero-duration hide path. It returns false if the dialog was already hidden.
     */
    public boolean onCancelUninstall(boolean needRemoveItem, boolean skipAnim) {
        if (showUninstallDialog(false, true, null, skipAnim)) {
            dismissUninstallDualAppDialog();
            mUninstallDialog.cancelUninstall(needRemoveItem);
            return true;
        }
        return false;
    }

    /**
     * Hides without the cancel flag, which allows the delayed hide, and forwards the items the
     * user chose to keep.
     */
    private boolean onConfirmUninstall(List<ShortcutInfo> cancelInfos) {
        if (showUninstallDialog(false, false, cancelInfos)) {
            return true;
        }
        return false;
    }

    private void showUninstallConfirmAppDialog() {
        // Prevents stacking a second confirmation while one is already on screen.
        if (mUninstallConfirmAppDialog != null && mUninstallConfirmAppDialog.isShowing()) {
            return;
        }
        List<ShortcutInfo> infos = mUninstallDialog.getAllInfos();
        SecondConfirmDialog dialog = new SecondConfirmDialog(mLauncher, infos, "桌面_上滑");
        // The consumer's argument is ignored, and the kept items are read back from the dialog
        // itself.
        dialog.setPositiveConsumer(cancelInfos -> onConfirmUninstall(dialog.getCancelShortcutInfos()));
        dialog.setCancelConsumer(shortcutInfos -> onCancelUninstall());
        mUninstallConfirmAppDialog = dialog;
        dialog.setPositiveButTitle(R.string.confirm_btn_label);
        dialog.show();
    }

    /**
     * Dropping the reference makes the next confirmation build a new dialog.
     */
    private void dismissUninstallDualAppDialog() {
        if (mUninstallConfirmAppDialog != null) {
            mUninstallConfirmAppDialog.dismiss();
            mUninstallConfirmAppDialog = null;
        }
    }

    private void confirmUninstall() {
        // checkUninstallApp runs off the UI thread, and the result is handled in the callback. -1
        // hides the dialog as confirmed; any other value posts a show message and asks for a
        // second confirmation.
        AsyncTaskExecutorHelper.execParallel(
                voidItem -> mUninstallDialog.checkUninstallApp(),
                result -> {
                    if (result == -1) {
                        onConfirmUninstall(null);
                    } else {
                        AsyncTaskExecutorHelper.getEventBus().post(new LauncherShowUninstallDialogMessage());
                        showUninstallConfirmAppDialog();
                    }
                },
                null);
    }

    public boolean showUninstallDialog(boolean show, boolean cancelUninstall, List<ShortcutInfo> cancelInfos) {
        return showUninstallDialog(show, cancelUninstall, cancelInfos, false);
    }

    /**
     * Does nothing and returns false when the requested state equals the current one, so repeated
     * calls cannot restart the animation. A show only takes the lock, while a hide animates
     * immediately.
     */
    public boolean showUninstallDialog(boolean show, boolean cancelUninstall, List<ShortcutInfo> cancelInfos, boolean isTranscationLaunch) {
        Log.d(TAG, "mUninstallDialogShowing != isShow" + (mUninstallDialogShowing != show) + ", mUninstallDialogShowing" + mUninstallAnimShowing + ",isShow" + show);
        if (mUninstallDialogShowing != show) {
            mUninstallDialogShowing = show;
            mUninstallDialogCanceled = cancelUninstall;
            if (show) {
                mLauncher.getTipConflictsManager().obtainLock(mUninstallDialogConflictsListener);
            } else {
                showUninstallDialogAnim(false, cancelInfos, isTranscationLaunch);
            }
            return true;
        }
        return false;
    }

    public void showUninstallDialogAnim(boolean show, List<ShortcutInfo> cancelInfos, boolean isTranscationLaunch) {
        mUninstallAnimShowing = true;
        // The blur change is animated on every show, and on a hide unless the blackout flag is
        // set.
        mLauncher.blurBehindWithAnim(show, show || !mIsUninstallDialogBlackoutEffectWithoutAnim);
        // Folder interaction is disabled while the dialog is shown and enabled again on hide.
        mLauncher.enableFolderInteractive(!show);
        mUninstallDialog.onShow(show, mUninstallDialogCanceled, cancelInfos);
        mShowUninstallDialogAnimator.setInterpolator(mShowUninstallDialogInterpolator);
        mShowUninstallDialogAnimator.setDuration(mShowUninstallDialogInterpolator.getDuration());

        if (show) {
            mConfirmUninstall = null;
            // Recording the current height as the start size makes progress begin at 0. The target
            // is the measured height, which startUninstallDialog refreshes with a forced layout.
            mShowUninstallDialogAnimator.setIntValues(mShowUninstallDialogStartSize = mUninstallDialog.getHeight(), mUninstallDialog.getMeasuredHeight());
            mShowUninstallDialogAnimator.setStartDelay(0);

            Utilities.useViewToPost(new Runnable() {
                @Override
                public void run() {
                    Utilities.announceForAccessibility(R.string.announce_for_show_uninstall_dialog);
                }
            });
            mIsUninstallDialogHideAnimRunning = false;
            MultiSelectMonitor.getMonitor().onShowOrHideUninstallDialog(true);
        } else {
            mShowUninstallDialogStartSize = 0;
            // A transaction launch collapses the dialog in one frame.
            if (isTranscationLaunch) {
                mShowUninstallDialogAnimator.setDuration(0);
            }
            mShowUninstallDialogAnimator.setIntValues(mUninstallDialog.getHeight(), 0);
            // Only a confirmed hide, not a cancel, waits 600 ms, and only on devices that support
            // the complete animation.
            mShowUninstallDialogAnimator.setStartDelay(!mUninstallDialogCanceled && DeviceConfig.isSupportCompleteAnimation() ? 600 : 0);
            if (!mLauncher.isInNormalEditing()) {
                mLauncher.showStatusBar(true);
            }
            // Tells the end listener that this run is a hide, so it releases the lock.
            mIsUninstallDialogHideAnimRunning = true;
        }
        mShowUninstallDialogAnimator.start();
    }

    public boolean isUninstallDialogShowing() {
        return mUninstallDialogShowing;
    }

    public boolean isUninstallAnimShowing() {
        return mUninstallAnimShowing;
    }

    UninstallDialog getUninstallDialog() {
        return mUninstallDialog;
    }

    /**
     * Opens only when the dialog holds at least one item. Laying out first keeps the measured
     * height used as the animation target up to date.
     */
    void startUninstallDialog() {
        if (mUninstallDialog.getUninstallItemCount() > 0) {
            ViewUtils.performLayoutNow(mDropTargetBar.getRootView());
            showUninstallDialog(true, false, null);
            AnalyticalDataCollector.trackExposeShowUninstallDialog(mDropTargetBar.getContext(),
                    mUninstallDialog.getAllInfos(), "桌面_上滑");
        }
    }

    public ConflictsManager.ConflictsListener getUninstallDialogConflictsListener() {
        return mUninstallDialogConflictsListener;
    }

    public int getShowUninstallDialogAnimDuration() {
        return mShowUninstallDialogAnimDuration;
    }

    /**
     * A setter despite its name: it stores the flag read on the next hide.
     */
    public void isUninstallDialogBlackoutEffectWithoutAnim(boolean isUninstallDialogBlackoutEffectWithoutAnim) {
        mIsUninstallDialogBlackoutEffectWithoutAnim = isUninstallDialogBlackoutEffectWithoutAnim;
    }

}
