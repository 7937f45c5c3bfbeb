/*
 * Shows a one-off dialog described entirely by intent extras, or locks the device at once.
 * Launches that set "only_for_show_dialog" read title, content, button texts, button target
 * intents, cancelability and a "don't ask again" text and key from the extras, then build an
 * AlertDialog around a view from StringResources. If the text is set and the key is already stored
 * as true, the activity finishes with no dialog. Any other launch locks the device through
 * LockDeviceAdmin when the admin is active. If it is not active, the activity feeds a made-up
 * intent back into the same dialog path, pointing the user to GeneralSettings.
 */
package com.miui.home.lockdevice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.miui.home.R;
import com.miui.home.common.ComponentStore;
import com.miui.home.common.StringResources;
import com.miui.home.main.GeneralSettings;

public class OneKeyLockerActivity extends Activity {
    /**
     * Returns false only when the intent is not a dialog request, so onCreate can fall back to
     * locking. Every dialog request returns true, whether the dialog is shown or skipped.
     */
    private boolean showDialogFromIntent(Intent intent) {
        if (!intent.getBooleanExtra("only_for_show_dialog", false)) {
            return false;
        }
        
        String usedText = intent.getStringExtra("dialog_default_used_text");
        String usedKey = intent.getStringExtra("dialog_default_used_key");
        // Skips the dialog only when both a "don't ask again" text and a stored true value exist
        // under the given key. With no text, the dialog is shown every time.
        if (!TextUtils.isEmpty(usedText) && ComponentStore.getBoolean(this, usedKey, false)) {
            finish();
            return true;
        }
        
        String title = intent.getStringExtra("dialog_title");
        String content = intent.getStringExtra("dialog_content");
        String positiveText = intent.getStringExtra("dialog_postive_text");
        Intent positiveIntent = intent.getParcelableExtra("dialog_postive_intent");
        // With no positive text, the button falls back to the platform "OK" string. The variable
        // holds the text for the positive button despite its name.
        String negative = TextUtils.isEmpty(positiveText) ? getString(android.R.string.ok):positiveText;
        String negativeText = intent.getStringExtra("dialog_negative_text");
        Intent negativeIntent = intent.getParcelableExtra("dialog_negative_intent");
        // Defaults to false, so the dialog cannot be dismissed by back or outside taps unless the
        // sender allows it.
        boolean leaveCanceled = intent.getBooleanExtra("dialog_can_cancel", false);

        View view = StringResources.createDialogView(this, title, content, 0, null, usedText);
        // This checkbox and usedKey go to both button listeners, which decide what to store.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.alwaysUse);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view, 0, 0, 0, 0);
        builder.setCancelable(leaveCanceled);
        builder.setOnCancelListener(new PositiveClickListener(this));
        builder.setPositiveButton(negative, new DialogCancelListener(this, positiveIntent, checkBox, usedKey));
        // The negative button appears only when its text extra is present. The fallback dialog
        // built in onCreate sets none, so it has a single button.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new NegativeClickListener(this, negativeIntent, checkBox, usedKey));
        }
        builder.show();
        
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!showDialogFromIntent(getIntent())) {
            if (LockDeviceAdmin.isAdminActive(this)) {
                LockDeviceAdmin.lockNow(this);
                finish();
            } else {
                // No "dialog_default_used_text" is put here, so the skip check never applies and
                // this dialog shows on every launch while the admin is inactive.
                Intent fakeIntent = new Intent();
                fakeIntent.putExtra("only_for_show_dialog", true);
                fakeIntent.putExtra("dialog_title", getString(R.string.one_key_locker_title));
                fakeIntent.putExtra("dialog_content", getString(R.string.lock_device_shortcut_tip));
                Intent settingsActivity = new Intent(this, GeneralSettings.class);
                fakeIntent.putExtra("dialog_postive_intent", settingsActivity);
                showDialogFromIntent(fakeIntent);
            }
        }
    }
}
