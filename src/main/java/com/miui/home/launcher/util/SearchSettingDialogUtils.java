/*
 * Builds the two confirmation dialogs for the home search bar and recolours their buttons.
 * createDialog maps a type code to a title and message, makes the dialog non-cancelable and adds
 * only the buttons whose listeners are given. styleDialogButtons then edits the positive button,
 * returning early when a button does not exist yet.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.miui.home.app.R;

import miuix.appcompat.app.AlertDialog;

public class SearchSettingDialogUtils {
    public static AlertDialog createChangeSearchStyleDialog(Context context,
                                                            DialogInterface.OnClickListener listener,
                                                            DialogInterface.OnClickListener cancelListener) {
        return createDialog(context, 1, listener, cancelListener);
    }

    public  static AlertDialog createTurnOffLargeSearchBarDialog(Context context,
                                                                 DialogInterface.OnClickListener listener,
                                                                 DialogInterface.OnClickListener cancelListener) {
        return createDialog(context, 2, listener, cancelListener);
    }

    /**
     * Type 1 is the style-change prompt and type 2 the turn-off prompt. Any other value returns
     * null, so callers of this public method must handle null.
     */
    public static AlertDialog createDialog(Context context,
                                           int type,
                                           DialogInterface.OnClickListener listener,
                                           DialogInterface.OnClickListener cancelListener) {
        int titleId;
        int messageId;
        switch (type) {
            case 1:{
                titleId = R.string.home_search_bar_change_title;
                messageId = R.string.home_search_bar_change_content;
            }
            break;
            case 2:{
                titleId = R.string.common_home_search_delete;
                messageId = R.string.common_home_search_delete_content;
            }
            break;
            default:
                return null;
        }
        AlertDialog.Builder builder =
                new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setTitle(titleId)
                        .setMessage(messageId);
        if (cancelListener != null) {
            builder.setNegativeButton(R.string.home_search_bar_change_cancle, cancelListener);
        }
        if (listener != null) {
            builder.setPositiveButton(R.string.home_search_bar_change_confirm, listener);
        }
        return builder.create();
    }

    /**
     * Colours the positive button with the delete colour, then gives it a copy of the negative
     * button's background. Returns early if context is null or a button is missing, so a call made
     * before the buttons exist changes nothing.
     */
    public static void styleDialogButtons(AlertDialog dialog, Context context) {
        if (context == null) {
            return;
        }
        final Button button1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button1 == null) {
            return;
        }
        button1.setTextColor(ContextCompat.getColor(context, R.color.home_search_dialog_delete_color));
        //button2是取消，button1是删除
        final Button button2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (button2 == null) {
            return;
        }
        // Each button gets its own Drawable instance built from the negative button's background.
        final Drawable background = button2.getBackground();
        final Drawable.ConstantState state = background != null ? background.getConstantState() : null;
        // Three cases: a missing negative background clears the positive one; a background with a
        // constant state is copied and mutated, so changing one button's drawable does not affect
        // the other; a background without a constant state leaves the positive button untouched.
        if (background == null || state != null) {
            button1.setBackground(state != null ? state.newDrawable(context.getResources()).mutate() : null);
        }
    }
}
