/*
 * Wraps an AlertDialog that offers a gesture tutorial, with a "don't show again" checkbox, a learn
 * button and a skip button. The button listeners only set flags, and the real work happens in the
 * dismiss listener, which runs for button presses, cancel and dismiss() alike. On dismissal it
 * first launches the tutorial activity if the learn button was pressed, then reports a
 * DismissStatus to the consumer, then clears the flags so the same dialog can be shown again.
 * Callers set the intent action, runnable and consumer before calling show().
 */
package com.miui.home.recents.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miui.home.app.R;
import com.miui.home.common.utils.DeviceTypeUtils;

import java.util.function.Consumer;

import miuix.appcompat.app.AlertDialog;

public class GestureLearnAlertDialog {
    private Context mContext;
    private AlertDialog mAlertDialog;

    /**
     * True once either button is pressed; it stays false when the dialog is cancelled or dismissed
     * from code.
     */
    private boolean mClickOnDialog;
    /**
     * Set only by the learn button, and it tells onDismiss to start the tutorial.
     */
    private boolean mIsGestureLearnButtonClicked = false;
    private boolean mIsAddNewTaskFlag = false;
    private Runnable mClickPosButtonRunnable;
    private Consumer<DismissStatus> mDialogDismissConsumer;
    private String mIntentAction;

    public GestureLearnAlertDialog(Context context) {
        mContext = context;
        // The checkbox starts unticked. Button presses only record flags, and the dialog then
        // dismisses itself so onDismiss acts on them.
        mAlertDialog = new AlertDialog.Builder(context)
            .setCheckBox(false, mContext.getResources()
                .getString(R.string.navigation_guide_dialog_dont_show_again))
            .setPositiveButton(R.string.navigation_guide_dialog_ok, (dialog, which) -> {
                mClickOnDialog = true;
                mIsGestureLearnButtonClicked = true;
            })
            .setNeutralButton(R.string.navigation_guide_dialog_skip,
                (dialog, which) -> mClickOnDialog = true)
            .setCancelable(true)
            .setOnDismissListener(dialog -> onDismiss())
            .create();
    }

    private void onPositiveButtonClicked() {
        mClickOnDialog = true;

        // Without an action nothing is launched, and the click runnable does not run either.
        if (mIntentAction == null) {
            return;
        }

        // A missing activity is logged rather than thrown, and the runnable below still runs.
        try {
            Intent intent = new Intent(mIntentAction);

            // large-screen devices and callers that ask for it launch the tutorial in its own task
            if (DeviceTypeUtils.IS_FOLD_DEVICE || DeviceTypeUtils.isPadDevice() || mIsAddNewTaskFlag) {
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Restricting the intent to this app's package keeps the action from resolving to
            // another app's activity.
            intent.setPackage(mContext.getPackageName());
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("GestureLearnAlertDialog", "GestureLearnAlertDialog positive button", e);
        }

        if (mClickPosButtonRunnable != null) {
            mClickPosButtonRunnable.run();
        }
    }

    private void onDismiss() {
        // The launch happens here rather than in the button listener, so it comes before the
        // consumer callback.
        if (mIsGestureLearnButtonClicked) {
            onPositiveButtonClicked();
        }
        if (mDialogDismissConsumer != null) {
            // isChecked reads the checkbox at the moment of dismissal. A cancelled dialog reports
            // isClickOnDialog as false, together with whatever the box held.
            mDialogDismissConsumer.accept(new DismissStatus(mClickOnDialog, mAlertDialog.isChecked()));
        }
        // Resetting the flags keeps a later show-and-cancel from being reported with flags left
        // over from this round.
        mIsGestureLearnButtonClicked = false;
        mClickOnDialog = false;
    }

    public void setIsAddNewTaskFlag(boolean isAddNewTaskFlag) {
        mIsAddNewTaskFlag = isAddNewTaskFlag;
    }

    public boolean isShowing() {
        return mAlertDialog.isShowing();
    }

    public void setTitle(int resId) {
        mAlertDialog.setTitle(resId);
    }

    public void setMessage(int resId) {
        mAlertDialog.setMessage(mContext.getString(resId));
    }

    public void show() {
        mAlertDialog.show();
    }

    public void dismiss() {
        mAlertDialog.dismiss();
    }

    public void setPositiveButtonIntentAction(String action) {
        mIntentAction = action;
    }

    public void setClickPosButtonRunnable(Runnable clickPosButtonRunnable) {
        mClickPosButtonRunnable = clickPosButtonRunnable;
    }

    public void setClickDialogButtonConsume(Consumer<DismissStatus> dialogDismissConsumer) {
        mDialogDismissConsumer = dialogDismissConsumer;
    }

    /**
     * Outcome handed to the dismiss consumer: whether a button was pressed, and whether the
     * checkbox was ticked.
     */
    public static class DismissStatus {
        public boolean isClickOnDialog;
        public boolean isCheckboxChecked;

        public DismissStatus(boolean clickOnDialog, boolean checkboxChecked) {
            this.isClickOnDialog = clickOnDialog;
            this.isCheckboxChecked = checkboxChecked;
        }
    }
}
