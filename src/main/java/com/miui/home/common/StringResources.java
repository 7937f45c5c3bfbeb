package com.miui.home.common;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;

/**
 * Texts and small dialog contents of the lock screen app.
 */
public class StringResources {
    /** The system screen where the user picks a screen lock. */
    public static Intent createChooseLockIntent(Context context) {
        return new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The string resource, with its HTML markup applied. */
    public static CharSequence loadText(Context context, int resId) {
        String text = context.getString(resId);
        return TextUtils.isEmpty(text) ? text : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * A dialog body: title, message, and (when usedText is given) a "don't ask again" box with id
     * alwaysUse. iconRes, when not 0, is shown left of the title; extra is added below.
     */
    public static View createDialogView(Context context, String title, String message, int iconRes, View extra, String usedText) {
        return createMessageView(context, title, message, iconRes, extra, usedText);
    }

    /** A dialog body of a title and a message, and the box when usedText is given. */
    public static LinearLayout createMessageView(Context context, String title, String message, int iconRes, View extra, String usedText) {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(20);
            if (iconRes != 0) {
                titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
                titleView.setCompoundDrawablePadding(padding / 2);
            }
            layout.addView(titleView);
        }
        if (!TextUtils.isEmpty(message)) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setPadding(0, padding / 2, 0, 0);
            layout.addView(messageView);
        }
        if (extra != null) {
            layout.addView(extra);
        }
        if (!TextUtils.isEmpty(usedText)) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setId(R.id.alwaysUse);
            checkBox.setText(usedText);
            layout.addView(checkBox);
        }
        return layout;
    }
}
