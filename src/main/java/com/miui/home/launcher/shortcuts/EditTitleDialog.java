/*
 * Builds and shows a non-cancelable alert dialog, anchored to the bottom of the screen, that holds
 * one text field prefilled with the given title. The apply button hands the edited text back
 * through an OnDialogClick callback. The constructor only stores the context and initial text.
 * Each showDialog call builds the views, wires both buttons and shows a new dialog in one pass, so
 * repeated calls create separate dialogs.
 */
package com.miui.home.launcher.shortcuts;

import android.Utils.ImageUtils;
import android.Utils.Utils;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import miui.app.AlertDialog;

public class EditTitleDialog {
    private String mText;
    private Context mContext;

    public EditTitleDialog(Context context, String text) {
        mContext = context;
        mText = text;
    }

    /**
     * Returns the dialog after it is already shown, so the caller can keep it to dismiss or
     * inspect it later. The listener is only used when apply is tapped.
     */
    public AlertDialog showDialog(final OnDialogClick listener) {
        Context context = mContext;
        final EditText editText = new EditText(context);
        editText.setText(mText);
        // The same dp-derived value pads all four sides of the field.
        int padding = ImageUtils.convertDpToPx(context, 8);
        editText.setPadding(padding, padding, padding, padding);
        editText.setMaxEms(10);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin separates the text field from the dialog title, because the wrapper
        // layout adds no spacing of its own.
        layoutParams.topMargin = ImageUtils.convertDpToPx(context, 15);
        linearLayout.addView(editText, layoutParams);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // With cancel disabled, the back key and outside touches leave the dialog open, so only
        // the two buttons close or act on it.
        builder.setCancelable(false);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setTitle(Utils.StringToID(context, "edit_title_title"));
        builder.setPositiveButton(Utils.StringToID(context, "apply_action"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The text is read at click time, so the listener gets whatever the user typed,
                // not the initial mText.
                listener.onPositiveClick(dialog, which, editText.getText().toString());
            }
        });
        builder.setNegativeButton(Utils.StringToID(context, "cancel_action"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // Window gravity and width are changed after create() but before show(), so the first
        // frame already appears bottom-anchored at the chosen width.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = Utils.getRealWidth();
        window.setAttributes(attributes);
        // The view is attached to the built dialog rather than to the builder, still before
        // show().
        dialog.setView(linearLayout);
        dialog.show();
        return dialog;
    }

    /**
     * Receives the dialog, the clicked button's id and the text from the field as it stood when
     * apply was tapped.
     */
    public interface OnDialogClick {
        void onPositiveClick(DialogInterface dialogInterface, int which, String shortcutName);
    }

}
