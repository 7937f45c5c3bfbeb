/*
 * Builds each launcher dialog once through the subclass's onCreateLauncherDialog, caches it in
 * mDialog and hands the same instance back on later onCreateDialog calls. It registers itself as
 * the dialog's show listener, so concrete subclasses must supply onShow. On pads the window gets
 * bottom gravity at creation and full width in changeDialogStyle. onStart runs changeDialogStyle
 * each time the fragment starts. onDarkModeChanged dismisses and drops the cached dialog, so the
 * next onCreateDialog builds a new one.
 */
package com.miui.home.launcher;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.R;

import com.miui.home.common.ui.ViewFunctions;
import com.miui.home.common.utils.DeviceTypeUtils;

import miuix.appcompat.app.AlertDialog;

public abstract class LauncherDialog extends DialogFragment implements DialogInterface.OnShowListener {
    /**
     * Null until the first onCreateDialog and again after onDarkModeChanged; otherwise reused
     * instead of calling onCreateLauncherDialog again.
     */
    private Dialog mDialog;

    public abstract Dialog onCreateLauncherDialog(Bundle bundle);

    @Override // android.app.DialogFragment
    public final Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = this.mDialog;
        if (dialog == null) {
            this.mDialog = onCreateLauncherDialog(bundle);
            // Routes show events to the subclass's onShow implementation.
            this.mDialog.setOnShowListener(this);
            if (DeviceTypeUtils.isPadDevice()) {
                Window window = this.mDialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    // Pins the dialog to the bottom edge on pads.
                    attributes.gravity = Gravity.BOTTOM;
                    window.setAttributes(attributes);
                }
            }
        } else if (!(dialog.getWindow() == null || this.mDialog.getWindow().getDecorView().isShown())) {
            this.mDialog.getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
        return this.mDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() may return null, which changeDialogStyle ignores; running on every start
        // reapplies the styling after a restart.
        changeDialogStyle(getDialog());
    }

    /**
     * Static so the same styling can be applied to any dialog, not only those built by this class;
     * a null dialog does nothing.
     */
    public static void changeDialogStyle(Dialog dialog) {
        View findViewById;
        if (dialog != null) {
            // The button text resize only applies to miuix AlertDialogs on devices where
            // isSpecialDevice holds; the padding and width steps below run for any dialog.
            if (DeviceTypeUtils.isSpecialDevice() && (dialog instanceof AlertDialog)) {
                int dimensionPixelSize = dialog.getContext().getResources().getDimensionPixelSize(com.miui.home.R.dimen.fold8_miui_home_dialog_button_text_size);
                AlertDialog alertDialog = (AlertDialog) dialog;
                // Buttons that were not set come back null and are skipped.
                TextView positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    // The size is in pixels, so the size taken from the dimension resource is
                    // applied without scaling again.
                    positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensionPixelSize);
                }
                TextView negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensionPixelSize);
                }
                TextView neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                if (neutralButton != null) {
                    neutralButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensionPixelSize);
                }
            }
            // customPanel is the appcompat container for a custom view; its left and right padding
            // are set to zero, while top and bottom padding are left unchanged.
            if ((findViewById = dialog.findViewById(R.id.customPanel)) != null) {
                ViewFunctions.setViewPaddingLeft(findViewById, 0);
                ViewFunctions.setViewPaddingRight(findViewById, 0);
            }
            if (DeviceTypeUtils.isPadDevice() && dialog.getWindow() != null) {
                // The pad dialog spans the full width.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Dismisses before clearing the reference, so the dialog is closed rather than just forgotten;
     * does nothing if no dialog exists.
     */
    public void onDarkModeChanged() {
        Dialog dialog = this.mDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.mDialog = null;
        }
    }
}
