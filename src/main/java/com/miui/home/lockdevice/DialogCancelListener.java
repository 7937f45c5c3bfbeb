package com.miui.home.lockdevice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.miui.home.common.ComponentStore;

/**
 * A dialog button of the one-key locker: remembers "don't ask again" when ticked, opens the
 * button's screen if it has one, and closes the activity.
 */
class DialogCancelListener implements DialogInterface.OnClickListener {
    private final Activity mActivity;
    private final Intent mIntent;
    private final CheckBox mCheckBox;
    private final String mUsedKey;

    DialogCancelListener(Activity activity, Intent intent, CheckBox checkBox, String usedKey) {
        mActivity = activity;
        mIntent = intent;
        mCheckBox = checkBox;
        mUsedKey = usedKey;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mCheckBox != null && mCheckBox.isChecked()) {
            ComponentStore.putBoolean(mActivity, mUsedKey, true);
        }
        if (mIntent != null) {
            try {
                mActivity.startActivity(mIntent);
            } catch (ActivityNotFoundException e) {
                // The screen is gone; the dialog still closes.
            }
        }
        mActivity.finish();
    }
}
