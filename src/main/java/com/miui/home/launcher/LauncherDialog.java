package com.miui.home.launcher;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.R;

import com.miui.home.common.ui.ViewFunctions;
import com.miui.home.common.utils.DeviceTypeUtils;

import miuix.appcompat.app.AlertDialog;

/**
 * Base for launcher dialogs that keeps one Dialog instance across onCreateDialog calls, so a
 * re-created fragment shows the same dialog rather than a new one.
 */
public abstract class LauncherDialog extends DialogFragment implements DialogInterface.OnShowListener {
    private Dialog mDialog;

    public abstract Dialog onCreateLauncherDialog(Bundle bundle);

    @Override // android.app.DialogFragment
    public final Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = this.mDialog;
        if (dialog == null) {
            this.mDialog = onCreateLauncherDialog(bundle);
            // The fragment itself is the show listener, so subclasses handle onShow;
            // onCreateLauncherDialog must not return null or this line throws.
            this.mDialog.setOnShowListener(this);
            if (DeviceTypeUtils.isPadDevice()) {
                Window window = this.mDialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    // 80 is Gravity.BOTTOM, pinning the dialog to the bottom edge on pads.
                    attributes.gravity = 80;
                    window.setAttributes(attributes);
                }
            }
        } else if (!(dialog.getWindow() == null || this.mDialog.getWindow().getDecorView().isShown())) {
            this.mDialog.getWindow().getDecorView().setVisibility(0);
        }
        return this.mDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Styling runs in onStart because the buttons and panels exist only after the dialog has
        // been created and shown.
        changeDialogStyle(getDialog());
    }

    /**
     * Static so dialogs not owned by this fragment can get the same styling; a null dialog is
     * ignored.
     */
    public static void changeDialogStyle(Dialog dialog) {
        View findViewById;
        if (dialog != null) {
            if (DeviceTypeUtils.isSpecialDevice() && (dialog instanceof AlertDialog)) {
                int dimensionPixelSize = dialog.getContext().getResources().getDimensionPixelSize(com.miui.home.R.dimen.fold8_miui_home_dialog_button_text_size);
                AlertDialog alertDialog = (AlertDialog) dialog;
                // -1, -2 and -3 are the positive, negative and neutral buttons; any that were not
                // set come back null and are skipped.
                TextView button = alertDialog.getButton(-1);
                if (button != null) {
                    // Unit 0 is pixels, so the size taken from the dimension resource is applied
                    // without scaling again.
                    button.setTextSize(0, (float) dimensionPixelSize);
                }
                TextView button2 = alertDialog.getButton(-2);
                if (button2 != null) {
                    button2.setTextSize(0, (float) dimensionPixelSize);
                }
                TextView button3 = alertDialog.getButton(-3);
                if (button3 != null) {
                    button3.setTextSize(0, (float) dimensionPixelSize);
                }
            }
            if ((findViewById = dialog.findViewById(R.id.customPanel)) != null) {
                ViewFunctions.setViewPaddingLeft(findViewById, 0);
                ViewFunctions.setViewPaddingRight(findViewById, 0);
            }
            if (DeviceTypeUtils.isPadDevice() && dialog.getWindow() != null) {
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the pad dialog
                // spans the full width.
                dialog.getWindow().setLayout(-1, -2);
            }
        }
    }

    /**
     * Drops the cached dialog so the next onCreateDialog builds a new one with the current theme.
     */
    public void onDarkModeChanged() {
        Dialog dialog = this.mDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.mDialog = null;
        }
    }
}
